package com.ixnezo.devtype;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;

/** The formaldehyde (CH2O) sensor (state RFCh2oStat). */
public class RFCh2oDev extends RFSlaveDev {

    public RFCh2oDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    /** The sensor's page is its alarm settings page. */
    @Override
    public void gotoControlPage(BaseActivity as, Bundle bd) {
        gotoSpecificPage(as, bd, Ch2oSmartSettingActivity.class);
    }

    /** The state of the sensor with this handle, or null when there is none. */
    public static RFCh2oStat getState(int handle) {
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, Config.getInstance().getAirPlugIsPhoneUser());
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFCh2oStat) {
            return (RFCh2oStat) slave.rfdev.dev_priv_data;
        }
        return null;
    }
}
