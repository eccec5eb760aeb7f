package com.ixnezo.clib;

/** The switches of an 86 box: bit i of onoff is channel i. */
public class RFWuneng86BoxStat {
    public int onoff;

    public RFWuneng86BoxStat() {}

    public boolean isOpen(int channel) {
        return (onoff >> channel & 1) != 0;
    }
}
