package com.galmevo.rf.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.RFDoorHistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of the sensors that keep it on the phone (door and motion sensors of the old kind),
 * per device sn: the records the device gave at its last query, the merged history the page
 * showed (read back by getHistoryJsonData) and the time the next query starts from. The two lists
 * are kept apart, so a page merges the device's new records with what it showed before.
 */
public class DoorHistoryLocalUtil {
    private static final String PREF_NAME = "door_history";
    private final SharedPreferences pref;

    public DoorHistoryLocalUtil(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The time stamp of the newest record the phone has (0: none, query everything). */
    public int getDoorLastTime(long sn) {
        return pref.getInt("last_" + sn, 0);
    }

    public void saveLastTimeToJSON(long sn, int time) {
        pref.edit().putInt("last_" + sn, time).commit();
    }

    /** The device's answer to the last query. */
    public void saveHistoryToJSON(long sn, List<RFDoorHistoryInfo> list) {
        pref.edit().putString("query_" + sn, JSON.toJSONString(list)).commit();
    }

    /** The merged history the page shows, newest first. */
    public void saveNewHistoryToJSON(long sn, List<RFDoorHistoryInfo> list) {
        pref.edit().putString("his_" + sn, JSON.toJSONString(list)).commit();
    }

    /** The merged history saved last, newest first; empty when there is none. */
    public List<RFDoorHistoryInfo> getHistoryJsonData(long sn) {
        String json = pref.getString("his_" + sn, null);
        List<RFDoorHistoryInfo> list = null;
        try {
            list = json == null ? null : JSON.parseArray(json, RFDoorHistoryInfo.class);
        } catch (RuntimeException e) {
            list = null;
        }
        return list == null ? new ArrayList<RFDoorHistoryInfo>() : list;
    }
}
