package com.ixnezo.utils;

import android.content.Context;
import android.media.AudioManager;

import com.galmevo.airplug.CLibApplication;

/** Plays the app's short sounds; this build has no sound files, so each is the system's key click. */
public class SoundUtls {

    public void playSound(int sound) {
        AudioManager audio = (AudioManager) CLibApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
