package com.ixnezo.clib;

/**
 * A login the library keeps: a device account (username = the device's sn) with the devices it
 * reaches, the master first.
 */
public class UserInfo {
    public int handle;
    public String username;
    public String password;
    public long local_devsn;
    public DevInfo[] dev;

    public UserInfo() {}

    public DevInfo getMasterDeviceInfo() {
        if (dev != null && dev.length > 0) {
            return dev[0];
        }
        return null;
    }
}
