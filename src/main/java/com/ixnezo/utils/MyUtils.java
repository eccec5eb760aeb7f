package com.ixnezo.utils;

import android.content.Context;

import com.galmevo.airplug.R;

import java.util.Calendar;

/** Small helpers shared by the pages. */
public class MyUtils {

    /** A device's sn as the library writes it in URLs: decimal digits. */
    public static String FormatSn(long sn) {
        return String.valueOf(sn);
    }

    /** The copyright line with the current year. */
    public static String getCopyright(Context context) {
        return context.getString(R.string.copyright_format, Calendar.getInstance().get(Calendar.YEAR),
                context.getString(R.string.app_name));
    }
}
