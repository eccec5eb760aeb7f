/*
 * Opens the home server's panel with the server's handle and reads each list item by binding a
 * fresh view holder at its position and joining the texts of its TextViews. The tests check the
 * order of the usage, port and disk items, the title-bar popup menu (reboot, help and device
 * info), the five-second refresh that follows edits to the stat info, and that the page finishes
 * when disk_info is gone. stat is taken from the server node in @Before, and the tests edit it in
 * place.
 */
package com.galmevo.homeserver;

import static com.ixnezo.clib.StandInState.handleOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.WebPageActivity;
import com.galmevo.common.showinfo.ShowInfoActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.StandInState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The home server's panel: disk usage, Ethernet ports, disks, and the menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeServerTest {
    private int server;
    private JSONObject stat;

    @Before
    public void home() {
        server = handleOf("Home server");
        stat = StandInState.node(server).getJSONObject("stat_info");
    }

    private HomeServerActivity open() {
        Intent intent = new Intent(CLibApplication.getAppContext(), HomeServerActivity.class).putExtra("handle", server);
        return Robolectric.buildActivity(HomeServerActivity.class, intent).setup().get();
    }

    private static RecyclerView list(HomeServerActivity page) {
        return (RecyclerView) ((ViewGroup) page.findViewById(R.id.base_content)).getChildAt(0);
    }

    /** The texts of the item at position, as the page's adapter draws it. */
    private static String item(HomeServerActivity page, int position) {
        RecyclerView list = list(page);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding its own holder lets the test read any position, whether or not the
        // RecyclerView has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        StringBuilder out = new StringBuilder();
        texts(holder.itemView, out);
        // texts() adds a space after every TextView, and trim drops the last one.
        return out.toString().trim();
    }

    /**
     * Walks the views depth first, so texts come out in layout order, each followed by one space.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void menu(HomeServerActivity page, String entry) {
        ((ViewGroup) page.findViewById(R.id.base_title_right)).getChildAt(0).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(entry)) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(entry);
    }

    @Test
    public void panelPortsAndDisksThenTheMenusRebootHelpAndInfo() {
        HomeServerActivity page = open();
        assertEquals("Home server", page.getTitle().toString());
        // 11 items: one usage item, one for each of the two Ethernet ports, and eight disk items
        // from position 3 to 10.
        assertEquals(11, list(page).getAdapter().getItemCount());
        assertEquals("30% used", item(page, 0));
        assertEquals("eth0 192.168.1.20 1.50 Kb/s", item(page, 1));
        assertEquals("eth1 0.0.0.0 0 B/s", item(page, 2));
        // four rows per disk, the two disks side by side
        assertEquals("Disk A DSK0A1234567", item(page, 3));
        assertEquals("Disk B DSK0B7654321", item(page, 4));
        assertEquals("Capacity 1863G", item(page, 5));
        assertEquals("Model HDD 2TB 7200", item(page, 8));
        assertEquals("Temperature 39.0\u2103", item(page, 10));

        menu(page, "Reboot");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("SN: 9301300003", ((TextView) confirm.findViewById(R.id.txt_dialog_title)).getText().toString());
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        // Confirming the reboot takes the server offline at once, and it is back online once
        // CLib.REBOOT_MS of looper time has passed.
        assertFalse(StandInState.node(server).getBooleanValue("is_online"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLib.REBOOT_MS));
        assertTrue(StandInState.node(server).getBooleanValue("is_online"));

        menu(page, "Help");
        Intent help = shadowOf(page).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), help.getComponent().getClassName());
        // Help opens the web page with the home server FAQ URL from the string resources.
        assertEquals(page.getString(R.string.faq_home_server), help.getStringExtra("url"));
        menu(page, "Device info");
        Intent info = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowInfoActivity.class.getName(), info.getComponent().getClassName());
        // Device info passes on the same handle as its "handle" extra.
        assertEquals(server, info.getIntExtra("handle", 0));
    }

    @Test
    public void usageIsAPercentageAndTheRefreshFollowsTheServer() {
        HomeServerActivity page = open();
        stat.getJSONObject("disk_info").put("used_capacity", 3815447 * 2 / 3);
        stat.getJSONObject("eth_info").getJSONArray("eth_item").getJSONObject(0).put("tx_rate", 3 * 1024 * 1024);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("67% used", item(page, 0));
        // 3 × 1024 × 1024 is shown as "3.00 Mb/s", so the units step by 1024, like the "1.50 Kb/s"
        // shown before.
        assertEquals("eth0 192.168.1.20 3.00 Mb/s", item(page, 1));

        stat.getJSONObject("disk_info").put("total_capacity", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A total capacity of zero is shown as "0% used".
        assertEquals("0% used", item(page, 0));

        stat.remove("disk_info");
        // Without disk_info, a newly opened panel finishes right away.
        assertTrue(open().isFinishing());
    }
}
