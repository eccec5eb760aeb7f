package com.ixnezo.utils;

import android.content.Context;

import com.ixnezo.clib.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Times of day in minutes after midnight, and week masks (bit 0 Sunday .. bit 6 Saturday), moved
 * between local time and UTC, as the linkage cloud keeps its times in UTC; and the time now.
 */
public class TimeUtils {
    private static final int DAY_MINUTES = 24 * 60;

    private static int offsetMinutes() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /** Now, in Unix seconds (as the devices give their times). */
    public static int getLocalUtcTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static int daytimeLocal2Utc(int minutes) {
        return Math.floorMod(minutes - offsetMinutes(), DAY_MINUTES);
    }

    public static int daytimeUtc2Local(int minutes) {
        return Math.floorMod(minutes + offsetMinutes(), DAY_MINUTES);
    }

    /** The week mask of a local time, moved by a day where the time falls on another UTC day. */
    public static int weekLocal2Utc(int minutes, int week) {
        return shiftWeek(week, Math.floorDiv(minutes - offsetMinutes(), DAY_MINUTES));
    }

    public static int weekUtc2Local(int minutes, int week) {
        return shiftWeek(week, Math.floorDiv(minutes + offsetMinutes(), DAY_MINUTES));
    }

    private static int shiftWeek(int week, int days) {
        int shift = Math.floorMod(days, 7);
        int days7 = week & 0x7f;
        return (week & ~0x7f) | (((days7 << shift) | (days7 >>> (7 - shift))) & 0x7f);
    }

    /** A moment (seconds since 1970) as the local date and time, year-month-day hours:minutes. */
    public static String getDateDesp(int seconds) {
        return Timer.getTime(seconds, "yyyy-MM-dd HH:mm");
    }

    /** A duration in seconds as h:mm:ss, or m:ss under an hour. */
    public static String durationFormatSecond(Context context, int seconds) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }

    /**
     * The wheels of a duration of at most max seconds: hours up to max, then minutes and seconds
     * below the next unit (or up to max when that is smaller); none when max is under one unit.
     * Each holds every value from 0, so that a value is its own index, as the delay pickers take it
     * (and a wheel at 0 is how they tell a zero delay).
     */
    public static List<String> getHourStrings(int min, int max, int step) {
        return numberStrings(max / 3600);
    }

    public static List<String> getMinStrings(int min, int max, int step) {
        return numberStrings(Math.min(59, max / 60));
    }

    public static List<String> getSecStrings(int min, int max, int step) {
        return numberStrings(Math.min(59, max));
    }

    private static List<String> numberStrings(int last) {
        List<String> list = new ArrayList<>();
        for (int i = 0; last > 0 && i <= last; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }
}
