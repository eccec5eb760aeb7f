package com.galmevo.rf.irt;

import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;

/** The IR remote's page: its custom keys, titled with the remote's name. */
public class RFIrtTabActivity extends BaseSimpleTabActivity {

    @Override
    protected Class[] getChildPages() {
        return new Class[] {RFIrtCustomKeyActivity.class};
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[] {R.drawable.tab_irt_keys};
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[] {R.string.rf_irt_tab_keys};
    }

    @Override
    protected void refreshTitle() {
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, Config.getInstance().getAirPlugIsPhoneUser());
        setTitle(WuDev.getWuDevName(slave));
    }
}
