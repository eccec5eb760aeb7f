package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;

import java.util.List;
import java.util.Map;

/** What the app's parts share: the device-type registry, set when the app starts. */
public class ShareData {

    /** Finds the type of a device; each form gives null for a device of no known type. */
    public interface DevTypeCallback {
        /** By sub type (Slave.dev_type for a sub-device) and ext type. */
        WuDev getDevTypeClass(int subType, int extType);

        WuDev getDevTypeClass(DevInfo dev);

        /** The device or sub-device with this handle. */
        WuDev getDevTypeClass(int handle);

        /** The first that resolves of the sub types given with their ext types (none: ext 0). */
        WuDev getDevTypeClass(Map<Integer, ? extends List<Integer>> deviceTypes);

        /** The type's icon, or the default one. */
        int getDevIconNewRid(DevInfo dev);
    }

    private static DevTypeCallback devTypeCallback;

    public static DevTypeCallback getDevTypeCallback() {
        return devTypeCallback;
    }

    public static void setDevTypeCallback(DevTypeCallback callback) {
        devTypeCallback = callback;
    }
}
