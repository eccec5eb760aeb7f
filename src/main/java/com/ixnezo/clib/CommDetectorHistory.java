package com.ixnezo.clib;

/** A record of the detector's history: when, what (0 alarm, 1 battery, 2 pause) and its value (1 set, 0 cleared). */
public class CommDetectorHistory {
    public boolean is_valid;
    public int time_stamp;
    public int info_type;
    public int value;

    public CommDetectorHistory() {}
}
