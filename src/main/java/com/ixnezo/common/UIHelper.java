package com.ixnezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.airplug.PrivacyPolicyActivity;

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
}
