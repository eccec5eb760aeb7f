/*
 * Drives the gateway's and the CH2O sensor's smart-settings pages under Robolectric, opening each
 * page with the handle that StandInState gives for the device name and then checking both the rows
 * drawn and the JSON state StandInState holds for that device. The helpers turn the settings list
 * into short strings, find a row by its title, tap the row or its switch, and press dialog
 * buttons. After a command, settle() runs the main looper for two seconds so the device event and
 * the refresh land before any check. The @After hook calls LinkageTestSupport.resetSingletons
 * after every test, because one test logs in and the others expect no login.
 */
package com.galmevo.airplug.smartsettings;

import static com.ixnezo.clib.StandInState.handleOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageTestSupport;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.galmevo.rf.RFGWNetworkSettingsActivity;
import com.galmevo.rf.RFGWOutsideSettingActivity;
import com.ixnezo.clib.StandInState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gateway's and the CH2O sensor's smart settings, against the stand-in home. */
@RunWith(RobolectricTestRunner.class)
public class SmartSettingsTest {
    /**
     * Device names as StandInState knows them; handleOf turns each into the handle that the pages
     * take as their "handle" extra.
     */
    private static final String GW = "RF Gateway";
    private static final String CH2O = "Study CH2O sensor";

    /**
     * setup() takes the activity through create, start and resume before the looper is drained, so
     * the page has built its rows when it is returned.
     */
    private static <T extends Activity> T open(Class<T> page, String device) {
        Intent intent = new Intent(CLibApplication.getAppContext(), page).putExtra("handle", handleOf(device));
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        // Work the page posts while it starts only runs once the paused main looper is idled, so
        // reading views before this would miss the first draw.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The gateway's "state" object, which the tests both read after commands and edit before
     * opening a page.
     */
    private static JSONObject gwState() {
        return StandInState.state(handleOf(GW));
    }

    /** Waits for the device's event and the paced refresh after a command. */
    private static void settle() {
        // idleFor moves the looper clock forward and runs every task that falls due within those
        // two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static ViewGroup items(Activity page) {
        return (ViewGroup) page.findViewById(R.id.lay_smart_settings_items);
    }

    private static String text(View item, int id) {
        TextView view = (TextView) item.findViewById(id);
        // A hidden TextView counts as empty text, so rows() leaves out hidden parts and row()
        // cannot find a row whose title is hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** "[group]" for a group title; the row's title, its value, "on"/"off" of its switch, "*" when ticked. */
    private static List<String> rows(Activity page) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items(page).getChildCount(); i++) {
            View item = items(page).getChildAt(i);
            // A group title is printed only when the head layout is visible and its text is
            // non-empty, so it comes out once, before the first row of its group, as in "[Device
            // control]" before "LED control".
            if (item.findViewById(R.id.lay_smart_head).getVisibility() == View.VISIBLE && !text(item, R.id.txt_smart_head).isEmpty()) {
                rows.add("[" + text(item, R.id.txt_smart_head) + "]");
            }
            CompoundButton onOff = (CompoundButton) item.findViewById(R.id.switch_smart);
            String row = text(item, R.id.txt_smart_title) + " " + text(item, R.id.txt_smart_value)
                    + (onOff.getVisibility() == View.VISIBLE ? (onOff.isChecked() ? " on" : " off") : "")
                    + (item.findViewById(R.id.img_smart_icon).getVisibility() == View.VISIBLE ? " *" : "");
            // Collapsing the spaces removes gaps left by empty parts: title "Linked alarm", value
            // "" and switch " off" give "Linked alarm  off", which becomes "Linked alarm off".
            rows.add(row.trim().replaceAll(" +", " "));
        }
        return rows;
    }

    /**
     * Returns the first item whose visible title matches exactly, and fails with the missing title
     * as the message.
     */
    private static View row(Activity page, String title) {
        for (int i = 0; i < items(page).getChildCount(); i++) {
            View item = items(page).getChildAt(i);
            if (text(item, R.id.txt_smart_title).equals(title)) {
                return item;
            }
        }
        throw new AssertionError(title);
    }

