package com.ixnezo.clib;

/** The device's own Wi-Fi hotspot. */
public class CommApConfig {
    /** 1 on, 0 off. */
    public byte enable;

    public CommApConfig() {}
}
