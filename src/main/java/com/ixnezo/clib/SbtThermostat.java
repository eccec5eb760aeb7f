package com.ixnezo.clib;

/**
 * State of a thermostat: set temperature in degrees, room temperature in tenths of a degree, mode
 * 0..3, auto_mode 1 for its own programme.
 */
public class SbtThermostat {
    public boolean onoff;
    public int temp;
    public int room_temp;
    public int mode;
    public int auto_mode;
    public int fan_speed;

    public SbtThermostat() {}
}