    private static void tap(Activity page, String title) {
        // Unlike flip(), a tap does not settle, so callers can inspect the dialog or toast it
        // opens first and then settle themselves.
        row(page, title).findViewById(R.id.lay_smart_row).performClick();
    }

    private static void flip(Activity page, String title) {
        row(page, title).findViewById(R.id.switch_smart).performClick();
        settle();
    }

    private static Dialog dialog() {
        // Always the dialog shown most recently, so each helper acts on whatever the last tap
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        dialog().findViewById(R.id.btn_dialog_positive).performClick();
        settle();
    }

    /**
     * Does not settle, so a test can check the refusal toast and whether the dialog stayed open
     * before any command goes out.
     */
    private static void channel(String entry) {
        ((EditText) dialog().findViewById(R.id.edit_dialog_input)).setText(entry);
        dialog().findViewById(R.id.btn_dialog_positive).performClick();
    }

    @Test
    public void gatewaySwitchesCompatChannelDeleteAllAndPages() {
        GatewaySmartSettingsActivity page = open(GatewaySmartSettingsActivity.class, GW);
        // The gateway's full list with no linkage login, so there is no "Smart defence" row.
        assertEquals(Arrays.asList("[Defence and alarm]", "Push alarms", "Linked alarm off",
                "[Device control]", "LED control", "Wi-Fi management", "Wi-Fi hotspot on", "Compatibility mode",
                "RF channel", "Delete all accessories", "[Network]", "WAN settings", "LAN (DHCP) settings",
                "[Maintenance]", "Reboot"), rows(page));

        View linked = row(page, "Linked alarm");
        flip(page, "Linked alarm");
        // After a flip the list is rebuilt with new item views, so a View taken earlier is stale
        // and row() has to be called again.
        assertNotSame(linked, row(page, "Linked alarm"));
        flip(page, "Wi-Fi hotspot");
        // The linked-alarm switch lands in union_alarm_onoff, and the hotspot switch in
        // com_udp_info.ap_config.enable, which is 0 after switching it off.
        assertTrue(gwState().getBooleanValue("union_alarm_onoff"));
        assertEquals(0, StandInState.node(handleOf(GW)).getJSONObject("com_udp_info").getJSONObject("ap_config")
                .getIntValue("enable"));
        assertTrue(rows(page).containsAll(Arrays.asList("Linked alarm on", "Wi-Fi hotspot off")));

        tap(page, "Compatibility mode");
        dialog().findViewById(R.id.txtv_alert_mode_2).performClick();
        // The toast for the chosen mode appears as soon as it is picked, before settle() lets the
        // command reach the device.
        assertEquals("Level 2", ShadowToast.getTextOfLatestToast());
        settle();
        tap(page, "RF channel");
        channel("110");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // The gateway stores the mode as commpat and the RF channel as channel.
        assertEquals(2, gwState().getIntValue("commpat"));
        assertEquals(110, gwState().getIntValue("channel"));

        tap(page, "Delete all accessories");
        // The confirmation dialog is titled with the gateway's serial number.
        assertEquals("SN: 8201300001", ((TextView) dialog().findViewById(R.id.txt_dialog_title)).getText().toString());
        ok();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // After "Delete all accessories", one entry is left in the gateway node's objs array.
        assertEquals(1, StandInState.node(handleOf(GW)).getJSONArray("objs").size());

        tap(page, "Push alarms");
        assertEquals("Push alarms", ((TextView) dialog().findViewById(R.id.txt_dialog_title)).getText().toString());
        tap(page, "WAN settings");
        // getNextStartedActivity takes started intents off in order, so each tap's intent is
        // checked before the next tap.
        Intent wan = shadowOf(page).getNextStartedActivity();
        assertEquals(RFGWNetworkSettingsActivity.class.getName(), wan.getComponent().getClassName());
        // The same network page opens with ActivityShowType 1 for WAN and 3 for LAN.
        assertEquals(1, wan.getIntExtra("ActivityShowType", 0));
        tap(page, "LAN (DHCP) settings");
        assertEquals(3, shadowOf(page).getNextStartedActivity().getIntExtra("ActivityShowType", 0));
        tap(page, "Wi-Fi hotspot");
        Intent hotspot = shadowOf(page).getNextStartedActivity();
        assertEquals(RFGWHotPotsSettingActivity.class.getName(), hotspot.getComponent().getClassName());
        // The hotspot page built from this intent shows the gateway's name as its title, which
        // shows that the handle is carried across.
        assertEquals(GW, Robolectric.buildActivity(RFGWHotPotsSettingActivity.class, hotspot).setup().get()
                .getTitle().toString());
    }

