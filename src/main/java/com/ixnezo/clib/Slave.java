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
    public boolean is_support_la;
    /** The RF part: RF device type and state. */
    public SlaveRfDev rfdev;

    public Slave() {}

    public String getObjName() {
        return name;
    }

    public boolean isSupportLa() {
        return is_support_la;
    }

    /** The lamp type of an RF light, -1 for any other device. */
    public int getRfLightLampType() {
        RFLightState light = RFLightState.getRFLightStateBySlave(this);
        return light == null ? -1 : light.lamp_type;
    }
}
