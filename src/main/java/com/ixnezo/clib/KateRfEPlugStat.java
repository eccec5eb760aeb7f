package com.ixnezo.clib;

/** The switch of an RF plug. */
public class KateRfEPlugStat {
    public boolean onoff;

    public KateRfEPlugStat() {}
}