    @After
    public void noLinkageLeft() throws Exception {
        LinkageTestSupport.resetSingletons();
    }

    /** Without a linkage login (the other tests) the gateway offers no smart defence. */
    @Test
    public void smartDefenceIsOfferedToTheHomesSuperUserAndSwitchesTheGateway() {
        LinkageTestSupport.login("ann");
        GatewaySmartSettingsActivity page = open(GatewaySmartSettingsActivity.class, GW);
        // With a login, "Smart defence" is the first row of the defence group, ahead of "Push
        // alarms".
        assertEquals(Arrays.asList("[Defence and alarm]", "Smart defence off", "Push alarms"), rows(page).subList(0, 3));
        flip(page, "Smart defence");
        // The switch is stored in the gateway node's com_udp_info.lum_info.enable.
        assertTrue(StandInState.node(handleOf(GW)).getJSONObject("com_udp_info").getJSONObject("lum_info")
                .getBooleanValue("enable"));
        assertEquals("Smart defence on", rows(page).get(1));
    }

    @Test
    public void channelEntryIsRefusedEmptyOrOutOfRangeAndTheDialogStays() {
        GatewaySmartSettingsActivity page = open(GatewaySmartSettingsActivity.class, GW);
        tap(page, "RF channel");
        // The entries are empty, below the range, above the range, and larger than
        // Integer.MAX_VALUE (2147483647). The last one still gets the range toast and not a
        // failure.
        for (String entry : new String[] {"", "0", "128", "99999999999"}) {
            channel(entry);
            assertEquals(entry.isEmpty() ? "Enter a channel" : "Channels 1 to 127 are supported",
                    ShadowToast.getTextOfLatestToast());
            // After each refusal the dialog stays open, so the next entry is typed into that same
            // dialog.
            assertTrue(dialog().isShowing());
        }
        // 127, the top of the range, is accepted and closes the dialog. settle() follows because
        // channel() does not settle.
        channel("127");
        assertFalse(dialog().isShowing());
        settle();
        assertEquals(127, gwState().getIntValue("channel"));
    }

