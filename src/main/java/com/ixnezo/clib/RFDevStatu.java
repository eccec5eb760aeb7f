package com.ixnezo.clib;

/** The RF link state of a sub-device: how often it was reset, when the device reports it. */
public class RFDevStatu {
    public boolean reset_num_valid;
    public int reset_num;

    public RFDevStatu() {}

    /** The state of the sub-device with this handle, or null when the library has none. */
    public static RFDevStatu getRFDevStatus(int handle) {
        return CLib.ClRFDevStatuGet(handle);
    }
}
