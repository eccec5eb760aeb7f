package com.ixnezo.utils;

import android.content.res.Resources;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/** Sizes of the system the pages lay themselves out by. */
public class SystemInfo {
    private static SystemInfo instance;

    public static synchronized SystemInfo getInstance() {
        if (instance == null) {
            instance = new SystemInfo();
        }
        return instance;
    }

    /** The height of a page's content under the status bar and the title bar, in px; 0 if unknown. */
    public int getContainerHeight() {
        Resources res = CLibApplication.getAppContext().getResources();
        int statusBarId = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = res.getDisplayMetrics().heightPixels - res.getDimensionPixelSize(R.dimen.title_bar_height)
                - (statusBarId > 0 ? res.getDimensionPixelSize(statusBarId) : 0);
        return Math.max(height, 0);
    }
}
