/*
 * Opens the device info page for StandInState devices and compares its rows, read from the
 * adapter's data as "[group]" or "title=value", with the list expected for each device type. One
 * test shows that edits to the device's stat_info appear after five seconds of looper time, and
 * that the page finishes with a toast when stat_info is missing. The other covers a gateway's RF
 * group, a sub-device's gateway serial number, and a group that collapses when its title row is
 * clicked.
 */
package com.galmevo.common.showinfo;

import static com.ixnezo.clib.StandInState.handleOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;
import com.ixnezo.clib.StandInState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device info page: the rows of the device's type, read from the device and its stat info. */
@RunWith(RobolectricTestRunner.class)
public class ShowInfoTest {

    private static ShowInfoActivity open(String device) {
        Intent intent = new Intent(CLibApplication.getAppContext(), ShowInfoActivity.class)
                .putExtra("handle", handleOf(device));
        ShowInfoActivity page = Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static RecyclerView list(ShowInfoActivity page) {
        // The RecyclerView is the first child of the base_content container.
        return (RecyclerView) ((ViewGroup) page.findViewById(R.id.base_content)).getChildAt(0);
    }

    /** The rows shown: "[group]" for a group title, "title=value" for a row. */
    private static List<String> rows(ShowInfoActivity page) {
        // Reads the adapter's data and not the views, so every row the adapter holds is counted,
        // including rows that are not laid out.
        InfoAdapter adapter = (InfoAdapter) list(page).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object row = adapter.getData(i);
            // Anything that is not an InfoGroupItem is cast to InfoItem, so a third row type would
            // fail here.
            rows.add(row instanceof InfoGroupItem ? "[" + ((InfoGroupItem) row).mTitle + "]"
                    : ((InfoItem) row).mTitle + "=" + ((InfoItem) row).mMsg);
        }
        return rows;
    }

    @Test
    public void showsTheTypesRowsRefreshedEvery5sAndClosesWithoutStatInfo() {
        int server = handleOf("Home server");
        ShowInfoActivity page = open("Home server");
        assertEquals("Home server", page.getTitle().toString());
        assertEquals(Arrays.asList("[Device]", "Name=Home server", "SN=9301300003", "Software version=2.1.4",
                "[Disks]", "Disk A=HDD 2TB 5400  1863G", "Disk B=HDD 2TB 7200  1863G",
                "[Ethernet ports]", "Ethernet 1=192.168.1.20", "Ethernet 2=0.0.0.0"), rows(page));

        StandInState.node(server).getJSONObject("stat_info").put("softVersion", "2.2.0");
        StandInState.node(server).getJSONObject("stat_info").getJSONObject("disk_info").getJSONArray("disk_item").remove(1);
        // Five seconds of looper time let the page's timed refresh run and pick up the new version
        // and the removed second disk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(rows(page).contains("Software version=2.2.0"));
        assertFalse(rows(page).contains("Disk B=HDD 2TB 7200  1863G"));

        // a device that reports no stat info
        StandInState.node(handleOf("Hall motion sensor")).remove("stat_info");
        ShowInfoActivity motion = open("Hall motion sensor");
        assertEquals("Could not read the device's data", ShadowToast.getTextOfLatestToast());
        // Without stat_info the page shows the read-error toast and finishes at once.
        assertTrue(motion.isFinishing());
    }

    @Test
    public void gatewayAndSubDeviceRowsAndAnArrayGroupCollapses() {
        // A gateway adds an "[RF]" group. A sub-device adds a "Gateway SN" row inside its
        // "[Device]" group.
        assertEquals(Arrays.asList("[Device]", "Name=RF Gateway", "SN=8201300001", "Software version=1.0.30",
                "[RF]", "RF channel=77", "Compatibility mode=Default mode"), rows(open("RF Gateway")));
        assertEquals(Arrays.asList("[Device]", "Name=Study CH2O sensor", "SN=7101000024", "Software version=1.0.6",
                "Gateway SN=8201300001"), rows(open("Study CH2O sensor")));

        ShowInfoActivity page = open("Home server");
        RecyclerView list = list(page);
        // Clicking the "[Disks]" title row hides its disk rows, so "[Ethernet ports]" follows it
        // directly at positions 4 and 5.
        list.findViewHolderForAdapterPosition(rows(page).indexOf("[Disks]")).itemView.performClick();
        assertEquals(Arrays.asList("[Disks]", "[Ethernet ports]"), rows(page).subList(4, 6));
    }
}
