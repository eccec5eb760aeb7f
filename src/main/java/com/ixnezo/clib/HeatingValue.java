package com.ixnezo.clib;

/** State of a heating valve. */
public class HeatingValue {
    public HeatingValveStat stat;

    public HeatingValue() {}
}
