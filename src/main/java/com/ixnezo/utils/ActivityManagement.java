package com.ixnezo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open pages, so that one page can close others. */
public class ActivityManagement {
    private static ActivityManagement instance;

    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityManagement getInstance() {
        if (instance == null) {
            instance = new ActivityManagement();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open page of this class. */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /** Closes every open page but the one given. */
    public void finishOtherActivity(Activity keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }

    /** Leaves the app: closes every open page. */
    public void AppExit(Activity current, boolean isPhoneUser) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        current.finish();
    }
}
