package com.galmevo.rf;

import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;

/** An RF sub-device's page of tabs (its control and its history unless it says otherwise), titled with its name. */
public abstract class RFDevTabActivity extends BaseSimpleTabActivity {

    /** The sub-device the page is open for, read afresh; null when there is none. */
    protected Slave slave() {
        return MyUtils.getSlaveBySlaveHandle(handle, Config.getInstance().getAirPlugIsPhoneUser());
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[] {R.drawable.tab_control, R.drawable.tab_history};
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[] {R.string.rf_tab_control, R.string.rf_tab_history};
    }

    @Override
    protected void refreshTitle() {
        setTitle(WuDev.getWuDevName(slave()));
    }
}
