package com.ixnezo.utils;

import android.content.Context;

/** Where the app keeps its files: the files dir, with the app's own folder inside. */
public class FileUtils {
    private final Context context;

    public FileUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getFILESPATH() {
        return context.getFilesDir().getAbsolutePath();
    }

    /** The app's folder under the files dir. */
    public String dirForApp() {
        return context.getPackageName();
    }
}
