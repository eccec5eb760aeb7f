package com.ixnezo.clib;

/**
 * A heating valve's state. Temperatures are in tenths of a degree; mode true is the valve's own
 * programme (auto), false manual; battery 0-100, 103 low.
 */
public class HeatingValveStat {
    /** The lowest and highest temperature the valve can be set to, in degrees. */
    public static int HEATING_TEMP_MIN = 5;
    public static int HEATING_TEMP_MAX = 30;

    public boolean mode;
    public short manual_temp;
    public short heat_temp;
    public short economy_temp;
    public short current_temp;
    public int battery;

    public HeatingValveStat() {}
}
