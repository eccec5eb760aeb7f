package com.ixnezo.devtype;

/** The group a device type belongs to in the device lists. */
public enum WuGroup {
    GROUP_GAS,
    GROUP_HEATING,
    GROUP_INDUCATION,
    GROUP_JD_RIT,
    GROUP_JIADE_3IN1,
    GROUP_JIADE_4IN1,
    GROUP_LHX,
    GROUP_REMOTE_SC,
    GROUP_THERMOST,
    GROUP_WUNENG,
    GROUP_WUNENG_86
}
