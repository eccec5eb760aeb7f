package com.ixnezo.clib;

/**
 * An object the library reports under a device: the device's own object or one of its RF
 * sub-devices (see {@link Slave}).
 */
public class Obj {
    public int handle;
    public long sn;
    public String name;
    /** The device the object belongs to. */
    public DevInfo dev_info;

    public Obj() {}

    /** A sub-device of its device, not the device's own object. */
    public boolean slaveBelongsGateway() {
        return dev_info != null && sn != dev_info.sn;
    }
}
