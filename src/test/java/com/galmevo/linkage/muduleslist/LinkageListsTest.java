/*
 * Tests the linkage page's two lists, the rule list and the template list. Both are shown inside
 * LinkageTabActivity and both are a BaseSwipeAdapter over the slv_main_dev_list
 * ExpandableListView. Rules are put in place either through LinkageManager (timerRule) or as raw
 * JSON written straight into the library (addRule), and settle follows each so that downloads
 * finish before a page opens. The static helpers find rows by name, tap their slide-out buttons
 * and read back the intents the pages start; RuleEditorTest uses them to reach the editor. The
 * singletons are reset before and after each test.
 */
package com.galmevo.linkage.muduleslist;

import static com.galmevo.linkage.datas.LinkageTestSupport.login;
import static com.galmevo.linkage.datas.LinkageTestSupport.settle;
import static com.galmevo.rf.RfPages.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LinkageTestSupport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.ixnezo.clib.CLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The linkage page's rule list and template list, reached from the start as a user does. */
@RunWith(RobolectricTestRunner.class)
public class LinkageListsTest {
    /**
     * Serial numbers for the gateway, the smart box and the scene panel. Timer rules act on BOX,
     * and the scene test binds a key of PANEL on GATEWAY.
     */
    public static final long GATEWAY = 8201300001L, BOX = 7101000014L, PANEL = 7101000016L;

    @Before
    @After
    public void freshStart() throws Exception {
        LinkageTestSupport.resetSingletons();
    }

    /** Taps the start's Linkage row; the page it opens, or null. */
    public static LinkageTabActivity openLinkage() {
        // Returns null unless the start row started LinkageTabActivity, and also when it started
        // nothing. The template test uses that null as its logged-out check.
        Intent page = LinkageTestSupport.tapStartRow(R.string.linkage_title);
        // logged out, the row opens the account's login page instead
        if (page == null || !page.getComponent().getClassName().equals(LinkageTabActivity.class.getName())) {
            return null;
        }
        // The host is built and then settled, so that its embedded list page and any downloads are
        // done before the caller reads them.
        LinkageTabActivity host = Robolectric.buildActivity(LinkageTabActivity.class, page).setup().get();
        settle();
        return host;
    }

