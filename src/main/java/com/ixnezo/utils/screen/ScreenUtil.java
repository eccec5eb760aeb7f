/*
 * Converts dp to px with the given context's density, and reads the screen's size from the system
 * resources.
 */
package com.ixnezo.utils.screen;

import android.content.Context;
import android.content.res.Resources;

/** Screen sizes and unit conversions. */
public class ScreenUtil {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.625 is 26.25,
        // plus 0.5 is 26.75, which gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
