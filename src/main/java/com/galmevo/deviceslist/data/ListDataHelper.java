package com.galmevo.deviceslist.data;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;

import java.util.ArrayList;

/** The devices of the device list, read afresh from the library on each call. */
public class ListDataHelper {
    private static ListDataHelper instance;

    public static synchronized ListDataHelper getInstance() {
        if (instance == null) {
            instance = new ListDataHelper();
        }
        return instance;
    }

    /** Each Wi-Fi device followed by its RF sub-devices, each shown as a device (is_slave). */
    public ArrayList<DevInfo> getAllWifiRfDevs() {
        ArrayList<DevInfo> devs = new ArrayList<>();
        for (DevInfo dev : UserManager.sharedUserManager().getAllMasterDevInfo()) {
            devs.add(dev);
            for (int i = 0; dev.objs != null && i < dev.objs.length; i++) {
                Obj obj = dev.objs[i];
                if (obj instanceof Slave && obj.slaveBelongsGateway()) {
                    devs.add(dev.buildRFSlaveVirtualLkDev((Slave) obj));
                }
            }
        }
        return devs;
    }
}
