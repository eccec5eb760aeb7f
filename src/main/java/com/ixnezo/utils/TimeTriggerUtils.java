package com.ixnezo.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A ticking timer for countdowns and animations: once started, it sends the page's handler one
 * message per interval (a second unless given; msg.arg1 counts the ticks since the reset) until
 * stopped.
 */
public class TimeTriggerUtils {
    private final Handler target;
    private final int intervalMs;
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private boolean running;
    private int ticks;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                ticks++;
                target.sendMessage(target.obtainMessage(0, ticks, 0));
                ticker.postDelayed(this, intervalMs);
            }
        }
    };

    public TimeTriggerUtils(Handler handler) {
        this(handler, 1000);
    }

    public TimeTriggerUtils(Handler handler, int intervalMs) {
        target = handler;
        this.intervalMs = intervalMs;
    }

    public boolean isRunning() {
        return running;
    }

    /** Stops and counts from 0 again. */
    public void reset() {
        stop();
        ticks = 0;
    }

    public void startSecondTimer() {
        if (!running) {
            running = true;
            ticker.postDelayed(tick, intervalMs);
        }
    }

    public void stop() {
        running = false;
        ticker.removeCallbacks(tick);
    }
}
