package com.ixnezo.clib;

/**
 * State of a smart switch box with group_num paths: bit i of onoff_stat is path i. A single-switch
 * box switches all its paths together.
 */
public class KndSmartBoxInfo {
    public int group_num;
    public int onoff_stat;
    public boolean single_switch;

    private static final int ALL_PATHS = 0xF;

    public KndSmartBoxInfo() {}

    public boolean getSmartboxStat(int path) {
        return (onoff_stat >> path & 1) != 0;
    }

    public boolean isSingleSwitch() {
        return single_switch;
    }

    /** Switches path index of the box with this handle. */
    public int sendCtrlCmd(int index, boolean on, int handle) {
        return CLib.ClRfSmartBoxCtrl(handle, 1 << index, on);
    }

    /** Switches path index of each box of a group; 0 when every box took it. */
    public int sendCtrlCmd(int index, boolean on, int[] handles) {
        int ret = 0;
        for (int handle : handles) {
            ret |= sendCtrlCmd(index, on, handle);
        }
        return ret;
    }

    /** Switches every path of the box (a box has at most four). */
    public int sendAllCtrlCmd(boolean on, int handle) {
        return CLib.ClRfSmartBoxCtrl(handle, ALL_PATHS, on);
    }

    public int sendAllCtrlCmd(boolean on, int[] handles) {
        int ret = 0;
        for (int handle : handles) {
            ret |= sendAllCtrlCmd(on, handle);
        }
        return ret;
    }
}
