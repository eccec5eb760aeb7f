/*
 * Drives the motion sensor's pages under Robolectric: each test opens the page the device list
 * would start, builds the tab host from that intent and reaches the control or history page
 * through the host's LocalActivityManager. open sets the handle field that recorded and the
 * StandInState lookups read, so open has to run before them in each test. Assertions compare what
 * the views show (the count text, the switch, backgrounds, timeline cells, history rows) with the
 * records and state StandInState holds for that handle. The main looper is advanced with idle or
 * idleFor so that posted and delayed work has run before anything is checked.
 */
package com.galmevo.rf.induction;

import static com.galmevo.rf.RfPages.idle;
import static com.galmevo.rf.RfPages.idleFor;
import static com.galmevo.rf.RfPages.texts;
import static com.galmevo.rf.RfPages.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.StandInState;
import com.ixnezo.clib.Timer;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The motion sensor's page: count, guard switch, battery, motions, timeline and history tab. */
@RunWith(RobolectricTestRunner.class)
public class MotionSensorTest {
    /**
     * Taken from the control-page intent's "handle" extra in open; it refers to whichever device
     * was opened last.
     */
    private int handle;

    private ActivityController<InductionTabActivity> open(String name) {
        Intent page = RfPages.controlPage(name);
        // Checking the routed class first makes a wrong device type fail here, not as a
        // ClassCastException in control.
        assertEquals(InductionTabActivity.class.getName(), page.getComponent().getClassName());
        handle = page.getIntExtra("handle", 0);
        // setup() runs the host through create, start and resume; the idle after it drains the
        // work those steps posted to the main looper.
        ActivityController<InductionTabActivity> host = Robolectric.buildActivity(InductionTabActivity.class, page).setup();
        idle();
        return host;
    }

    private static InductionControl1Activity control(InductionTabActivity host) {
        // The tab host embeds its pages as child activities; straight after open the current one
        // is the first tab, and the cast fails if another tab is current.
        return (InductionControl1Activity) host.getLocalActivityManager().getCurrentActivity();
    }

    /** The times the timeline shows (its "HH:mm" cells, without the day cells). */
    private static List<String> timeline(InductionControl1Activity page) {
        List<String> times = new ArrayList<>();
        // texts yields only visible, non-empty texts in view order. The whole string must match,
        // so "09:05" is kept while "9:05" or "09:05 PM" is dropped.
        for (String text : texts(page.findViewById(R.id.horList))) {
            if (text.matches("\\d\\d:\\d\\d")) {
                times.add(text);
            }
        }
        return times;
    }

