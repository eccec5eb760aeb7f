/*
 * Builds the history tab's day groups from a detector's records. getGroupData runs build, which
 * takes the records from records() and fills groups and children together. records() picks its
 * source by device: the history agent's list for the new kinds, or the device's valid records
 * merged with those saved on the phone. CallbackHandler starts a query or refreshes the list on
 * events for this page's handle.
 */
package com.galmevo.rf.sc;

import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryActivity;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.history.HistoryRecordAgent;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A detector's history tab: its records by day, newest first. A detector of the new kinds has its
 * history in the history agent; an old one gives its latest records, merged here with those the
 * phone kept.
 */
public class SensorHistoryActivity extends CommHistoryActivity {
    /** Titles and colours of the records: [info_type][value] (0 alarm, 1 battery, 2 pause). */
    private static final int[][] TITLES = {
            {R.string.slave_rf_alarminfo_realarm, R.string.slave_rf_alarminfo_alarm},
            {R.string.slave_rf_alarminfo_rebattery, R.string.slave_rf_alarminfo_battery_low},
            {R.string.slave_rf_alarminfo_restart, R.string.slave_rf_alarminfo_pause}};
    /**
     * Indexed like TITLES; build clamps both indexes to the table's size.
     */
    private static final int[][] COLORS = {
            {R.color.rf_alarm_realarm, R.color.rf_alarm_alarm},
            {R.color.rf_alarm_rebattery, R.color.rf_alarm_battery_low},
            {R.color.rf_alarm_restart, R.color.rf_alarm_pause}};

    /**
     * groups holds each day's first time stamp, and children at the same index holds that day's
     * items.
     */
    private final List<Integer> groups = new ArrayList<>();
    private final List<List<CommHistoryUiItem>> children = new ArrayList<>();

    /**
     * Adds to target (newest first) the records of local it does not have, keeping it newest
     * first; local may be null.
     */
    public static void combineHistoryList(List<CommHistory> local, List<CommHistory> target) {
        // Nulls and records that target already contains, by equals, are skipped; target is
        // changed in place and sorted again after the adds.
        if (local != null) {
            for (CommHistory his : local) {
                if (his != null && !target.contains(his)) {
                    target.add(his);
                }
            }
        }
        Collections.sort(target);
    }

    /** The detector's records, newest first. */
    private List<CommHistory> records() {
        List<CommHistory> out = new ArrayList<>();
        int handle = getIntent().getIntExtra("handle", 0);
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        // With no slave, no RF part or no CommDetector, the tab shows an empty list.
        if (slave == null || slave.rfdev == null || !(slave.rfdev.dev_priv_data instanceof CommDetector)) {
            return out;
        }
        CommDetector detector = (CommDetector) slave.rfdev.dev_priv_data;
        if (slave.rfdev.is_support_macbee_v20 || (detector.stat != null && detector.stat.is_support_new_history)) {
            for (RfCommHistoryItem item : HistoryRecordAgent.getInstance().getAllHistories(handle)) {
                CommHistory his = new CommHistory();
                his.time_stamp = item.timestamp;
                // The agent's types map onto info_type: 3 to 1 (battery), 1 to 2 (pause), any
                // other to 0 (alarm).
                his.info_type = item.type == 3 ? 1 : item.type == 1 ? 2 : 0;
                his.value = item.value;
                out.add(his);
            }
        } else {
            for (int i = 0; detector.his != null && i < detector.his.length; i++) {
                CommDetectorHistory his = detector.his[i];
                // Entries of the device's array that are null or not valid are dropped before the
                // phone's saved list is merged in.
                if (his != null && his.is_valid) {
                    out.add(new CommHistory(his));
                }
            }
            combineHistoryList(new CommHistoryUtils(this).getHistoryJsonData(slave.sn), out);
        }
        Collections.sort(out);
        return out;
    }

    /** The records as the list shows them, a group per day. */
    private void build() {
        groups.clear();
        children.clear();
        List<CommHistory> records = records();
        String day = null;
        for (int i = 0; i < records.size(); i++) {
            CommHistory his = records.get(i);
            // type is clamped to 0..2 and any nonzero value counts as 1; info_type 2 with value 4
            // gives TITLES[2][1], the pause title.
            int type = Math.min(Math.max(his.info_type, 0), 2);
            int value = his.value == 0 ? 0 : 1;
            CommHistoryUiItem item = new CommHistoryUiItem();
            item.timestamp = his.time_stamp;
            item.title = getString(TITLES[type][value]);
            item.titleBgColor = getResources().getColor(COLORS[type][value]);
            // Lines are hidden only at the two ends of the whole list, not at the ends of each
            // day.
            item.topLineVisible = i == 0 ? View.INVISIBLE : View.VISIBLE;
            item.bottomLineVisible = i == records.size() - 1 ? View.INVISIBLE : View.VISIBLE;
            // Consecutive records with the same day string share a group, and negative time stamps
            // all share the day "". The first record always opens a group because day starts null.
            String itemDay = his.time_stamp < 0 ? "" : Timer.getTime(his.time_stamp, "yyyyMMdd");
            if (!itemDay.equals(day)) {
                day = itemDay;
                groups.add(his.time_stamp);
                children.add(new ArrayList<CommHistoryUiItem>());
            }
            children.get(children.size() - 1).add(item);
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int arg) {
        super.CallbackHandler(event, handle, arg);
        // Events of other devices are ignored.
        if (handle != getIntent().getIntExtra("handle", 0)) {
            return;
        }
        // This event only starts a query at the agent; 4 always refreshes, while 1286 and 1291
        // refresh only when obtainHisFromSDK returns true.
        if (event == 1285) {
            HistoryRecordAgent.getInstance().startQueryHistory(handle);
        } else if (event == 4 || ((event == 1286 || event == 1291)
                && HistoryRecordAgent.getInstance().obtainHisFromSDK(handle))) {
            refreshHistory();
        }
    }

    @Override
    protected List<Integer> getGroupData() {
        build();
        return groups;
    }

    @Override
    protected List<List<CommHistoryUiItem>> getChildData() {
        // Filled by build, which getGroupData runs, so this is stale unless getGroupData was
        // called first.
        return children;
    }
}
