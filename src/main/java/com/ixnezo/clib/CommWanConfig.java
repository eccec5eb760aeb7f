package com.ixnezo.clib;

/** The device's WAN connections. */
public class CommWanConfig {
    public WanConfigItem[] config;

    public CommWanConfig() {}
}
