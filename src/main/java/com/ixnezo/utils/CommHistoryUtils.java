package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.CommDetectorHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of the detectors that keep it on the phone, per device sn: the merged records the
 * page showed (newest first) and the time the next query starts from.
 */
public class CommHistoryUtils {
    private static final String PREF_NAME = "comm_history";
    private final SharedPreferences pref;

    /** A detector's record: when, what (0 alarm, 1 battery, 2 pause) and its value (1 set, 0 cleared). */
    public static class CommHistory implements Comparable<CommHistory> {
        public int time_stamp;
        public int info_type;
        public int value;

        public CommHistory() {
        }

        public CommHistory(CommDetectorHistory his) {
            time_stamp = his.time_stamp;
            info_type = his.info_type;
            value = his.value;
        }

        /** Newest first. */
        @Override
        public int compareTo(CommHistory other) {
            return Integer.compare(other.time_stamp, time_stamp);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CommHistory)) {
                return false;
            }
            CommHistory other = (CommHistory) o;
            return time_stamp == other.time_stamp && info_type == other.info_type && value == other.value;
        }

        @Override
        public int hashCode() {
            return (time_stamp * 31 + info_type) * 31 + value;
        }
    }

    public CommHistoryUtils(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The records saved last, newest first; empty when there are none. */
    public List<CommHistory> getHistoryJsonData(long sn) {
        String json = pref.getString("his_" + sn, null);
        List<CommHistory> list = null;
        try {
            list = json == null ? null : JSON.parseArray(json, CommHistory.class);
        } catch (RuntimeException e) {
            list = null;
        }
        return list == null ? new ArrayList<CommHistory>() : list;
    }

    /** The time stamp of the newest record the phone has (0: none, query everything). */
    public int getHistoryLastTime(long sn) {
        return pref.getInt("last_" + sn, 0);
    }

    public void saveHistoryToJSON(long sn, List<CommHistory> list) {
        pref.edit().putString("his_" + sn, JSON.toJSONString(list)).commit();
    }

    public void saveLastTimeToJSON(long sn, int time) {
        pref.edit().putInt("last_" + sn, time).commit();
    }
}