    /**
     * The list pages live in the host's LocalActivityManager, so its current activity is the page
     * the user sees. It turns from the rule list into the template list when the last rule is
     * deleted.
     */
    public static Activity shown(LinkageTabActivity host) {
        return host.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Takes the next started intent off the page's queue. A second call for the same start returns
     * null.
     */
    public static Intent next(Activity page) {
        return shadowOf(page).getNextStartedActivity();
    }

    static BaseSwipeAdapter<?, ?> adapter(Activity page) {
        return (BaseSwipeAdapter<?, ?>) ((ExpandableListView) page.findViewById(R.id.slv_main_dev_list))
                .getExpandableListAdapter();
    }

    /** Each group's name and its rows' names. */
    static List<String> groups(Activity page) {
        BaseSwipeAdapter<?, ?> adapter = adapter(page);
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            String text = page.getString(((LnkModuleType) adapter.getGroup(g)).nameId) + ":";
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                text += " " + ((LnkModuleItem) adapter.getChild(g, c)).name;
            }
            out.add(text);
        }
        return out;
    }

    /** The row of this name as the list binds it. */
    public static ChildHolderView row(Activity page, String name) {
        // Each row is bound by the adapter with no view to reuse and is read through its tag. A
        // rule's text and colour are therefore the adapter's current state, for example right
        // after Disable. The first row with the name wins; a missing name fails with the whole
        // list in the message.
        BaseSwipeAdapter<?, ?> adapter = adapter(page);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((LnkModuleItem) adapter.getChild(g, c)).name)) {
                    return (ChildHolderView) adapter.getChildView(g, c, false, null,
                            (ViewGroup) page.findViewById(R.id.slv_main_dev_list)).getTag();
                }
            }
        }
        throw new AssertionError(name + " not in " + groups(page));
    }

    /** A tap on one of the buttons the row slides out. */
    public static void slide(Activity page, String rule, String button) {
        // The slide-out buttons are found by their text inside the row's itemRoot, so no swipe is
        // needed. settle lets the action and its download finish.
        withText(row(page, rule).itemRoot, button).performClick();
        settle();
    }

    static int color(Activity page, String rule) {
        return row(page, rule).txtDevName.getCurrentTextColor();
    }

    /**
     * black_40 is the grey the lists use for rules that are off or cannot run here.
     */
    static int grey() {
        return RuntimeEnvironment.getApplication().getResources().getColor(R.color.black_40);
    }

    /** A rule of the timer template for the smart box, saved under this name; its id. */
    static int timerRule(String name) {
        LinkageManager lm = LinkageManager.getInstance();
        LnkgRuleExport rule = lm.generateEmptyRule(3);
        rule.config.module_name = name;
        rule.config.executives.get(0).sn.add(BOX);
        assertEquals(0, lm.communityRuleSet(rule));
        settle();
        for (LnkgRuleExport r : lm.getRules()) {
            if (r.config.module_name.equals(name)) {
                return r.ruleId;
            }
        }
        throw new AssertionError(name);
    }

    /** A rule written as the library keeps it. */
    public static void addRule(String json) {
        // Writes the JSON straight into the library for the current community's handle and id. The
        // manager sees the new rule only after settle.
        LinkageManager lm = LinkageManager.getInstance();
        LinkageCommunityExport home = lm.findCommmunityById(lm.getCurrentCommunityId());
        assertEquals(0, CLib.ClLkCommunityRuleAdd(home.handle, home.id, 0, json, true));
        settle();
    }

    @Test
    public void ruleListRunsSwitchesEditsAndDeletesAndHandsOverToTheTemplatesAtTheLast() {
        login("ann");
        int id = timerRule("Box on a timer");
        LinkageTabActivity host = openLinkage();
        Activity rules = shown(host);
        assertTrue(rules instanceof RulesListNewActivity);
        assertEquals(List.of("Timer: Box on a timer"), groups(rules));

        // Tapping a rule row runs it: a toast appears and the row's description ends in run.
        row(rules, "Box on a timer").llRootView.performClick();
        settle();
        assertEquals("The rule ran", ShadowToast.getTextOfLatestToast());
        assertTrue(row(rules, "Box on a timer").txtDevDesc.getText().toString().endsWith(" run"));

        // Disable clears the rule's enable flag and greys its name. The row then offers Enable,
        // and withText fails if it does not.
        slide(rules, "Box on a timer", "Disable");
        assertFalse(LinkageManager.getInstance().getRuleCopy(id).enable);
        assertEquals(grey(), color(rules, "Box on a timer"));
        withText(row(rules, "Box on a timer").itemRoot, "Enable");

        slide(rules, "Box on a timer", "Edit");
        // Edit starts the editor for this rule id with isCreate false, so the editor loads the
        // existing rule.
        Intent edit = next(rules);
        assertEquals(SetModulesTrigerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("ruleId", 0));
        assertFalse(edit.getBooleanExtra("isCreate", true));

        // the title bar's "+": the template list, without the edit's rule
        ((ViewGroup) host.findViewById(R.id.base_title_right)).getChildAt(0).performClick();
        // The template list opens without a header and with no ruleId, so it starts a new rule
        // rather than replacing the one being edited.
        Intent add = next(rules);
        assertEquals(ModulesListNewActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.getBooleanExtra("hasHeader", true));
        assertFalse(add.hasExtra("ruleId"));

        // Deleting the last rule makes the host switch to the template list, and the old rule
        // page's adapter is left empty.
        slide(rules, "Box on a timer", "Delete");
        assertTrue(LinkageManager.getInstance().getRules().isEmpty());
        assertTrue(shown(host) instanceof ModulesListNewActivity);
        assertEquals(List.of(), groups(rules));
    }

    @Test
    public void theListsOpenedWithoutExtrasStillEditAndAddRules() {
        login("ann");
        int id = timerRule("Box on a timer");
        // Pages built on their own, without the host or any extras.
        RulesListNewActivity rules = Robolectric.buildActivity(RulesListNewActivity.class).setup().get();
        slide(rules, "Box on a timer", "Edit");
        assertEquals(id, next(rules).getIntExtra("ruleId", 0));
        ((ViewGroup) rules.findViewById(R.id.base_title_right)).getChildAt(0).performClick();
        assertEquals(ModulesListNewActivity.class.getName(), next(rules).getComponent().getClassName());

        ModulesListNewActivity modules = Robolectric.buildActivity(ModulesListNewActivity.class).setup().get();
        row(modules, "Box on a timer").llRootView.performClick();
        // A template row starts the editor with that template's module id, 3 for the timer
        // template.
        assertEquals(3, next(modules).getIntExtra("moduleId", 0));
    }

    @Test
    public void sceneKeyModeTicksTheKeysRulesAndHandsTheChoiceOn() {
        login("ann");
        int bound = timerRule("Box on a timer");
        int other = timerRule("Box at night");
        // Binds key 2 of the panel on the gateway to the first rule only. A 0 result means the
        // call was accepted.
        assertEquals(0, LinkageManager.getInstance().hmScenePanelKeyBind(GATEWAY, PANEL, 2, new int[] {bound}));
        settle();
        // These extras put the rule list into scene-key mode for that key. next_name_activity
        // names the page started by Next.
        Intent scene = new Intent(RuntimeEnvironment.getApplication(), RulesListNewActivity.class)
                .putExtra("isSceneCtrl", true).putExtra("keyId", 2).putExtra("masterSn", GATEWAY)
                .putExtra("slaveSn", PANEL).putExtra("next_name_activity", "com.galmevo.airplug.AppAboutActivity");
        RulesListNewActivity page = Robolectric.buildActivity(RulesListNewActivity.class, scene).setup().get();
        // In this mode each row shows a tick image: selected for rules already bound to the key,
        // unselected for the others.
        assertEquals(R.drawable.img_group_dev_select,
                shadowOf(row(page, "Box on a timer").img_select.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.img_group_dev_unselect,
                shadowOf(row(page, "Box at night").img_select.getDrawable()).getCreatedFromResId());

        // In this mode a row tap ticks the rule instead of running it.
        row(page, "Box at night").llRootView.performClick();
        withText(page.getWindow().getDecorView(), "Next").performClick();
        Intent nextPage = next(page);
        assertEquals("com.galmevo.airplug.AppAboutActivity", nextPage.getComponent().getClassName());
        assertEquals(2, nextPage.getIntExtra("keyId", 0));
        // The next page gets the key id and the ids of both ticked rules, as strings, in list
        // order.
        assertEquals(List.of("" + bound, "" + other), List.of((String[]) nextPage.getSerializableExtra("ruleIds")));
    }

    @Test
    public void templateListOpensTheEditorForANewRuleOnlyOnceTheLinkageIsReady() {
        // Logged out, the start row does not open the linkage page.
        assertNull(openLinkage());
        login("ann");
        Activity modules = shown(openLinkage());
        List<String> groups = groups(modules);
        // The regex removes everything from each colon up to the next comma or bracket, leaving
        // only the group names in order. Timer: Box on a timer becomes Timer, and Custom linkage
        // comes first.
        assertEquals("[Custom linkage, Safety, Environment, Timer, Other]", groups.toString().replaceAll(":[^,\\]]*", ""));
        assertTrue(groups.contains("Timer: Box on a timer"));

        row(modules, "Box on a timer").llRootView.performClick();
        Intent make = next(modules);
        assertEquals(SetModulesTrigerActivity.class.getName(), make.getComponent().getClassName());
        assertEquals(3, make.getIntExtra("moduleId", 0));
        assertTrue(make.getBooleanExtra("isCreate", false));

        // One pending download makes isDownTaskFinish false. Until it ends, the template list
        // refuses to start the editor.
        LinkageManager.getInstance().addDownTask(1);
        row(modules, "Box on a timer").llRootView.performClick();
        assertNull(next(modules));
        assertEquals(modules.getString(R.string.cuslink_not_ready), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The custom group's header bar is bound the same way as a row, through its tag, and it is
        // refused the same way.
        GroupHolderView custom = (GroupHolderView) adapter(modules).getGroupView(0, false, null,
                (ViewGroup) modules.findViewById(R.id.slv_main_dev_list)).getTag();
        custom.linBar.performClick();
        assertEquals(modules.getString(R.string.cuslink_not_ready), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rulesAreGroupedCustomFirstGreyWhenOffOrUnusableAndEditedByTheirAbility() {
        login("ann");
        // A module-8 rule triggered by the gateway's alarm, a custom rule (module 0 with a
        // rule_version), and a module-7 rule acting on a robot.
        addRule("{\"module_id\":8,\"module_name\":\"Siren sets the box\",\"if\":[{\"device\":\"gateway\","
                + "\"if_result\":[{\"config_name\":\"alarm\",\"set_value\":1}]}],\"then\":[{\"device\":\"smart box\"}]}");
        addRule("{\"module_id\":0,\"module_name\":\"My own\",\"rule_version\":1}");
        addRule("{\"module_id\":7,\"module_name\":\"Robot\",\"if\":[{\"device\":\"link_server\"}],\"then\":[{\"device\":\"robot\"}]}");
        timerRule("Box on a timer");
        LinkageTabActivity host = openLinkage();
        Activity rules = shown(host);
        // The custom rule gets its own group, which comes first, and each other rule is grouped by
        // its template. Robot is grey from the start, while the box and siren rules are black.
        assertEquals(List.of("Custom linkage: My own", "Timer: Robot Box on a timer", "Other: Siren sets the box"), groups(rules));
        assertEquals(grey(), color(rules, "Robot"));
        int black = rules.getResources().getColor(R.color.black_85);
        assertEquals(black, color(rules, "Box on a timer"));
        assertEquals(black, color(rules, "Siren sets the box"));

        // Robot cannot be edited here and gets a toast instead. The custom rule opens
        // CustomLinkageEditActivity rather than the template editor.
        slide(rules, "Robot", "Edit");
        assertEquals("This linkage needs a newer version of AirPlug", ShadowToast.getTextOfLatestToast());
        slide(rules, "My own", "Edit");
        assertEquals("com.galmevo.linkagecustom.uis.CustomLinkageEditActivity", next(rules).getComponent().getClassName());
        // With a download pending, Edit on a template rule is refused with the not-ready toast.
        // finishDownTask and settle end the wait before the next step.
        LinkageManager.getInstance().addDownTask(1);
        withText(row(rules, "Box on a timer").itemRoot, "Edit").performClick();
        assertEquals(rules.getString(R.string.cuslink_not_ready), ShadowToast.getTextOfLatestToast());
        LinkageManager.getInstance().finishDownTask();
        settle();

        // without the gateway the home has neither its siren nor the box
        assertEquals(0, LinkageManager.getInstance().communityDelDev(new long[] {GATEWAY}, (byte) 0));
        // The page is opened again so that its rows are bound after the device removal.
        settle();
        Activity again = shown(openLinkage());
        assertEquals(grey(), color(again, "Box on a timer"));
        assertEquals(grey(), color(again, "Siren sets the box"));
        // The custom rule keeps the black name, since it names no device of the home.
        assertEquals(black, color(again, "My own"));
    }
}
