package com.galmevo.linkage.user;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A handler on the main thread that holds its page weakly, so that a pending timeout does not keep
 * a closed page alive. Subclasses read the page with {@link #getActivity()}.
 */
public class WeakReferHandler extends Handler {
    private final WeakReference<Activity> activity;

    public WeakReferHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    /** The page, or null once it is gone (collected or destroyed). */
    public Activity getActivity() {
        Activity a = activity.get();
        return a == null || a.isDestroyed() ? null : a;
    }
}
