package com.ixnezo.clib;

/** An alarm a device reports (for the vase gateway: network or power lost and back). */
public class DevErrItem {
    public int err_type;

    public DevErrItem() {}
}
