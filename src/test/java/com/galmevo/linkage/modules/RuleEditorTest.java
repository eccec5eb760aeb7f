/*
 * Drives the module rule editor the way a user reaches it: log in, open the linkage page from the
 * start row, pick a template or slide a saved rule to Edit, then build the editor from the intent
 * the list page started. Each test sets values on the editor's form or pickers and taps Save. It
 * then lets settle run the main thread and the downloads, and reads the result back from
 * LinkageManager's rule list or from the rule JSON the library keeps for the current community.
 * The singletons are reset around every test, so no logged-in linkage carries over.
 */
package com.galmevo.linkage.modules;

import static com.galmevo.linkage.datas.LinkageTestSupport.login;
import static com.galmevo.linkage.datas.LinkageTestSupport.settle;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.addRule;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.next;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.openLinkage;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.row;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.shown;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.slide;
import static com.galmevo.linkagecustom.uis.CustomLinkageTest.ok;
import static com.galmevo.linkagecustom.uis.CustomLinkageTest.wheels;
import static com.galmevo.rf.RfPages.texts;
import static com.galmevo.rf.RfPages.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LinkageTestSupport;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.muduleslist.RulesListNewActivity;
import com.galmevo.linkagecustom.uis.CustomLinkageTest;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** The module rule editor, opened from the linkage lists: a new rule, an edited one. */
@RunWith(RobolectricTestRunner.class)
public class RuleEditorTest {
    /**
     * Device serial numbers used in rule JSON and checked against saved executives. BOX has the
     * same value as LinkageListsTest.BOX, the device timerRule and the timer template act on.
     */
    static final long BOX = 7101000014L, IR = 7101000013L, SWITCH = 7101000020L;

    /**
     * Running the reset both before and after means the first test starts clean and the last one
     * leaves nothing for the next test class.
     */
    @Before
    @After
    public void freshStart() throws Exception {
        LinkageTestSupport.resetSingletons();
    }

    /**
     * The list page must have just started the editor: next() takes that intent off the page's
     * queue, so a second call for the same tap gets nothing.
     */
    static SetModulesTrigerActivity editor(Activity list) {
        return Robolectric.buildActivity(SetModulesTrigerActivity.class, next(list)).setup().get();
    }

    /**
     * Returns the config of the first rule whose module_name equals the name. When no rule has
     * that name, findFirst().get() throws NoSuchElementException and the test fails there.
     */
    static LnkgModuleExport savedRule(String name) {
        return LinkageManager.getInstance().getRules().stream().filter(r -> r.config.module_name.equals(name))
                .findFirst().get().config;
    }

