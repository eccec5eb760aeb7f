package com.ixnezo.clib;

/** Whether the gateway manages the users of its LAN. */
public class LanUserManageInfo {
    public boolean enable;

    public LanUserManageInfo() {}
}
