package com.galmevo.common.showinfo.info;

import com.galmevo.common.showinfo.ReflectCache;
import com.ixnezo.clib.SlaveStatInfo;

/**
 * One row of the device info page: a label and a value read by reflection from the device (or
 * sub-device) or from its stat info. A row whose value is missing is not shown.
 */
public class InfoItem {
    /** The value is read from the device or sub-device. */
    public static final int SRC_DEV = 0;
    /** The value is read from the device's stat info. */
    public static final int SRC_STAT = 1;

    public final String mTitle;
    /** The value as shown; null while unknown. */
    public String mMsg;
    protected final int mSource;
    protected final String mPath;

    public InfoItem(String title, int source, String path) {
        mTitle = title;
        mSource = source;
        mPath = path;
    }

    public boolean invisible() {
        return mMsg == null;
    }

    public void refreshMsg(Object devOrSlave, SlaveStatInfo msgInfo, ReflectCache cache) {
        Object value = cache.read(mSource == SRC_STAT ? msgInfo : devOrSlave, mPath);
        mMsg = value == null ? null : format(value);
    }

    /** The value as text; rows that show a value their own way override this. */
    protected String format(Object value) {
        return String.valueOf(value);
    }
}
