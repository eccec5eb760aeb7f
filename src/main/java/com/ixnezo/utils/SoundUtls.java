package com.ixnezo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.galmevo.airplug.CLibApplication;

/**
 * Plays the app's short sounds; this build has no sound files, so each is the system's key click.
 * A page makes its pool (normal: clicks; alarm: clicks and the alarm, id 4), says whether sound
 * and vibration are on, and releases the pool when it goes.
 */
public class SoundUtls {
    /** How long a sound's vibration lasts, in ms. */
    private static final int VIBRATE_MS = 40;

    private boolean soundEnable = true;
    private boolean vibrateEnable;
    private boolean released;

    public void initNormalSoundPool(Context context) {
        released = false;
    }

    public void initAlarmSoundPool(Context context) {
        released = false;
    }

    public void setSoundAndViabrate(boolean sound, boolean vibrate) {
        soundEnable = sound;
        vibrateEnable = vibrate;
    }

    public void playSound(int sound) {
        if (released) {
            return;
        }
        Context context = CLibApplication.getAppContext();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (soundEnable && audio != null) {
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrateEnable && vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    public void release() {
        released = true;
    }
}
