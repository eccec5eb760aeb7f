package com.galmevo.linkagecustom.datas;

import java.util.ArrayList;

/** The config groups of a manifest device: as a trigger (if_group) and as an action (then_group). */
public class LnkgCustomGroup {
    public ArrayList<LnkgCustomGroupItem> if_group;
    public ArrayList<LnkgCustomGroupItem> then_group;

    public LnkgCustomGroup() {}

    /** Bit 0x1: the device can trigger; bit 0x2: it can act. */
    public int getDeviceFlag() {
        int flag = 0;
        if (!LnkgCustomUtils.isEmpty(if_group)) {
            flag |= 0x1;
        }
        if (!LnkgCustomUtils.isEmpty(then_group)) {
            flag |= 0x2;
        }
        return flag;
    }
}