    @Test
    public void gatewayRowsFollowWhatItSupportsWithEachGroupTitledOnItsFirstRow() {
        // udp is the node's own com_udp_info object, so edits made to it later in this test reach
        // the next page that is opened.
        JSONObject udp = StandInState.node(handleOf(GW)).getJSONObject("com_udp_info");
        StandInState.node(handleOf(GW)).getJSONObject("stat_info").put("softVersion", "1.0.27");
        gwState().put("union_alarm_valid", false);
        gwState().put("support_hpinfo", false);
        udp.put("is_support_dev_wifi_state", false);
        udp.put("is_support_wan_config", false);
        // With this extra WAN config entry and WAN support turned back on, "WAN settings" opens
        // RFGWOutsideSettingActivity instead of the RFGWNetworkSettingsActivity seen in the first
        // test.
        udp.getJSONObject("wan_config").getJSONArray("config").add(new JSONObject());
        GatewaySmartSettingsActivity page = open(GatewaySmartSettingsActivity.class, GW);
        assertEquals(Arrays.asList("[Device control]", "Wi-Fi hotspot on",
                "RF channel", "Delete all accessories", "[Network]", "LAN (DHCP) settings", "[Maintenance]", "Reboot"),
                rows(page));

        udp.put("is_support_wan_config", true);
        page = open(GatewaySmartSettingsActivity.class, GW);
        tap(page, "WAN settings");
        assertEquals(RFGWOutsideSettingActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // a gateway that has not told its network abilities yet: the page is built without them
        StandInState.node(handleOf(GW)).remove("com_udp_info");
        // Each group title still sits on the first row left in its group, for example "[Device
        // control]" before "RF channel".
        assertEquals(Arrays.asList("[Device control]", "RF channel", "Delete all accessories", "[Maintenance]", "Reboot"),
                rows(open(GatewaySmartSettingsActivity.class, GW)));
    }

    /**
     * Reaches the NumberPickers as the children of the second child of the dialog content's first
     * child, and sets them in order. Each value must match a displayed value exactly, trailing
     * space included, as in "30 d ". OK is then pressed and the state settles.
     */
    private static void wheels(String... values) {
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog().findViewById(R.id.lay_dialog_content))
                .getChildAt(0)).getChildAt(1);
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = (NumberPicker) wheels.getChildAt(i);
            wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(values[i]));
        }
        ok();
    }

    @Test
    public void ch2oStandardsCustomThresholdAndAlarmInterval() {
        JSONObject state = StandInState.state(handleOf(CH2O));
        Ch2oSmartSettingActivity page = open(Ch2oSmartSettingActivity.class, CH2O);
        // At first the China standard is ticked, and the custom threshold shows the China value.
        assertEquals(Arrays.asList("China standard 0.08mg/m³ *", "EU standard 0.05mg/m³", "Custom 0.08mg/m³",
                "Alarm interval 1 d 1 hour", "Device info"), rows(page));

        tap(page, "EU standard");
        settle();
        assertEquals(1, state.getIntValue("std"));
        // The threshold is stored in thousandths of mg/m³: 50 is shown as 0.05 and 120 as 0.12.
        // std is 0 for China, 1 for EU and 2 for custom.
        assertEquals(50, state.getIntValue("thr_ch2o"));
        assertEquals("EU standard 0.05mg/m³ *", rows(page).get(1));

        tap(page, "Custom");
        wheels("0.12");
        assertEquals(2, state.getIntValue("std"));
        assertEquals(120, state.getIntValue("thr_ch2o"));
        assertEquals(Arrays.asList("China standard 0.08mg/m³", "EU standard 0.05mg/m³", "Custom 0.12mg/m³ *"),
                rows(page).subList(0, 3));

        // 30 days and 5 hours (43500 minutes) go out as the library's unsigned 16-bit minutes
        tap(page, "Alarm interval");
        wheels("30 d ", "5 hours");
        // 43500 fits in the 16-bit unsigned range, whose top is 65535.
        assertEquals(30 * 1440 + 5 * 60, state.getIntValue("period"));
        assertEquals("Alarm interval 30 d 5 hours", rows(page).get(3));
        tap(page, "Alarm interval");
        wheels("0 d ", "1 hour");
        // 0 days and 1 hour are stored as 60 minutes.
        assertEquals(60, state.getIntValue("period"));
    }

    @Test
    public void ch2oRefusedCommandToastsAndRedrawsFromTheDeviceAndNoValidStateCloses() {
        Ch2oSmartSettingActivity page = open(Ch2oSmartSettingActivity.class, CH2O);
        // With the node's status set to 3, the EU command is refused: a "Failed" toast shows, std
        // stays 0 and the list is redrawn with China still ticked.
        StandInState.node(handleOf(CH2O)).put("status", 3);
        tap(page, "EU standard");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInState.state(handleOf(CH2O)).getIntValue("std"));
        assertEquals(Arrays.asList("China standard 0.08mg/m³ *", "EU standard 0.05mg/m³"), rows(page).subList(0, 2));

        StandInState.state(handleOf(CH2O)).put("valid", false);
        // When the state is not valid, a newly opened page finishes right away and shows the
        // offline toast.
        assertTrue(open(Ch2oSmartSettingActivity.class, CH2O).isFinishing());
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
    }
}
