/*
 * Drives InductionHistoryHelper and CommHistoryV2Helper against the Hall motion sensor's history
 * in StandInState. fetch() marks the page as entered, runs the main looper so the device pushes
 * its records, and has the helper take them. Each test then checks one rule: records merge without
 * duplicates, newest first, and reload the same after saving; records are grouped into days by
 * full date; the unread count resets and counts only newer records.
 */
package com.galmevo.history;

import static com.galmevo.rf.RfPages.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.common.CommHistoryV2Helper;
import com.galmevo.rf.induction.InductionHistoryHelper;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules the RF history pages rest on: merge, order, days, saving and reloading, the unread count. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int handle;

    @Before
    public void sensor() {
        // The handle is looked up before each test, and both helpers and StandInState use it.
        handle = StandInState.handleOf("Hall motion sensor");
    }

    private static List<Integer> indexes(List<RfCommHistoryItem> items) {
        List<Integer> out = new ArrayList<>();
        for (RfCommHistoryItem item : items) {
            out.add(item.index);
        }
        return out;
    }

    /** Enters the sensor's history: the device pushes its records, which the helper takes. */
    private static void fetch(InductionHistoryHelper helper) {
        helper.setLeaveHistoryPage(false);
        idle();
        helper.obtainHisFromSDK();
    }

    @Test
    public void recordsMergeOnceNewestFirstAndComeBackFromThePhone() {
        InductionHistoryHelper helper = new InductionHistoryHelper(context, handle, false);
        fetch(helper);
        // motion() adds one record to the sensor's five, which then come back as indexes 6 down to
        // 1.
        StandInState.motion(handle);
        helper.startQueryHistory();
        idle();
        helper.obtainHisFromSDK();
        // obtainHisFromSDK is called twice on purpose, and each index still appears once, so
        // taking the same records again does not duplicate them.
        helper.obtainHisFromSDK();
        assertEquals(java.util.Arrays.asList(6, 5, 4, 3, 2, 1), indexes(helper.getAllHistories()));

        helper.setLeaveHistoryPage(true);
        // Saving after marking the page as left lets a new helper for the same handle load the
        // same records in the same order.
        helper.saveAllHistories();
        assertEquals(indexes(helper.getAllHistories()),
                indexes(new InductionHistoryHelper(context, handle, false).getAllHistories()));
    }

    @Test
    public void daysAreGroupedByDateNotByDayOfMonth() {
        JSONArray records = StandInState.node(handle).getJSONArray("history");
        // Each pair is a month offset from January and a day of the month: January 4, January 5
        // twice, February 5 and February 6.
        int[][] dates = {{0, 4}, {0, 5}, {0, 5}, {1, 5}, {1, 6}};
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < dates.length; i++) {
            // Hours 10 + i keep the records of a single day distinct and ordered. Timestamps are
            // stored as whole seconds.
            day.set(2026, Calendar.JANUARY + dates[i][0], dates[i][1], 10 + i, 0, 0);
            ((JSONObject) records.get(i)).put("timestamp", (int) (day.getTimeInMillis() / 1000));
        }
        InductionHistoryHelper helper = new InductionHistoryHelper(context, handle, false);
        fetch(helper);
        helper.filterAllHistory2UiData();
        List<Integer> sizes = new ArrayList<>();
        for (List<CommHistoryUiItem> items : helper.getChildData()) {
            sizes.add(items.size());
        }
        // Newest first, the groups are February 6 (1), February 5 (1), January 5 (2) and January 4
        // (1). January 5 and February 5 share a day of the month but stay separate.
        assertEquals(java.util.Arrays.asList(1, 1, 2, 1), sizes);
    }

    @Test
    public void unreadCountCountsTheRecordsSinceTheLastReadOne() {
        CommHistoryV2Helper helper;
        try {
            // The constructor declares InvalidObjectException, which is rethrown as an
            // AssertionError so the test fails on it.
            helper = new CommHistoryV2Helper(context, handle, false);
        } catch (java.io.InvalidObjectException e) {
            throw new AssertionError(e);
        }
        helper.gotoHistoryPage(true);
        idle();
        helper.obtainHisFromSDK();
        // After the first fetch, all five of the sensor's records count as unread.
        assertEquals(5, helper.getRemainCount());
        helper.clearRemainCount();
        assertEquals(0, helper.getRemainCount());
        // Clearing the count sends exactly one broadcast.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

        StandInState.motion(handle);
        helper.queryNewestHistoryItem();
        idle();
        helper.obtainHisFromSDK();
        // After the count is cleared, only the one record added afterwards counts as unread.
        assertEquals(1, helper.getRemainCount());
    }
}
