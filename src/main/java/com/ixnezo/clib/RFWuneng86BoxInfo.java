package com.ixnezo.clib;

/** State of an 86 box switch. */
public class RFWuneng86BoxInfo {
    public RFWuneng86BoxStat stat;

    public RFWuneng86BoxInfo() {}
}
