package com.ixnezo.clib;

/** A record of a sensor's history; sorted newest first. */
public class RFDoorHistoryInfo implements Comparable<RFDoorHistoryInfo> {
    public boolean is_valid;
    /** Unix seconds. */
    public int time_stamp;

    public RFDoorHistoryInfo() {}

    @Override
    public int compareTo(RFDoorHistoryInfo other) {
        return Integer.compare(other.time_stamp, time_stamp);
    }
}
