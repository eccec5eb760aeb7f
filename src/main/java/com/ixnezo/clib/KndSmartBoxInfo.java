package com.ixnezo.clib;

/**
 * State of a smart switch box with group_num paths: bit i of onoff_stat is path i. A single-switch
 * box switches all its paths together.
 */
public class KndSmartBoxInfo {
    public int group_num;
    public int onoff_stat;
    public boolean single_switch;

    public KndSmartBoxInfo() {}

    public boolean getSmartboxStat(int path) {
        return (onoff_stat >> path & 1) != 0;
    }

    public boolean isSingleSwitch() {
        return single_switch;
    }
}
