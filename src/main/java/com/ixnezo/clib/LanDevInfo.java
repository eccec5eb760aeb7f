package com.ixnezo.clib;

/** A device the library found on the local network. */
public class LanDevInfo {
    public long dev_sn;

    public LanDevInfo() {}
}
