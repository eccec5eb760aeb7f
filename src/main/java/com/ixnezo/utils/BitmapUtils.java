package com.ixnezo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Image addresses: a drawable of the app as a uri the image loaders take. */
public class BitmapUtils {
    private static BitmapUtils instance;
    private final Context context;

    private BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BitmapUtils getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BitmapUtils(context);
        }
        return instance;
    }

    /** Shows the image file at path (a linkage image once loaded); none while it is not there. */
    public void display(ImageView view, String path) {
        view.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
    }

    public String buildRIDUri(int rid) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + rid;
    }
}
