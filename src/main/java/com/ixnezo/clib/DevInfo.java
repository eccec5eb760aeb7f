package com.ixnezo.clib;

/**
 * A device as the library reports it: a Wi-Fi master (gateway, home server, ...) with its objects,
 * or an RF sub-device shown as a device of its own (is_slave).
 */
public class DevInfo {
    public int handle;
    public long sn;
    public String name;
    public String vendor_id;
    public int sub_type;
    public int ext_type;
    public boolean is_online;
    public boolean is_login;
    public boolean is_slave;
    public int num_objs;
    /** The device's own object and its RF sub-devices. */
    public Obj[] objs;

    public DevInfo() {}

    public Obj findObjByHandle(int handle) {
        if (objs != null) {
            for (Obj obj : objs) {
                if (obj != null && obj.handle == handle) {
                    return obj;
                }
            }
        }
        return null;
    }

    public Obj findObjBySn(long sn) {
        if (objs != null) {
            for (Obj obj : objs) {
                if (obj != null && obj.sn == sn) {
                    return obj;
                }
            }
        }
        return null;
    }
}
