package com.galmevo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Paces the commands a page sends while the user works a control, and the refreshes the device's
 * events ask for. The first command of a burst goes out at once (doFirst); the calls that follow
 * within {@link #CMD_INTERVAL} ms fold into one doLast with the last value. While commands are in
 * flight, refreshes asked for by device events wait, so that the control does not jump back to an
 * older state; doRefreshNow refreshes at once.
 */
public abstract class CommCmdHandler {
    /** The window in which further calls fold into one last command, in ms. */
    public static final int CMD_INTERVAL = 500;
    /** How long after the last command a device refresh waits, in ms. */
    public static final int REFRESH_DELAY = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inWindow;
    private boolean hasPending;
    private int pendingWhat;
    private Object pendingObj;
    private long lastCmdTime;
    private boolean refreshWaiting;

    private final Runnable windowEnd = new Runnable() {
        @Override
        public void run() {
            inWindow = false;
            if (hasPending) {
                hasPending = false;
                lastCmdTime = SystemClock.uptimeMillis();
                doLast(pendingWhat, pendingObj);
            }
        }
    };

    private final Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            refreshWaiting = false;
            doCmdRefresh();
        }
    };

    /** Sends the first command of a burst. */
    public abstract void doFirst(int what, Object obj);

    /** Sends the last command of a burst. */
    public abstract void doLast(int what, Object obj);

    /** Reads the device and redraws the page. */
    public abstract void doRefresh();

    /** The user asked for command what with value obj. */
    public void onHappened(int what, Object obj) {
        if (!inWindow) {
            inWindow = true;
            lastCmdTime = SystemClock.uptimeMillis();
            doFirst(what, obj);
            handler.postDelayed(windowEnd, CMD_INTERVAL);
        } else {
            hasPending = true;
            pendingWhat = what;
            pendingObj = obj;
        }
    }

    /** Refreshes at once. */
    public void doRefreshNow() {
        doRefresh();
    }

    /** A device event asks for a refresh: done now, or once the commands in flight are done. */
    public void doCmdRefresh() {
        long wait = lastCmdTime + REFRESH_DELAY - SystemClock.uptimeMillis();
        if (!inWindow && wait <= 0) {
            doRefresh();
        } else if (!refreshWaiting) {
            refreshWaiting = true;
            handler.postDelayed(delayedRefresh, Math.max(wait, CMD_INTERVAL));
        }
    }
}
