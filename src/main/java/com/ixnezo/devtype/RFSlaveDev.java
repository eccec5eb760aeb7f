package com.ixnezo.devtype;

import android.content.Context;

import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;
import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the RF sub-device types. A sub-device is shown as a device of its own (DevInfo.is_slave,
 * obj_status its Slave.status); its state is the private data of its Slave (rfdev.dev_priv_data).
 */
public class RFSlaveDev extends WuDev {

    public RFSlaveDev(int[] subTypes, ArrayList<String> propertyAry) {
        super(subTypes, propertyAry);
    }

    public RFSlaveDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    /** Null while the sub-device works normally; otherwise what it is (offline). */
    public String getSlaveStatuString(Context ctx, DevInfo dev) {
        return dev.isDevOnline() ? null : ctx.getString(R.string.sys_dev_state_offline);
    }

    /** The text of a sub-device that does not work normally; null when it does (the type says more). */
    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        return getSlaveStatuString(ctx, dev);
    }

    /** A sub-device's info also names its gateway. */
    @Override
    public void setShowInfoContent(List<InfoGroupItem> list) {
        super.setShowInfoContent(list);
        list.get(0).add(new InfoItem(getString(R.string.dev_info_gateway_sn), InfoItem.SRC_DEV, "dev_info.sn"));
    }
}
