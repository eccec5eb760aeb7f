package com.ixnezo.clib;

/** The temperatures a heating valve is set to, in tenths of a degree. */
public class HeatingValveTemp {
    public short manual_temp;
    public short heat_temp;
    public short economy_temp;

    public HeatingValveTemp() {}
}
