/*
 * Gives the smart switch box its own control page; everything else, such as the offline status
 * line and the gateway row, comes from its RF sub-device base.
 */
package com.ixnezo.devtype;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.rf.smartbox.SmartboxPanelActivity;

import java.util.ArrayList;

/** The smart switch box (ext type 114; state KndSmartBoxInfo). */
public class RFSmartBoxDev extends RFSlaveDev {

    public RFSmartBoxDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    @Override
    public void gotoControlPage(BaseActivity as, Bundle bd) {
        // The caller's bundle passes through unchanged, so the panel gets whatever device handle
        // bd carries.
        gotoSpecificPage(as, bd, SmartboxPanelActivity.class);
    }
}
