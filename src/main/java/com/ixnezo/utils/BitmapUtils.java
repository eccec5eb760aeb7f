package com.ixnezo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

    /** Shows the image at path: a file (a linkage image once loaded) or a drawable's buildRIDUri. */
    public void display(ImageView view, String path) {
        if (path != null && path.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
            view.setImageURI(Uri.parse(path));
        } else {
            view.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
        }
    }

    public String buildRIDUri(int rid) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + rid;
    }
}
