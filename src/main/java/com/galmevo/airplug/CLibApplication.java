package com.galmevo.airplug;

import android.app.Application;
import android.content.Context;

import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.ShareData;

/**
 * The app: registers the device types, brings up the device library and the service that receives
 * its events.
 */
public class CLibApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        ShareData.setDevTypeCallback(new DevTypeHelper());
        CLibService.getInstance().start(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
