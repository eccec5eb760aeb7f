package com.ixnezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.airplug.PrivacyPolicyActivity;
import com.galmevo.rf.heating.HeatingValveControlActivity;
import com.galmevo.rf.jiade.jd4in1.Jd4in1TabActivity;

/** Opens the app's pages. */
public class UIHelper {

    /** Starts the page with the extras given (none when null). */
    public static void showPage(Activity activity, Class<?> page, Bundle extras) {
        Intent intent = new Intent(activity, page);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static void showPrivacyPolicyPage(Activity activity) {
        showPage(activity, PrivacyPolicyActivity.class, null);
    }

    public static void showHeatingControlPage(Activity activity, Bundle extras) {
        showPage(activity, HeatingValveControlActivity.class, extras);
    }

    public static void showJd4in1Page(Activity activity, Bundle extras) {
        showPage(activity, Jd4in1TabActivity.class, extras);
    }
}
