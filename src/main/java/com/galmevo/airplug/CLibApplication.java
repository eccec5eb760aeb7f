package com.galmevo.airplug;

import android.app.Application;
import android.content.Context;

/** The app: brings up the device library and the service that receives its events. */
public class CLibApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        CLibService.getInstance().start(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
