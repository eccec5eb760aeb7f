package com.ixnezo.clib;

/** State of a detector (gas, CO, smoke, SOS). */
public class CommDetector {
    public CommDetectorStat stat;
    public CommDetectorAlarmTime alarm_time;
    public CommDetectorHistory[] his;

    public CommDetector() {}
}
