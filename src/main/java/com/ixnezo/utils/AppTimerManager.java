package com.ixnezo.utils;

import android.os.SystemClock;

/** Timing of repeated clicks. */
public class AppTimerManager {
    private static long lastClick;

    /** True when the previous call was at most ms ago; each call counts as a click. */
    public static synchronized boolean clickInTime(long ms) {
        long now = SystemClock.elapsedRealtime();
        boolean inTime = lastClick != 0 && now - lastClick <= ms;
        lastClick = now;
        return inTime;
    }
}
