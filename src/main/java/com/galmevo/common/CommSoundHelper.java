package com.galmevo.common;

import com.ixnezo.utils.SoundUtls;

/** The app's one player of short sounds (e.g. 7 when a device is switched from a list). */
public class CommSoundHelper {
    private static CommSoundHelper instance;

    private final SoundUtls sound = new SoundUtls();

    public static synchronized CommSoundHelper getInstance() {
        if (instance == null) {
            instance = new CommSoundHelper();
        }
        return instance;
    }

    public void playSound(int soundId) {
        sound.playSound(soundId);
    }
}
