package com.ixnezo.utils;

import android.content.Context;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.screen.ScreenUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/** Small helpers shared by the pages. */
public class MyUtils {

    /** Whether the text is an e-mail address (name@domain). */
    public static boolean isEmailValid(String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A device's sn as the library writes it in URLs: decimal digits. */
    public static String FormatSn(long sn) {
        return String.valueOf(sn);
    }

    /** The copyright line with the current year. */
    public static String getCopyright(Context context) {
        return context.getString(R.string.copyright_format, Calendar.getInstance().get(Calendar.YEAR),
                context.getString(R.string.app_name));
    }

    /** The RF sub-device with this handle, or null. */
    public static Slave getSlaveBySlaveHandle(int handle, boolean isPhoneUser) {
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        return obj instanceof Slave ? (Slave) obj : null;
    }

    /** Whether the handle is an RF sub-device's. */
    public static boolean isSlaveHandle(int handle) {
        return getSlaveBySlaveHandle(handle, false) != null;
    }

    /** A temperature in degrees Celsius as the app shows it (the app shows Celsius). */
    public static float getDisplayTemp(Context context, float celsius) {
        return celsius;
    }

    public static String getTempUintString(Context context) {
        return "\u2103";
    }

    /** The value rounded half up to this many decimals. */
    public static BigDecimal getFormat(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP);
    }

    /** " Indoor 21.5℃" for 21.5 degrees Celsius. */
    public static CharSequence getDisplayIndoorTemp(Context context, float celsius) {
        return " " + context.getString(R.string.v3_list_indoor_temp_no_int) + " "
                + getFormat(getDisplayTemp(context, celsius), 1).floatValue() + getTempUintString(context);
    }

    /** "25℃" for 25 degrees Celsius. */
    public static String getDisplayTempString(Context context, int celsius) {
        return getFormat(getDisplayTemp(context, celsius), 0).toPlainString() + getTempUintString(context);
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtil.dp2px(context, dp);
    }

    /** A device's sn as the user reads it. */
    public static String formatSnShow(long sn) {
        return "SN: " + FormatSn(sn);
    }

    /** The handle is an object's (a device's own object or an RF sub-device), not a device's. */
    public static boolean isObjHandle(int handle) {
        return UserManager.getObjByHandle(handle, false) != null;
    }

    /** "192.168.1.20" for an IPv4 address with its first byte in the low bits. */
    public static String getIpString(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    /** The value rounded half up to this many decimals, as text ("1.50"). */
    public static String formatFloatAccuracy(float value, int decimals) {
        return getFormat(value, decimals).toPlainString();
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** The screen's width in pixels, which the pages size their panels by. */
    public static int getGuideScreenWidth() {
        return ScreenUtil.getScreenWidth();
    }

    /** No handles: null or empty (a page for one device rather than a group). */
    public static boolean isArrayEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    /** The device with this handle, or the device that holds the object with this handle. */
    public static DevInfo getDevByHandle(int handle, boolean isPhoneUser) {
        for (DevInfo dev : UserManager.sharedUserManager().getAllMasterDevInfo()) {
            if (dev.handle == handle || dev.findObjByHandle(handle) != null) {
                return dev;
            }
        }
        return null;
    }

    /** Events of the linkage cloud (accounts, homes, rules): 2100 to 2199. */
    public static boolean isLaEvent(int event) {
        return event >= 2100 && event < 2200;
    }

    /** Events after which a device's or object's data must be read again. */
    public static boolean isDevInfoRefreshEvent(int event) {
        return event == 1 || event == 2 || event == 3 || event == 4 || event == 11;
    }

    public static String getAppVersionName() {
        Context context = CLibApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
