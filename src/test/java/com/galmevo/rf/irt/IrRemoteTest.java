/*
 * Tests the IR remote's key grid against the "irt_state" key list StandInState holds for the
 * remote. Before each test the remote's tab page is built from the device-list intent, and its
 * handle and current child page (the grid) are kept. Cells are found by their visible title (key)
 * or by the shown add icon (addItem), and each pressed key's JSON is read back by id (irKey).
 * Pages that clicks start are taken with RfPages.next and built as new activities, and their
 * results are checked both in the grid and in that key list.
 */
package com.galmevo.rf.irt;

import static com.galmevo.rf.RfPages.idle;
import static com.galmevo.rf.RfPages.idleFor;
import static com.galmevo.rf.RfPages.next;
import static com.galmevo.rf.RfPages.texts;
import static com.galmevo.rf.RfPages.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.R;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.StandInState;
import com.ixnezo.view.StripDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The IR remote's key grid: send, learn, add, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {
    private int handle;
    private RFIrtCustomKeyActivity keys;

    /**
     * Runs before every test, so handle and keys always belong to a freshly built remote page.
     */
    @Before
    public void openRemote() {
        Intent page = RfPages.controlPage("Living room IR remote");
        assertEquals(RFIrtTabActivity.class.getName(), page.getComponent().getClassName());
        handle = page.getIntExtra("handle", 0);
        RFIrtTabActivity host = Robolectric.buildActivity(RFIrtTabActivity.class, page).setup().get();
        assertEquals("Living room IR remote", host.getTitle().toString());
        // The grid is the tab host's current child right after setup; idle then lets it fill its
        // cells.
        keys = (RFIrtCustomKeyActivity) host.getLocalActivityManager().getCurrentActivity();
        idle();
    }

    private View key(String name) {
        View title = withText(keys.getWindow().getDecorView(), name);
        // withText returns the title TextView; its parent is taken as the cell that takes clicks.
        // null means no visible title, which the delete test relies on.
        return title == null ? null : (View) title.getParent();
    }

    /** The grid's add item (the one cell whose add icon shows). */
    private View addItem() {
        // The grid is taken as base_content's first child. RecyclerView's getChildCount counts
        // only laid-out cells, so an add cell outside the laid-out range would not be found.
        RecyclerView grid = (RecyclerView) ((ViewGroup) keys.findViewById(R.id.base_content)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.irt_key_add).getVisibility() == View.VISIBLE) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private JSONObject irKey(int id) {
        // A linear search by id over the key array; it returns null once a key is gone.
        for (Object key : StandInState.state(handle).getJSONObject("irt_state").getJSONArray("key")) {
            if (((JSONObject) key).getIntValue("id") == id) {
                return (JSONObject) key;
            }
        }
        return null;
    }

    @Test
    public void gridSendsALearnedKeyAndLearnsAKeyThatIsNot() {
        // texts lists the visible titles in order, so this pins both the three cells and their
        // order.
        assertEquals("[TV power, Fan, Not learned]", texts(keys.getWindow().getDecorView()).toString());
        assertTrue(addItem() != null);

        key("TV power").performClick();
        // A learned key sends at once: sent_key becomes its id and no page starts.
        assertEquals(1, StandInState.state(handle).getIntValue("sent_key"));
        assertNull(next(keys));

        key("Fan").performClick();
        // Fan, id 2, is not learned, so its click starts the learn-wait page, which finishes
        // within 1500 ms of idling, shows a toast and marks the key valid.
        Intent wait = next(keys);
        assertEquals(RFIrtLearnWaitActivity.class.getName(), wait.getComponent().getClassName());
        RFIrtLearnWaitActivity waiting = Robolectric.buildActivity(RFIrtLearnWaitActivity.class, wait).setup().get();
        assertFalse(waiting.isFinishing());
        idleFor(1500);
        assertTrue(waiting.isFinishing());
        assertEquals("The key is learned", ShadowToast.getTextOfLatestToast());
        assertTrue(irKey(2).getBooleanValue("valid"));
    }

    @Test
    public void addItemOpensTheNamePageWhichRefusesAnEmptyNameAndLearnsTheNamedKey() {
        addItem().performClick();
        Intent add = next(keys);
        // The add cell passes key_id 0; the default of -1 makes a missing extra fail here.
        assertEquals(0, add.getIntExtra("key_id", -1));
        RFIrtLearnActivity name = Robolectric.buildActivity(RFIrtLearnActivity.class, add).setup().get();
        com.galmevo.linkage.family.ClearableLinedEditText edit =
                (com.galmevo.linkage.family.ClearableLinedEditText) name.findViewById(R.id.wukong_learn_edit_name);
        assertEquals("Key02", edit.getEditText().getText().toString());

        edit.getEditText().setText("");
        name.findViewById(R.id.wukong_learn_next_step).performClick();
        // An empty name only shows a toast; no page starts and the name page stays.
        assertEquals("Please enter the key's name", ShadowToast.getTextOfLatestToast());
        assertNull(next(name));

        edit.getEditText().setText("Light");
        name.findViewById(R.id.wukong_learn_next_step).performClick();
        assertEquals(RFIrtLearnWaitActivity.class.getName(), next(name).getComponent().getClassName());
        assertTrue(name.isFinishing());
        // The named key is stored under id 3, after the two existing keys.
        assertEquals("Light", irKey(3).getString("key_name"));
    }

    @Test
    public void longPressRenamesOrDeletesAfterConfirming() {
        key("TV power").performLongClick();
        // A long press shows a StripDialog whose Rename entry starts the name page with the key's
        // id and its current name filled in.
        StripDialog strip = (StripDialog) ShadowDialog.getLatestDialog();
        withText(strip.getWindow().getDecorView(), "Rename").performClick();
        Intent rename = next(keys);
        assertEquals(1, rename.getIntExtra("key_id", 0));
        RFIrtLearnActivity name = Robolectric.buildActivity(RFIrtLearnActivity.class, rename).setup().get();
        com.galmevo.linkage.family.ClearableLinedEditText edit =
                (com.galmevo.linkage.family.ClearableLinedEditText) name.findViewById(R.id.wukong_learn_edit_name);
        assertEquals("TV power", edit.getEditText().getText().toString());
        edit.getEditText().setText("TV");
        name.findViewById(R.id.wukong_learn_next_step).performClick();
        // Renaming shows a dialog; the page finishes only after the 1500 ms idle, and the stored
        // name changes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(name.isFinishing());
        idleFor(1500);
        assertTrue(name.isFinishing());
        assertEquals("TV", irKey(1).getString("key_name"));

        key("Fan").performLongClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Delete asks first; the confirmation text quotes the key's name.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("The key \"Fan\" will be deleted."));
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        // Idling after the positive button lets the removal reach both the key list and the grid.
        idle();
        assertNull(irKey(2));
        assertNull(key("Fan"));
    }
}
