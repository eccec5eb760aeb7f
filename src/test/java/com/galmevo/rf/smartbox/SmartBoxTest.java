package com.galmevo.rf.smartbox;

import static com.galmevo.rf.RfPages.idle;
import static com.galmevo.rf.RfPages.next;
import static com.galmevo.rf.RfPages.texts;
import static com.galmevo.rf.RfPages.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.StandInState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The smart box: a tap switches a path, the slider all of them, the centre follows; the menu pairs a path. */
@RunWith(RobolectricTestRunner.class)
public class SmartBoxTest {

    /**
     * The centre shows the one path that is on ("1", "2"), or "All on" / "All off".
     */
    private static String centre(SmartboxPanelActivity page) {
        return ((TextView) page.findViewById(R.id.txtv_smartbox_center)).getText().toString();
    }

    @Test
    public void aTapSwitchesAPathTheSliderAllTheCentreFollowsAndTheMenuOpensPairing() {
        Intent open = RfPages.controlPage("Smart box");
        int handle = open.getIntExtra("handle", 0);
        ActivityController<SmartboxPanelActivity> controller =
                Robolectric.buildActivity(SmartboxPanelActivity.class, open).setup();
        SmartboxPanelActivity page = controller.get();
        assertEquals("Smart box", page.getTitle().toString());
        // Only path 1 is on at the start, so the centre names it and only the first path view is
        // selected.
        assertEquals("1", centre(page));
        assertTrue(page.findViewById(R.id.txtv_smartbox_switch1).isSelected());
        assertFalse(page.findViewById(R.id.txtv_smartbox_switch2).isSelected());

        page.findViewById(R.id.txtv_smartbox_switch2).performClick();
        // Path 2 joins path 1: 0b01 | 0b10 = 3, so the centre and the slider both show all on.
        assertEquals(3, StandInState.state(handle).getIntValue("onoff_stat"));
        assertEquals("All on", centre(page));
        assertTrue(((AnimSwitchView) page.findViewById(R.id.asv_smartbox_switch)).isOn());

        // Moves the Robolectric clock on by 400 ms before the next tap on the page.
        SystemClock.sleep(400);
        page.findViewById(R.id.txtv_smartbox_switch1).performClick();
        // Tapping the lit path 1 clears bit 0: 3 & ~1 = 2, so path 2 is now the only one on.
        assertEquals(2, StandInState.state(handle).getIntValue("onoff_stat"));
        assertEquals("2", centre(page));

        page.findViewById(R.id.asv_smartbox_switch).performClick();
        // The slider clears every path at once: 2 becomes 0.
        assertEquals(0, StandInState.state(handle).getIntValue("onoff_stat"));
        assertEquals("All off", centre(page));
        // The path views are checked only after the main looper has run its pending work.
        idle();
        assertFalse(page.findViewById(R.id.txtv_smartbox_switch2).isSelected());

        ((ViewGroup) page.findViewById(R.id.base_title_right)).getChildAt(0).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(Arrays.asList("Pair path 1", "Pair path 2"), texts(menu.getContentView()));
        withText(menu.getContentView(), "Pair path 2").performClick();
        // "Pair path 2" arrives as LineNumber 1, so the intent counts paths from 0; the box handle
        // is passed on unchanged.
        Intent pair = next(page);
        assertEquals(SmartboxPairActivity.class.getName(), pair.getComponent().getClassName());
        assertEquals(1, pair.getIntExtra("LineNumber", -1));
        assertEquals(handle, pair.getIntExtra("handle", 0));

        // the box is deleted while its page is open: its last report and a return keep the page as it was
        CLib.ClRfGwDevDelAll(StandInState.handleOf("RF Gateway"));
        // ClRfGwDevDelAll has dropped the box's node, so its state can no longer be read by
        // handle; the event for the old handle and the pause and resume must leave the last centre
        // text in place.
        StandInState.changed(handle);
        idle();
        controller.pause().resume();
        assertEquals("All off", centre(page));
    }
}
