package com.ixnezo.devtype;

import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;

import java.util.ArrayList;

/** Base of the RF IR remote types; their state is RfWukongInfo. */
public class RFWuKongDev extends RFSlaveDev {

    public RFWuKongDev(int[] subTypes, ArrayList<String> propertyAry) {
        super(subTypes, propertyAry);
    }

    public RFWuKongDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    /** The remote's state, or null when the slave has none. */
    public static RfWukongInfo getRfWuKongInfo(Slave slave) {
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RfWukongInfo) {
            return (RfWukongInfo) slave.rfdev.dev_priv_data;
        }
        return null;
    }
}
