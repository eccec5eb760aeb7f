package com.ixnezo.clib;

/**
 * State of a motion (body) sensor: armed or not, how often it detected someone, battery (0-100,
 * 102 full, 103 low, 104 charging, 105 charged) and its history.
 */
public class HmBodyInfo {
    public boolean is_guard;
    public int detectd_num;
    public int battary;
    public boolean is_support_new_history;
    public RFDoorHistoryInfo[] his;

    public HmBodyInfo() {}

    /** Same state: armed, count and battery alike (the history is not compared). */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HmBodyInfo)) {
            return false;
        }
        HmBodyInfo other = (HmBodyInfo) o;
        return is_guard == other.is_guard && detectd_num == other.detectd_num && battary == other.battary;
    }

    @Override
    public int hashCode() {
        return (is_guard ? 1 : 0) + 31 * detectd_num + 961 * battary;
    }
}
