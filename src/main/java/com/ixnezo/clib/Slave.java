package com.ixnezo.clib;

/**
 * An RF sub-device of a gateway. dev_type is the device family (30 for RF), ext_type its kind;
 * status 2 means logged in and working.
 */
public class Slave extends Obj {
    public static final int STATUS_NORMAL = 2;

    public int dev_type;
    public int ext_type;
    public int status;

    public Slave() {}

    public String getObjName() {
        return name;
    }
}
