package com.ixnezo.clib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A device's time (Unix seconds) as text in the phone's time zone and language. */
public class Timer {

    public static String getTime(int seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
