package com.ixnezo.clib;

/** A detector's state: alarm, paused alarm, battery (0-100, 103 low). */
public class CommDetectorStat {
    public boolean is_alarm;
    public boolean is_pause_alarm;
    public int abc_battery;
    public boolean is_support_new_history;

    public CommDetectorStat() {}
}
