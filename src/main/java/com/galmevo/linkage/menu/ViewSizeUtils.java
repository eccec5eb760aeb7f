package com.galmevo.linkage.menu;

import android.content.res.Resources;

/**
 * Sizes given for the design screen (750 x 1334 px) turned into this screen's pixels, so that
 * controls keep their proportions on every screen.
 */
public class ViewSizeUtils {
    private static final float DESIGN_WIDTH = 750f;
    private static final float DESIGN_HEIGHT = 1334f;
    private static ViewSizeUtils instance;

    public static synchronized ViewSizeUtils getInstance() {
        if (instance == null) {
            instance = new ViewSizeUtils();
        }
        return instance;
    }

    public int getDesiredWidth(int designPx) {
        return Math.round(designPx * Resources.getSystem().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }

    public int getDesiredHeight(int designPx) {
        return Math.round(designPx * Resources.getSystem().getDisplayMetrics().heightPixels / DESIGN_HEIGHT);
    }
}
