/*
 * Shows toasts, short or long, at the default place or centred.
 */
package com.ixnezo.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** Short messages to the user. */
public class AlertToast {

    public static void showShortAlert(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showAlertCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showShortAlertCenter(Context context, String msg) {
        // Same as showAlertCenter, which already uses the short length.
        showAlertCenter(context, msg);
    }

    /** A centred message shown for about ms milliseconds. */
    public static void showCenterTips(Context context, String msg, int ms) {
        // Toast offers only two lengths, so ms picks one of them. 3000 gives LENGTH_LONG; 2000 or
        // less gives LENGTH_SHORT.
        Toast toast = Toast.makeText(context, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
