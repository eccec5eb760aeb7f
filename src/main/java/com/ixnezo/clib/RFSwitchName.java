package com.ixnezo.clib;

/** The name of one channel of a switch. */
public class RFSwitchName {
    public String name;

    public RFSwitchName() {}

    public RFSwitchName(String name) {
        this.name = name;
    }
}
