package com.ixnezo.clib;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.deviceslist.data.ListDataHelper;

/** Tests' access to the stand-in home: the state node and the node of a device by handle. */
public class StandInState {

    public static JSONObject node(int handle) {
        return CLib.node(handle);
    }

    /** The state a device or sub-device carries (rfdev.dev_priv_data or com_udp_info.device_info). */
    public static JSONObject state(int handle) {
        JSONObject n = CLib.node(handle);
        return n.containsKey("rfdev") ? n.getJSONObject("rfdev").getJSONObject("dev_priv_data")
                : n.getJSONObject("com_udp_info").getJSONObject("device_info");
    }

    /** The device reports a change of its state (event 4). */
    public static void changed(int handle) {
        CLib.postEvent(CLib.UE_INFO_MODIFY, handle, 0);
    }

    /** A motion sensor detects someone: it counts and records it, and reports it (event 1284). */
    public static void motion(int handle) {
        JSONObject body = state(handle);
        body.put("detectd_num", body.getIntValue("detectd_num") + 1);
        CLib.record(handle, CLib.HIS_ALARM, 1);
        CLib.postEvent(1284, handle, 0);
        changed(handle);
    }

    /** The device or sub-device with this name in the start's device list, as it reads it now. */
    public static DevInfo device(String name) {
        for (DevInfo dev : ListDataHelper.getInstance().getAllWifiRfDevs()) {
            if (name.equals(dev.name)) {
                return dev;
            }
        }
        throw new AssertionError("no device " + name);
    }

    public static int handleOf(String name) {
        return device(name).handle;
    }
}