    @Test
    public void ruleFromATemplateActsOnTheHomesDevicesAndIsListedOnceSaved() {
        login("ann");
        LinkageTabActivity host = openLinkage();
        Activity modules = shown(host);
        row(modules, "Box on a timer").llRootView.performClick();
        SetModulesTrigerActivity editor = editor(modules);
        // The editor's form is the first child of the first child of base_content. Its third child
        // is the check box for the template's device.
        ViewGroup form = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.base_content)).getChildAt(0)).getChildAt(0);
        CheckBox box = (CheckBox) form.getChildAt(2);
        List<String> shown = texts(form);
        // With that row removed, the remaining texts do not depend on the zone the test runs in.
        shown.remove(1); // the time of day, in the phone's zone
        assertEquals(List.of("At", "Smart box", "Smart box", "Power", "On"), shown);
        assertEquals("Smart box", box.getText().toString());
        assertTrue(box.isChecked());

        // Save finishes the editor at once, but the rule reaches the manager's list only after
        // settle lets the save and its download run.
        withText(editor.getWindow().getDecorView(), "Save").performClick();
        assertTrue(editor.isFinishing());
        settle();
        // The first executive's sn list holds the devices that were ticked, here the box alone.
        assertEquals(List.of(BOX), savedRule("Box on a timer").executives.get(0).sn);
        // Once a rule exists, the tab host shows the rule list in place of the templates.
        assertTrue(shown(host) instanceof RulesListNewActivity);
        // row throws AssertionError when no row has this name, so this call is itself the check
        // that the rule is listed.
        row(shown(host), "Box on a timer");
    }

    /** The value row under this title: its value text, and its tap. */
    private static TextView value(Activity editor, String title) {
        // withText finds the title's text view; its parent row holds the value text under
        // txv_value.
        return (TextView) ((View) withText(editor.getWindow().getDecorView(), title).getParent()).findViewById(R.id.txv_value);
    }

    /**
     * The click goes two levels above the title, to the row whose click opens the picker dialog.
     */
    private static void tap(Activity editor, String title) {
        ((View) withText(editor.getWindow().getDecorView(), title).getParent().getParent()).performClick();
    }

    /** The set_value the cloud keeps for the config of the rule's JSON. */
    private static Object stored(JSONObject rule, String config) {
        // The "if" devices are searched before the "then" devices, each through its own side +
        // "_result" array. A config name found on both sides returns the "if" value; a name found
        // on neither throws AssertionError.
        for (String side : new String[] {"if", "then"}) {
            for (Object device : rule.getJSONArray(side)) {
                for (Object item : ((JSONObject) device).getJSONArray(side + "_result")) {
                    if (config.equals(((JSONObject) item).getString("config_name"))) {
                        return ((JSONObject) item).get("set_value");
                    }
                }
            }
        }
        throw new AssertionError(config);
    }

    @Test
    public void templateValuesAreSetOnThePickersSavedAndShownAgainByEdit() {
        login("ann");
        LinkageTabActivity host = openLinkage();
        Activity modules = shown(host);
        row(modules, "Motion turns the box on").llRootView.performClick();
        SetModulesTrigerActivity editor = editor(modules);
        // The value reads as HH:MM - HH:MM. Characters 0-1 give the start hour and 3-4 the start
        // minute, so 07:30 - ... is expected to open wheels showing 0..23@7 and 0..59@30.
        String period = value(editor, "Between").getText().toString();
        assertEquals("All", value(editor, "Path").getText().toString());

        tap(editor, "Between");
        assertEquals(List.of("0..23@" + Integer.parseInt(period.substring(0, 2)), "0..59@" + Integer.parseInt(period.substring(3, 5))),
                wheels().stream().map(CustomLinkageTest::range).collect(Collectors.toList()));
        wheels().get(0).setValue(22);
        // The negative button closes the picker without applying it, so the 22 set on the wheel is
        // dropped and the text stays as before.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertEquals(period, value(editor, "Between").getText().toString());

        // The period takes two dialogs in a row: the first ok confirms the start hour 22 and opens
        // the end picker, whose hour is then set to 6.
        tap(editor, "Between");
        wheels().get(0).setValue(22);
        ok();
        wheels().get(0).setValue(6);
        ok();
        assertEquals("22:00 - 06:00", value(editor, "Between").getText().toString());
        tap(editor, "Path");
        // The Path picker has a single wheel running from All to 2, starting at All.
        assertEquals(List.of("All..2@All"), wheels().stream().map(CustomLinkageTest::range).collect(Collectors.toList()));
        wheels().get(0).setValue(2);
        ok();
        assertEquals("2", value(editor, "Path").getText().toString());

        withText(editor.getWindow().getDecorView(), "Save").performClick();
        settle();
        LinkageManager lm = LinkageManager.getInstance();
        // The rule is read from the library's own community data, not from the manager's copy, so
        // what is checked is what was actually kept.
        CLibLinkageRule[] kept = CLib.ClLkGetCommunity(lm.findCommmunityById(lm.getCurrentCommunityId()).handle).rule_array;
        assertEquals(1, kept.length);
        JSONObject json = JSON.parseObject(kept[0].rule);
        // The period holds minutes of the day converted from local time to UTC: 22:00 is 1320
        // local minutes and 06:00 is 360, each passed through daytimeLocal2Utc.
        assertEquals(List.of(TimeUtils.daytimeLocal2Utc(22 * 60), TimeUtils.daytimeLocal2Utc(6 * 60), 127), stored(json, "period"));
        assertEquals(2, stored(json, "path"));

        Activity rules = shown(host);
        // Editing the saved rule must convert the stored UTC minutes back to the same local text
        // and show the path chosen.
        slide(rules, "Motion turns the box on", "Edit");
        editor = editor(rules);
        assertEquals("22:00 - 06:00", value(editor, "Between").getText().toString());
        assertEquals("2", value(editor, "Path").getText().toString());
    }

    @Test
    public void editedRuleIsSavedBackWithTheSwitchPathsAndTheRemoteKeyChosen() {
        login("ann");
        // The rule is a timer trigger with two then devices: the wall switch with paths 5 and the
        // IR remote with ir_key 0.
        addRule("{\"module_id\":9,\"module_name\":\"Switch and TV\",\"if\":[{\"device\":\"link_server\",\"if_result\":"
                + "[{\"config_name\":\"timer\",\"set_value\":[480,127]}]}],\"then\":[{\"device\":\"wall switch\",\"then_result\":"
                + "[{\"config_name\":\"paths\",\"set_value\":5}],\"then_sn\":[" + SWITCH + "]},{\"device\":\"ir remote\","
                + "\"then_result\":[{\"config_name\":\"ir_key\",\"set_value\":0}],\"then_sn\":[" + IR + "]}]}");
        Activity rules = shown(openLinkage());
        slide(rules, "Switch and TV", "Edit");
        SetModulesTrigerActivity editor = editor(rules);

        // the switch's three paths, 1 and 3 on
        ViewGroup paths = (ViewGroup) editor.findViewById(R.id.horizontal_listView);
        TextView all = (TextView) editor.findViewById(R.id.txv_all_select);
        assertEquals(3, paths.getChildCount());
        assertEquals("Select all", all.getText().toString());
        // Ticking path 2 on top of 1 and 3 turns all three on, so the toggle changes to Clear all.
        paths.getChildAt(1).findViewById(R.id.imv_all_select).performClick();
        assertEquals("Clear all", all.getText().toString());
        // The all toggle clears every path, and the toggle reads Select all again.
        editor.findViewById(R.id.rl_all_select).findViewById(R.id.imv_all_select).performClick();
        assertEquals("Select all", all.getText().toString());
        // Ticking only path 3 leaves bit value 4, where paths 1 and 3 gave 1 + 4 = 5.
        paths.getChildAt(2).findViewById(R.id.imv_all_select).performClick();

        // the remote's learned keys only, none chosen yet
        GridView keys = (GridView) ((ViewGroup) editor.findViewById(R.id.fl_grid_keys)).getChildAt(0);
        // Only the learned key is listed, not a full remote layout.
        assertEquals(1, keys.getCount());
        assertEquals("TV power", ((GridKeyView.KeyItem) keys.getItemAtPosition(0)).name);
        // Choosing the key sets the remote's value from 0, none chosen, to 1.
        keys.performItemClick(null, 0, 0);

        withText(editor.getWindow().getDecorView(), "Save").performClick();
        settle();
        LnkgModuleExport saved = savedRule("Switch and TV");
        // Executives follow the order of the then array: the switch comes first and the remote
        // second.
        assertEquals(List.of(4), saved.executives.get(0).for_user_config.get(0).setValue);
        assertEquals(List.of(1), saved.executives.get(1).for_user_config.get(0).setValue);
    }
}
