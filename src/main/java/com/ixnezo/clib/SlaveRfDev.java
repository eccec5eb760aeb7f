package com.ixnezo.clib;

/** The RF part of a sub-device: its RF device type and the state the library keeps for it. */
public class SlaveRfDev {
    /** The RF device type, e.g. 7 motion sensor, 10 heating valve, 11 gas detector. */
    public int dev_type;
    /** The state of the device, of the class its type uses (HmBodyInfo, HeatingValue, ...). */
    public Object dev_priv_data;
    public boolean is_support_macbee_v20;

    public SlaveRfDev() {}
}
