/*
 * Robolectric tests of the device rows on the start screen's list, driven by library state read
 * through StandInState and CLib. Rows are found by their text and drawn fresh from the adapter.
 * They are tapped through performItemClick or long-pressed through the list's long-click listener,
 * whose dialog is then read and clicked through its shadow. The checks cover each row's icon,
 * status, colour and alarm; a switch that changes only after the main looper delivers the
 * library's event; the page and extras a tap or a long-press choice opens; and a toast for a
 * refused command.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.common.showinfo.InfoAdapter;
import com.galmevo.common.showinfo.ShowInfoActivity;
import com.galmevo.common.showinfo.info.InfoItem;
import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.homeserver.HomeServerActivity;
import com.galmevo.rf.scenecontrol.SceneTab;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start's device list: rows of the home's devices, their switches, and their pages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private SplashActivity splash;
    private ListView list;

    @Before
    public void start() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        list = (ListView) ((ViewGroup) splash.findViewById(R.id.base_content)).getChildAt(0);
    }

    /**
     * A linear search on each item's toString. An unknown name fails the test, with the name as
     * the message.
     */
    private int position(String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** The row as the list draws it now. */
    private View row(String name) {
        // A new view from the adapter rather than the one on screen, so it reflects the current
        // data but is not attached to the list.
        return list.getAdapter().getView(position(name), null, list);
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    private Intent tap(String name) {
        int at = position(name);
        list.performItemClick(row(name), at, at);
        // The started intent, or null if none. Reading it takes it off the shadow's queue, so each
        // tap's intent is seen only once.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void rowsShowTheTypesIconNameStatusAndAlarm() {
        View valve = row("Bathroom heating valve");
        assertEquals(R.drawable.dev_icon_heating, shadowOf(((ImageView) valve.findViewById(R.id.img_device_icon))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Bathroom heating valve", text(valve, R.id.txt_device_row_name).getText().toString());
        assertEquals("Manual 21.5\u2103", text(valve, R.id.txt_device_status).getText().toString());
        assertEquals("Low battery", text(valve, R.id.txt_device_alarm).getText().toString());

        View sensor = row("Bedroom 4-in-1 sensor");
        assertEquals("Humidity too high", text(sensor, R.id.txt_device_status).getText().toString());
        assertEquals(splash.getResources().getColor(R.color.red), text(sensor, R.id.txt_device_status).getCurrentTextColor());
        assertEquals("Alarm", text(sensor, R.id.txt_device_alarm).getText().toString());
        // This sensor row has no switch.
        assertEquals(View.GONE, sensor.findViewById(R.id.switch_device).getVisibility());

        View thermostat = row("Living room thermostat");
        assertEquals("Set 22\u2103  Indoor 20.5\u2103  Auto  Heat", text(thermostat, R.id.txt_device_status).getText().toString());
        assertEquals(View.GONE, text(thermostat, R.id.txt_device_alarm).getVisibility());
        assertEquals("Offline", text(row("Garage motion sensor"), R.id.txt_device_status).getText().toString());
    }

    @Test
    public void switchSendsTheCommandAndTheRowShowsTheStateAfterTheLibrarysEvent() {
        // The switch must belong to an attached row to be clicked. The list therefore scrolls to
        // the row and the looper is idled to lay it out, and getChildAt then takes the position
        // relative to the first visible one.
        list.setSelection(position("Desk 86 box"));
        shadowOf(Looper.getMainLooper()).idle();
        View box = list.getChildAt(position("Desk 86 box") - list.getFirstVisiblePosition());
        CompoundButton onOff = (CompoundButton) box.findViewById(R.id.switch_device);
        assertEquals(View.VISIBLE, onOff.getVisibility());
        assertTrue(onOff.isChecked());

        onOff.performClick();
        // Right after the click the status still reads On; the row changes only when the library's
        // event arrives through the main looper.
        assertEquals("On", text(box, R.id.txt_device_status).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();

        // The child is fetched again because the list may have bound a different view after the
        // event.
        box = list.getChildAt(position("Desk 86 box") - list.getFirstVisiblePosition());
        assertFalse(((CompoundButton) box.findViewById(R.id.switch_device)).isChecked());
        assertEquals("Off", text(box, R.id.txt_device_status).getText().toString());
    }

    @Test
    public void tapOpensTheTypesControlPageWithItsExtras() {
        Intent scene = tap("Door scene remote");
        assertEquals(SceneTab.class.getName(), scene.getComponent().getClassName());
        assertFalse(scene.getBooleanExtra("isShowHistory", true));
        // Building the page from the started intent checks that its title comes from the device
        // the intent names.
        SceneTab page = Robolectric.buildActivity(SceneTab.class, scene).setup().get();
        assertEquals("Door scene remote", page.getTitle().toString());

        Intent box = tap("Desk 86 box");
        assertEquals(JnbInterTabActivity.class.getName(), box.getComponent().getClassName());
        assertTrue(box.getBooleanExtra("rfSlave", false));
        assertEquals("Desk 86 box", Robolectric.buildActivity(JnbInterTabActivity.class, box).setup().get()
                .getTitle().toString());
    }

    @Test
    public void devicePagesShowAndSwitchTheDeviceTheGatewayAndCh2oOpenTheirSettingsAndEachDeviceItsInfo() {
        JnbInterTabActivity plug = Robolectric.buildActivity(JnbInterTabActivity.class, tap("Heater plug")).setup().get();
        View page = plug.findViewById(R.id.base_content);
        assertEquals("On", text(page, R.id.txt_device_status).getText().toString());
        CompoundButton onOff = (CompoundButton) page.findViewById(R.id.switch_device);
        onOff.performClick();
        // Idling delivers the library's event. The device's stored stat then reads off, and the
        // page's switch and status follow it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StandInState.state(StandInState.handleOf("Heater plug")).getJSONObject("stat").getBooleanValue("onoff"));
        assertFalse(onOff.isChecked());
        assertEquals("Off", text(page, R.id.txt_device_status).getText().toString());

        assertEquals(GatewaySmartSettingsActivity.class.getName(), tap("RF Gateway").getComponent().getClassName());
        Intent ch2o = tap("Study CH2O sensor");
        assertEquals(Ch2oSmartSettingActivity.class.getName(), ch2o.getComponent().getClassName());
        assertEquals(StandInState.handleOf("Study CH2O sensor"), ch2o.getIntExtra("handle", 0));

        // Each row with a device is long-pressed and its last choice picked, which is expected to
        // open the info page. Rows without a device, such as About, are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            SplashActivity.Row row = (SplashActivity.Row) list.getItemAtPosition(i);
            if (row.device == null) {
                continue;
            }
            Intent intent = pick(longPress(row.text).size() - 1);
            ShowInfoActivity info = Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
            InfoAdapter rows = (InfoAdapter) ((RecyclerView) ((ViewGroup) info.findViewById(R.id.base_content))
                    .getChildAt(0)).getAdapter();
            // The info list's second item holds the row's name, and the fourth holds the software
            // version from the device's stat_info.
            assertEquals(row.text, ((InfoItem) rows.getData(1)).mMsg);
            assertEquals(StandInState.node(row.device.handle).getJSONObject("stat_info").getString("softVersion"),
                    ((InfoItem) rows.getData(3)).mMsg);
        }

        // the plug is deleted before its page hears of it: the library refuses its command
        CLib.ClRfGwDevDelAll(StandInState.handleOf("RF Gateway"));
        // There is no looper idle here: the refusal is expected at once, with a toast and the
        // switch flipped back to unchecked.
        onOff.performClick();
        assertEquals("The command could not be sent", ShadowToast.getTextOfLatestToast());
        assertFalse(onOff.isChecked());
    }

    /** Long-presses the row; the pages offered, or null when nothing is offered. */
    private List<String> longPress(String name) {
        int at = position(name);
        // The listener is called directly, with no view and the position as id. A false return
        // means no dialog was offered.
        if (!list.getOnItemLongClickListener().onItemLongClick(list, null, at, at)) {
            return null;
        }
        List<String> pages = new ArrayList<>();
        // Items come from the newest alert dialog, so dialogs left from earlier long-presses are
        // ignored.
        for (CharSequence page : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            pages.add(page.toString());
        }
        return pages;
    }

    private Intent pick(int page) {
        // Clicks the newest dialog's item at that index and returns the activity it started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(page);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void longPressOffersEachDevicesPagesAndOpensThePickedOneForIt() {
        // The device's own pages come first and the info page last.
        assertEquals(Arrays.asList("Home server", "Device info"), longPress("Home server"));
        Intent panel = pick(0);
        assertEquals(HomeServerActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals(StandInState.handleOf("Home server"), panel.getIntExtra("handle", 0));

        assertEquals(Arrays.asList("Device info"), longPress("Hall motion sensor"));
        // The long-press alone starts nothing; only picking an item does.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent info = pick(0);
        assertEquals(ShowInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(StandInState.handleOf("Hall motion sensor"), info.getIntExtra("handle", 0));

        assertEquals(Arrays.asList("Gateway settings", "Device info"), longPress("RF Gateway"));
        assertEquals(GatewaySmartSettingsActivity.class.getName(), pick(0).getComponent().getClassName());
        assertEquals(Arrays.asList("Alarm settings", "Device info"), longPress("Study CH2O sensor"));
        Intent ch2o = pick(0);
        assertEquals(Ch2oSmartSettingActivity.class.getName(), ch2o.getComponent().getClassName());
        assertEquals(StandInState.handleOf("Study CH2O sensor"), ch2o.getIntExtra("handle", 0));

        // The About row offers no pages, so the listener returns false.
        assertNull(longPress(splash.getString(R.string.sys_settings_about)));
    }
}
