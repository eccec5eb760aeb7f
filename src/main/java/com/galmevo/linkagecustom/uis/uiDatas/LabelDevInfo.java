package com.galmevo.linkagecustom.uis.uiDatas;

import com.ixnezo.clib.DevInfo;

/** A device in the device chooser, and whether it is listed under a label. */
public class LabelDevInfo {
    public DevInfo dev;
    public boolean isLabelDev;

    public LabelDevInfo() {}
}