    /** The records the stand-in sensor holds, of one type or all (-1), as "HH:mm" newest first. */
    private List<String> recorded(int type) {
        List<String> times = new ArrayList<>();
        // The loop walks the history array from its last entry to its first, giving newest first
        // when records are stored oldest first, the same order RfPages.byDay assumes.
        List<Object> records = StandInState.node(handle).getJSONArray("history");
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject record = (JSONObject) records.get(i);
            // With types [0, 1, 0] at indexes 0 to 2 and type 0, this keeps index 2 then index 0;
            // a negative type keeps all three.
            if (type < 0 || record.getIntValue("type") == type) {
                times.add(Timer.getTime(record.getIntValue("timestamp"), "HH:mm"));
            }
        }
        return times;
    }

    @Test
    public void controlShowsCountGuardAndBatteryAndTheSwitchDisarmsAndArms() {
        InductionControl1Activity page = control(open("Hall motion sensor").get());
        assertEquals("12", ((TextView) page.findViewById(R.id.txt_count)).getText().toString());
        AnimSwitchView guard = (AnimSwitchView) page.findViewById(R.id.induction_switch);
        assertTrue(guard.isOn());
        assertEquals("Full", page.findViewById(R.id.img_battery).getContentDescription());

        // is_guard is already false before any idling, but the switch only reads off after
        // idleFor(3500), so the view is checked after the page's delayed refresh, not straight
        // after the click.
        guard.performClick();
        assertFalse(StandInState.state(handle).getBooleanValue("is_guard"));
        idleFor(3500);
        assertFalse(guard.isOn());
        // After toggling, the timeline must still list every record, whatever its type, newest
        // first.
        assertEquals(recorded(-1), timeline(page));
        guard.performClick();
        assertTrue(StandInState.state(handle).getBooleanValue("is_guard"));
    }

    @Test
    public void theGroupPageArmsAndDisarmsEverySensorOfTheGroup() {
        // The setup mirrors RfPages.controlPage, but goes through gotoGroupControlPage with the
        // group extras; the assertion requires it to return true.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DevInfo hall = StandInState.device("Hall motion sensor");
        int garage = StandInState.handleOf("Garage motion sensor");
        Bundle extras = new Bundle();
        extras.putInt("handle", hall.handle);
        // "handle" names only the hall sensor, while group_handles carries both; the later asserts
        // check that arming reaches the garage one as well.
        extras.putIntArray("group_handles", new int[] {hall.handle, garage});
        extras.putString("group_title", "Motion sensors");
        assertTrue(ShareData.getDevTypeCallback().getDevTypeClass(hall).gotoGroupControlPage(splash, hall, extras));
        // RfPages.next pops the intent the splash activity started, so the group page is built
        // from exactly what gotoGroupControlPage sent.
        InductionControlActivity page = Robolectric.buildActivity(InductionControlActivity.class,
                RfPages.next(splash)).setup().get();
        idle();
        assertEquals("Motion sensors", page.getTitle().toString());

        page.findViewById(R.id.induction_switch).performClick();
        assertFalse(StandInState.state(hall.handle).getBooleanValue("is_guard"));
        // The 600 ms idle runs between the two clicks; after the second click both handles must
        // report is_guard true.
        idleFor(600);
        page.findViewById(R.id.induction_switch).performClick();
        assertTrue(StandInState.state(hall.handle).getBooleanValue("is_guard"));
        assertTrue(StandInState.state(garage).getBooleanValue("is_guard"));
    }

    @Test
    public void aMotionFlashesTheBackgroundAndJoinsTheTimeline() {
        InductionControl1Activity page = control(open("Hall motion sensor").get());
        assertEquals(recorded(-1), timeline(page));
        View mid = page.findViewById(R.id.lin_mid);

        StandInState.motion(handle);
        idle();
        // The background is identified by the resource it was inflated from, read through the
        // drawable's shadow.
        assertEquals(R.drawable.induction_mid_bg2, shadowOf(mid.getBackground()).getCreatedFromResId());
        idleFor(1000);
        assertEquals(R.drawable.induction_mid_bg, shadowOf(mid.getBackground()).getCreatedFromResId());
        // The count text goes from the "12" seen in the first test to "13" after one motion.
        assertEquals("13", ((TextView) page.findViewById(R.id.txt_count)).getText().toString());
        idleFor(3000);
        // After 3000 ms more the timeline holds six cells and still equals every stored record,
        // the new motion included.
        assertEquals(6, timeline(page).size());
        assertEquals(recorded(-1), timeline(page));
    }

    @Test
    public void historyTabListsTheRecordsByDayAndFiltersThem() {
        InductionTabActivity host = open("Hall motion sensor").get();
        // Tab 1 is the history page; idling lets it load its rows before the child activity is
        // read.
        host.setCurrentTab(1);
        idle();
        InductionHistoryActivity history = (InductionHistoryActivity) host.getLocalActivityManager().getCurrentActivity();
        // byDay reads rows.get(size - 1 - i) for each stored record, so this list must have one
        // entry per record, given newest first; here four motions then the armed record.
        List<String> expected = RfPages.byDay(handle, Arrays.asList("Motion sensor: Motion detected",
                "Motion sensor: Motion detected", "Motion sensor: Motion detected", "Motion sensor: Motion detected",
                "Motion sensor: Armed"));
        assertEquals(expected, RfPages.historyRows(history.findViewById(R.id.his_list)));

        history.findViewById(R.id.his_head_filter_rl).performClick();
        // The filter opens a PopupWindow, taken as the newest one the application shadow saw.
        PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        withText(filters.getContentView(), "Low battery").performClick();
        assertEquals("Low battery", ((TextView) history.findViewById(R.id.his_head_filter_desc)).getText().toString());
        // With "Low battery" chosen the adapter has no groups, so historyRows is empty and the
        // no-content view shows; choosing "Motion sensor" brings back exactly the unfiltered rows.
        assertTrue(RfPages.historyRows(history.findViewById(R.id.his_list)).isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.his_no_content_ll).getVisibility());
        history.findViewById(R.id.his_head_filter_rl).performClick();
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Motion sensor")
                .performClick();
        assertEquals(expected, RfPages.historyRows(history.findViewById(R.id.his_list)));

        // down to the oldest day, back to the top, and down again: the head shows that day each time
        ExpandableListView list = history.findViewById(R.id.his_list);
        TextView head = history.findViewById(R.id.his_head_date_month_day);
        // scrollTo calls the list's scroll listener directly with this flat position on top and
        // then the idle state, so no layout pass is needed for the head to update.
        RfPages.scrollTo(list, list.getCount() - 1);
        history.findViewById(R.id.his_to_top).performClick();
        RfPages.scrollTo(list, list.getCount() - 1);
        assertEquals(RfPages.oldestDay(handle, "dd/MM"), head.getText().toString());
        // get(0) takes the first broadcast sent during the test, which must be the one that clears
        // the read count for this handle.
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.galmevo.common.CLEAR_READ_COUNT", read.getAction());
        assertEquals(handle, read.getIntExtra("handle", 0));
    }

    @Test
    public void anOlderSensorKeepsItsMotionsOnThePhoneAndAsksOnlyForNewerOnes() {
        ActivityController<InductionTabActivity> host = open("Garage motion sensor");
        InductionControl1Activity page = control(host.get());
        idleFor(3500);
        // After idling, the older sensor's timeline holds only its type 0 records.
        assertEquals(recorded(0), timeline(page));
        host.pause().stop().destroy();
        long sn = StandInState.device("Garage motion sensor").sn;
        List<Object> records = StandInState.node(handle).getJSONArray("history");
        // The phone-side store, read by the device's sn, must hold the timestamp of the last
        // stored record once the host is destroyed.
        assertEquals(((JSONObject) records.get(records.size() - 1)).getIntValue("timestamp"),
                new DoorHistoryLocalUtil(page).getDoorLastTime(sn));

        // One new motion, then the page is reopened: the state's "his" array holds a single entry,
        // and the timeline grows to three cells that still equal the type 0 records.
        StandInState.motion(handle);
        page = control(open("Garage motion sensor").get());
        idleFor(3500);
        assertEquals(1, StandInState.state(handle).getJSONArray("his").size());
        assertEquals(3, timeline(page).size());
        assertEquals(recorded(0), timeline(page));
    }
}
