/*
 * Stores, in a private SharedPreferences file, one "sub_type,ext_type" string per device, keyed by
 * the device's sn in decimal. The single instance is created lazily from the application context.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.CLibApplication;

/** Remembers each device's type (sub and ext type) by its sn, as last reported. */
public class DevLocalInfoUtil {
    private static final String PREF_NAME = "dev_local_info";
    private static DevLocalInfoUtil instance;

    private final SharedPreferences pref;

    private DevLocalInfoUtil(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DevLocalInfoUtil getInstance() {
        if (instance == null) {
            instance = new DevLocalInfoUtil(CLibApplication.getAppContext());
        }
        return instance;
    }

    public void setDevType(DevInfo dev) {
        if (dev != null) {
            // A device with sn 12, sub type 3 and ext type 5 is stored as key "12" with value
            // "3,5". A later call for the same sn overwrites it, and apply() writes in the
            // background.
            pref.edit().putString(String.valueOf(dev.sn), dev.sub_type + "," + dev.ext_type).apply();
        }
    }
}
