/*
 * Tests a gas detector's pages: the state texts, pausing and resuming its alarm, clearing an SOS
 * alarm, the history curve and the history tab. Before each test the control-page intent and
 * handle are found, but the SensorTab host is built only when a test calls host, so a test can
 * change the device's node or state first. alarm changes the state and reports it through
 * StandInState.changed. One test calls SensorHistoryActivity.combineHistoryList directly with
 * small hand-built records.
 */
package com.galmevo.rf.sc;

import static com.galmevo.rf.RfPages.idle;
import static com.galmevo.rf.RfPages.idleFor;
import static com.galmevo.rf.RfPages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.StandInState;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A detector's page: state circle, battery, pausing and clearing its alarm, its history curve and tab. */
@RunWith(RobolectricTestRunner.class)
public class DetectorTest {
    /**
     * Kept so host can build the page after a test has edited StandInState.
     */
    private Intent open;
    private int handle;

    @Before
    public void find() {
        open = RfPages.controlPage("Kitchen gas detector");
        assertEquals(SensorTab.class.getName(), open.getComponent().getClassName());
        handle = open.getIntExtra("handle", 0);
    }

    private SensorTab host() {
        // Each call builds and sets up a new SensorTab; tests call it once and keep the result.
        return Robolectric.buildActivity(SensorTab.class, open).setup().get();
    }

    private static SensorControlActivity control(SensorTab host) {
        return (SensorControlActivity) host.getLocalActivityManager().getCurrentActivity();
    }

    /** The detector starts (or stops) alarming and reports it. */
    private void alarm(boolean on) {
        StandInState.state(handle).getJSONObject("stat").put("is_alarm", on);
        // The put alone is not reported; changed sends it on to the page, and idle lets the page
        // redraw.
        StandInState.changed(handle);
        idle();
    }

    @Test
    public void alarmIsPausedFromTheWheelAndResumed() {
        SensorControlActivity page = control(host());
        idle();
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Monitoring", "No gas")));
        // The check button is hidden while nothing alarms; alarm(true) makes it usable.
        assertEquals(View.GONE, page.findViewById(R.id.btn_check).getVisibility());

        alarm(true);
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(Arrays.asList("Alarm", "Detected gas")));
        page.findViewById(R.id.btn_check).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // The check button opens a wheel dialog offering "15 minutes without alarm"; its positive
        // button sets is_pause_alarm at once.
        assertTrue(texts(wheel.getWindow().getDecorView()).contains("15 minutes without alarm"));
        wheel.findViewById(R.id.btn_dialog_positive).performClick();
        JSONObject stat = StandInState.state(handle).getJSONObject("stat");
        assertTrue(stat.getBooleanValue("is_pause_alarm"));
        idleFor(2000);
        // After 2000 ms of idling the page shows "14:58" as the alarm time.
        assertEquals("14:58", ((android.widget.TextView) page.findViewById(R.id.txtv_ws_alarm_time)).getText().toString());

        idleFor(10000);
        // After a further 10000 ms the same button resumes the alarm: is_pause_alarm goes false
        // and a toast says so.
        page.findViewById(R.id.btn_check).performClick();
        assertFalse(StandInState.state(handle).getJSONObject("stat").getBooleanValue("is_pause_alarm"));
        assertEquals("The alarm is on again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anSosAlarmIsCleared() {
        // Both edits come before host, so the page reads dev_type 21 and the alarm as it is
        // created and shows "SOS".
        StandInState.node(handle).getJSONObject("rfdev").put("dev_type", 21);
        StandInState.state(handle).getJSONObject("stat").put("is_alarm", true);
        SensorControlActivity page = control(host());
        idle();
        assertTrue(texts(page.getWindow().getDecorView()).contains("SOS"));
        page.findViewById(R.id.btn_check).performClick();
        // For this type the check button clears is_alarm itself, and the state text goes back to
        // "Normal".
        assertFalse(StandInState.state(handle).getJSONObject("stat").getBooleanValue("is_alarm"));
        assertTrue(texts(page.getWindow().getDecorView()).contains("Normal"));
    }

    @Test
    public void curveAndHistoryTabShowTheRecordsByDay() {
        SensorTab host = host();
        idle();
        List<String> actions = Arrays.asList("Normal", "Alarm", "Battery normal", "Battery low");
        // A copy is taken because retainAll changes its list; it keeps the curve's own order, so
        // the equality also checks order.
        List<String> curve = new ArrayList<>(texts(control(host).findViewById(R.id.cs_ws_his)));
        curve.retainAll(actions);
        assertEquals(actions, curve);
        assertEquals(View.INVISIBLE, control(host).findViewById(R.id.imgv_ws_power).getVisibility());

        host.setCurrentTab(1);
        idle();
        SensorHistoryActivity history = (SensorHistoryActivity) host.getLocalActivityManager().getCurrentActivity();
        // The four curve texts double as the history rows, newest first, one for each stored
        // record.
        assertEquals(RfPages.byDay(handle, actions), RfPages.historyRows(history.findViewById(R.id.hr_list)));

        // down to the oldest day, back to the top, and down again: the head shows that day each time
        ExpandableListView list = history.findViewById(R.id.hr_list);
        TextView head = history.findViewById(R.id.hr_headtv_day);
        RfPages.scrollTo(list, list.getCount() - 1);
        history.findViewById(R.id.iv_to_top).performClick();
        RfPages.scrollTo(list, list.getCount() - 1);
        // Here the head shows the oldest day in "dd" form only.
        assertEquals(RfPages.oldestDay(handle, "dd"), head.getText().toString());
    }

    @Test
    public void aNewerDetectorsHistoryComesThroughTheHistoryAgent() {
        // With this flag set before the page opens, the history reaches the page through
        // HistoryRecordAgent, which must hold four records for the handle.
        StandInState.node(handle).getJSONObject("rfdev").put("is_support_macbee_v20", true);
        SensorTab host = host();
        idle();
        assertEquals(4, HistoryRecordAgent.getInstance().getAllHistories(handle).size());
        List<String> curve = new ArrayList<>(texts(control(host).findViewById(R.id.cs_ws_his)));
        curve.retainAll(Arrays.asList("Normal", "Alarm", "Battery normal", "Battery low"));
        assertEquals(Arrays.asList("Normal", "Alarm", "Battery normal", "Battery low"), curve);
    }

    @Test
    public void combiningKeepsEachRecordOnceNewestFirst() {
        // target already holds 300 and 100; the source repeats 300 with the same type and value
        // and adds 200 and 50. The merge keeps 300 once and sorts descending: 300, 200, 100, 50.
        List<CommHistory> target = new ArrayList<>(Arrays.asList(his(300, 0, 1), his(100, 0, 0)));
        SensorHistoryActivity.combineHistoryList(Arrays.asList(his(300, 0, 1), his(200, 2, 1), his(50, 1, 1)), target);
        assertEquals(Arrays.asList(300, 200, 100, 50), times(target));
        // A null source leaves target as it was, at four records.
        SensorHistoryActivity.combineHistoryList(null, target);
        assertEquals(4, target.size());
    }

    /**
     * Only time, type and value are set; the merge test reads nothing else.
     */
    private static CommHistory his(int time, int type, int value) {
        CommHistory his = new CommHistory();
        his.time_stamp = time;
        his.info_type = type;
        his.value = value;
        return his;
    }

    private static List<Integer> times(List<CommHistory> list) {
        List<Integer> out = new ArrayList<>();
        for (CommHistory his : list) {
            out.add(his.time_stamp);
        }
        return out;
    }
}
