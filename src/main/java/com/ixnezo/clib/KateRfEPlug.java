package com.ixnezo.clib;

/** State of an RF plug. */
public class KateRfEPlug {
    public KateRfEPlugStat stat;
    public boolean not_support_period_timer;

    public KateRfEPlug() {}
}
