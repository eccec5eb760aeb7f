package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.common.showinfo.ShowInfoActivity;
import com.galmevo.homeserver.HomeServerActivity;
import com.ixnezo.clib.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A long press on a device of the start list offers the pages the app has for it. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
    private SplashActivity splash;
    private ListView list;

    @Before
    public void start() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        list = (ListView) ((ViewGroup) splash.findViewById(R.id.base_content)).getChildAt(0);
    }

    /** Long-presses the row; the pages offered, or null when nothing is offered. */
    private List<String> longPress(String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(name)) {
                if (!list.getOnItemLongClickListener().onItemLongClick(list, null, i, i)) {
                    return null;
                }
                List<String> pages = new ArrayList<>();
                for (CharSequence page : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
                    pages.add(page.toString());
                }
                return pages;
            }
        }
        throw new AssertionError(name);
    }

    private Intent pick(int page) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(page);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void offersEachDevicesPagesAndOpensThePickedOneForIt() {
        assertEquals(Arrays.asList("Home server", "Device info"), longPress("Home server"));
        Intent panel = pick(0);
        assertEquals(HomeServerActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals(StandInState.handleOf("Home server"), panel.getIntExtra("handle", 0));

        assertEquals(Arrays.asList("Device info"), longPress("Hall motion sensor"));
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

        assertNull(longPress(splash.getString(R.string.sys_settings_about)));
    }
}
