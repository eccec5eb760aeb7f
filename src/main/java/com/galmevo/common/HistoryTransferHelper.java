package com.galmevo.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Moves histories kept in the older store (one JSON text per sn in the "history" preferences)
 * into the file that CommLocHisHelper reads, history_set/his_<sn>.
 */
public class HistoryTransferHelper {
    private static final String OLD_PREF_NAME = "history";
    private static HistoryTransferHelper instance;

    private final Context context;
    private final SharedPreferences oldStore;

    private HistoryTransferHelper(Context context) {
        this.context = context.getApplicationContext();
        oldStore = this.context.getSharedPreferences(OLD_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized HistoryTransferHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new HistoryTransferHelper(context);
        }
        return instance;
    }

    /** The helper if one was made, else null. */
    public static synchronized HistoryTransferHelper getFastInstance() {
        return instance;
    }

    /** Writes the old history of sn into his_<sn> unless that file exists, then drops the old one. */
    public void transformHisToNew(long sn) {
        String json = oldStore.getString(String.valueOf(sn), null);
        if (json == null) {
            return;
        }
        File file = new File(new File(context.getFilesDir(), "history_set"), "his_" + sn);
        if (!file.exists() && (file.getParentFile().exists() || file.getParentFile().mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(json.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        deleteJsonBySn(sn);
    }

    public void deleteJsonBySn(long sn) {
        oldStore.edit().remove(String.valueOf(sn)).apply();
    }
}
