/*
 * Base of the RF gateway types. It opens GatewaySmartSettingsActivity as the control page. It
 * appends an RF group to the base info groups, showing the gateway's channel and compatibility
 * mode, both read from the device's own info (SRC_DEV).
 */
package com.ixnezo.devtype;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;

import java.util.ArrayList;
import java.util.List;

/** Base of the RF gateway types. */
public class RFGWDev extends WuDev {

    public RFGWDev(int[] subTypes, ArrayList<String> propertyAry) {
        super(subTypes, propertyAry);
    }

    public RFGWDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    /** A gateway's page is its settings page. */
    @Override
    public void gotoControlPage(BaseActivity as, Bundle bd) {
        gotoSpecificPage(as, bd, GatewaySmartSettingsActivity.class);
    }

    /** A gateway's info also shows its RF channel and compatibility mode. */
    @Override
    public void setShowInfoContent(List<InfoGroupItem> list) {
        super.setShowInfoContent(list);
        list.add(new InfoGroupItem(getString(R.string.dev_info_rf))
                .add(new InfoItem(getString(R.string.rf_gw_channel_switch), InfoItem.SRC_DEV, "com_udp_info.device_info.channel"))
                .add(new InfoItem(getString(R.string.rf_gw_compat), InfoItem.SRC_DEV, "com_udp_info.device_info.commpat") {
                    @Override
                    protected String format(Object value) {
                        // Casting through Number accepts any boxed numeric type that the info path
                        // yields.
                        int mode = ((Number) value).intValue();
                        // Mode 0 shows the default-mode text; any other mode shows the level text
                        // followed by the number, e.g. mode 3 gives the level text plus "3".
                        return mode == 0 ? getString(R.string.rf_gw_compat_def) : getString(R.string.rf_gw_compat_level) + mode;
                    }
                }));
    }
}
