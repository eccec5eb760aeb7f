package com.ixnezo.clib;

import java.util.ArrayList;

/**
 * State of an RF light: power, mode, brightness l, colour r/g/b, colour temperature cold and
 * action (brightness step). An advanced light stands for the lights of advanceSns.
 */
public class RFLightState {
    /** The lamp type a switch-style lamp (on/off only) has. */
    public static final int LAMP_TYPE_SWITCH = 5;

    public int lamp_type;
    public boolean power;
    public int modeId;
    public int l;
    public int r;
    public int g;
    public int b;
    public int cold;
    public int action;
    public ArrayList<Long> advanceSns;

    public RFLightState() {}

    /** The light state of the slave, or null when it is no light. */
    public static RFLightState getRFLightStateBySlave(Slave slave) {
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFLightState) {
            return (RFLightState) slave.rfdev.dev_priv_data;
        }
        return null;
    }

    public boolean isAdvLight() {
        return advanceSns != null && !advanceSns.isEmpty();
    }

    public boolean isSwitchStyle() {
        return lamp_type == LAMP_TYPE_SWITCH;
    }
}
