package com.galmevo.common.showinfo.info;

import com.galmevo.common.showinfo.ReflectCache;
import com.ixnezo.clib.SlaveStatInfo;

import java.lang.reflect.Array;

/**
 * An expandable group with one row per element of an array (a home server's disks, its ports),
 * rebuilt on each refresh from the array as it is then.
 */
public abstract class InfoArrayGroupItem extends InfoGroupItem {
    private final int mSource;
    private final String mArrayPath;

    public InfoArrayGroupItem(String title, int source, String arrayPath) {
        super(title, true);
        mSource = source;
        mArrayPath = arrayPath;
    }

    /** The row of the element at index, whose path is elementPath. */
    protected abstract InfoItem buildChild(int index, String elementPath);

    public void refreshData(Object obj, SlaveStatInfo msgInfo, ReflectCache cache) {
        Object array = cache.read(mSource == InfoItem.SRC_STAT ? msgInfo : obj, mArrayPath);
        mChildrens.clear();
        for (int i = 0; array != null && i < Array.getLength(array); i++) {
            mChildrens.add(buildChild(i, mArrayPath + "." + i));
        }
    }
}
