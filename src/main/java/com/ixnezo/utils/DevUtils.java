package com.ixnezo.utils;

import android.os.Build;

/** Facts about the phone the app runs on. */
public class DevUtils {
    /** The phone's maker and model, as a gateway shows its users. */
    public static String getPhoneDesc() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
