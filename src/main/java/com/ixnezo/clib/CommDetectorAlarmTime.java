package com.ixnezo.clib;

/** The detector's paused alarm: time[0] is the end of the pause in Unix seconds. */
public class CommDetectorAlarmTime {
    public int[] time;

    public CommDetectorAlarmTime() {}
}
