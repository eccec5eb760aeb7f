/*
 * Opens one SQLite database at version 1 through a lazily made single instance, and creates the
 * user table on the first open. Both public readers go through the private query method, which
 * turns rows into UserInfo objects. onUpgrade is empty.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnezo.clib.UserInfo;

import java.util.ArrayList;

/**
 * The app's local database of device logins (sn and password of each device, and which login is
 * the current one), read once when linkage first runs.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "airplug.db";
    private static final String TABLE_USER = "user";
    private static SQLiteHelper instance;

    private SQLiteHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized SQLiteHelper getInstance() {
        if (instance == null) {
            instance = new SQLiteHelper(com.galmevo.airplug.CLibApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // username is the primary key, so each name has one row. is_current defaults to 0, and
        // get_current_user looks for rows where it is 1.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (username TEXT PRIMARY KEY, password TEXT,"
                + " local_devsn INTEGER, is_current INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The current login, or null. */
    public UserInfo get_current_user(Context context) {
        // If several rows have is_current 1, the first row the cursor returns is used.
        ArrayList<UserInfo> users = query("is_current = ?", new String[] {"1"});
        return users.isEmpty() ? null : users.get(0);
    }

    /** Every device login kept on the phone. */
    public ArrayList<UserInfo> getLocalDevType(Context context) {
        return query(null, null);
    }

    private ArrayList<UserInfo> query(String where, String[] args) {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        // Only these three columns are read, in this order, so the indexes 0, 1 and 2 below depend
        // on it. A null where and null args select every row.
        Cursor c = getReadableDatabase().query(TABLE_USER,
                new String[] {"username", "password", "local_devsn"}, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                UserInfo user = new UserInfo();
                user.username = c.getString(0);
                user.password = c.getString(1);
                user.local_devsn = c.getLong(2);
                users.add(user);
            }
        } finally {
            // Closed in finally so the cursor is released even if a read throws.
            c.close();
        }
        return users;
    }
}
