package com.ixnezo.clib;

/** What a thermostat is told to do. */
public class SbtCtrlWork {
    public boolean onoff;
    public int temp;
    public int mode;
    public int fan_speed;

    public SbtCtrlWork() {}
}
