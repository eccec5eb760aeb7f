/*
 * Robolectric tests drive the custom linkage pages the way a user does and check both what the
 * pages show and what the linkage manager stores. Each test starts from reset singletons, a
 * logged-in user and a fresh custom rule whose id the helpers put into every page's extras. Pages
 * open each other by intents: a helper pops the started intent, checks its target class and builds
 * that page in turn. Rows are read by laying a list out and joining its visible rows' texts, so
 * assertions compare plain strings. Wheel dialogs are read and turned through the latest shown
 * dialog, and its positive button commits the choice.
 */
package com.galmevo.linkagecustom.uis;

import static com.galmevo.linkage.datas.LinkageTestSupport.settle;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.BOX;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.GATEWAY;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.openLinkage;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.row;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.shown;
import static com.galmevo.linkage.muduleslist.LinkageListsTest.slide;
import static com.galmevo.rf.RfPages.texts;
import static com.galmevo.rf.RfPages.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LinkageTestSupport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.muduleslist.GroupHolderView;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomDevSn;
import com.galmevo.linkagecustom.datas.LnkgCustomGlobalRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.helpers.CuslinkUIHelper;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;
import com.ixnezo.clib.StandInState;
import com.ixnezo.common.CustomWheelViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Custom linkage: the rule editor and the steps that make its items (type, devices, actions, delay). */
@RunWith(RobolectricTestRunner.class)
public class CustomLinkageTest {
    /**
     * Serial numbers of the two plugs the assertions expect in the device choice and in saved
     * rules.
     */
    static final long LAMP_PLUG = 7101000022L, HEATER_PLUG = 7101000023L;
    /**
     * Shared by the helpers and tests; set again before each test, since the singletons are reset
     * and the old instance must not be used.
     */
    static LinkageManager lm;
    /**
     * The custom rule each test builds into; extras() needs it set, so it is only valid after
     * freshStart.
     */
    static Long ruleUid;

    @Before
    public void freshStart() throws Exception {
        // Reset first so no manager state or login from an earlier test leaks in.
        LinkageTestSupport.resetSingletons();
        Robolectric.buildActivity(Activity.class).setup();
        // Fetched after the reset so it is the fresh instance, then logged in before the rule is
        // made.
        lm = LinkageManager.getInstance();
        LinkageTestSupport.login("ann");
        // New rule for this test; the page extras and peekCustomRule lookups all refer to this id.
        ruleUid = lm.newCustomRule();
    }

    @After
    public void resetSingletons() throws Exception {
        // Reset again after each test as well, so the next test's setup starts from the same
        // state.
        LinkageTestSupport.resetSingletons();
    }

    /** What the rule editor hands the steps of a new item of this area. */
    static Bundle extras(byte type) {
        // Marks the item as a new one (the add action) of the given area, for the rule held in
        // ruleUid.
        Bundle extras = new Bundle();
        extras.putByte(CommonData.CUSTOM_LINK_ADD_TYPE, type);
        extras.putByte(CommonData.CUSTOM_LINK_ACTION_KEY, CommonData.CUSTOM_LINK_ACTION_ADD);
        extras.putLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ID, ruleUid);
        return extras;
    }

    static <T extends Activity> T open(Class<T> page, Bundle extras) {
        // Targets the page class with the app context, so the page can be built outside any
        // starting activity.
        return open(page, new Intent(CLibApplication.getAppContext(), page).putExtras(extras));
    }

    static <T extends Activity> T open(Class<T> page, Intent intent) {
        // setup() runs the page through create, start and resume before it is returned.
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        // Runs work the page posted to the main looper, so its lists and state are filled before
        // assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page the given one started, started in turn. */
    static <T extends Activity> T next(Activity from, Class<T> page) {
        // Robolectric removes this intent from the queue, so each started page can be taken once
        // and a later call sees only newer starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early when the page started something other than the expected page.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return open(page, intent);
    }

    /** The rows a list shows, laid out. */
    static List<View> rows(View list) {
        // Lists only create their row views when measured and laid out; the exact size is fixed,
        // and its tall height lets every row of these small lists get a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            // Skips hidden rows and rows laid out with no height, so only what a user would see is
            // returned.
            if (row.getVisibility() == View.VISIBLE && row.getHeight() > 0) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Taps the first view in the title's right area, the page's Next, Done or Save button in these
     * tests.
     */
    static void titleButton(Activity page) {
        ((ViewGroup) page.findViewById(R.id.base_title_right)).getChildAt(0).performClick();
    }

    /** The device choice: each row's name, with " *" when ticked, " ~" when partly. */
    static List<String> choice(SelectDevActivity page) {
        List<String> out = new ArrayList<>();
        for (View row : rows(page.findViewById(R.id.list_dev))) {
            ImageView tick = (ImageView) row.findViewById(R.id.img_is_select);
            // A row counts as ticked when its tick image was made from the selected drawable; a
            // colour filter on that image then marks a partial tick.
            boolean ticked = shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.img_group_dev_select;
            // For example an unticked row gives "Heater plug", a fully ticked one "Lamp plug *"
            // and a group with some devices ticked "Switches and plugs ~".
            out.add(texts(row).get(0) + (!ticked ? "" : tick.getColorFilter() == null ? " *" : " ~"));
        }
        return out;
    }

    static View choiceRow(SelectDevActivity page, int index) {
        // Index into the visible rows only, as rows() returns them.
        return rows(page.findViewById(R.id.list_dev)).get(index);
    }

    /** Picks a device type; the device choice it opens. */
    static SelectDevActivity pick(ChooseTypeActivity choose, String type) {
        ListView types = (ListView) choose.findViewById(R.id.list_type);
        // Finds the type's row by its text and clicks it at its adapter position, as a tap on the
        // list would.
        View row = withText(types, type);
        types.performItemClick(row, types.getPositionForView(row), 0);
        return next(choose, SelectDevActivity.class);
    }

    /** The action editor's rows: "[group]" for a shown header, else the config's title and value. */
    static List<String> actions(ActionEditActivity page) {
        List<String> out = new ArrayList<>();
        for (View row : rows(page.findViewById(R.id.list_action))) {
            // Texts of a row joined by spaces, e.g. a config titled "Power" with value "On" reads
            // "Power On".
            out.add(String.join(" ", texts(row)));
        }
        return out;
    }

    /** The action editor's Done, its rows' switches tapped first. */
    static void done(ActionEditActivity edit, int... switches) {
        // Rows are laid out again for each tap, since a tap can change the list.
        for (int row : switches) {
            rows(edit.findViewById(R.id.list_action)).get(row).findViewById(R.id.chb_config_value).performClick();
        }
        titleButton(edit);
    }

    /** The rule editor's rows as their texts, less the Delete each item's row slides out. */
    static List<String> editor(CustomLinkageEditActivity page) {
        List<String> out = new ArrayList<>();
        for (View row : rows(page.findViewById(R.id.list_cuslink_edit))) {
            // Removes the slide-out Delete text so a row reads only what the item shows, e.g.
            // "Plug On".
            out.add(String.join(" ", texts(row)).replace(" Delete", ""));
        }
        return out;
    }

    /** Taps the rule editor's row that starts with this text. */
    static void tap(CustomLinkageEditActivity page, String start) {
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list_cuslink_edit);
        for (View row : rows(list)) {
            // The first row whose joined text starts with the prefix wins, so a short prefix such
            // as "IF" picks the relation row.
            if (String.join(" ", texts(row)).startsWith(start)) {
                list.performItemClick(row, list.getPositionForView(row), 0);
                return;
            }
        }
        // The error lists the editor's rows so a failed lookup shows what was there.
        throw new AssertionError(start + " not in " + editor(page));
    }

    /** The open wheel dialog's wheels. */
    public static List<NumberPicker> wheels() {
        List<NumberPicker> wheels = new ArrayList<>();
        // The dialog's content holds a view whose second child is the row of wheels; only
        // NumberPicker children of that row are collected, in order.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.lay_dialog_content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof NumberPicker) {
                wheels.add((NumberPicker) row.getChildAt(i));
            }
        }
        return wheels;
    }

    public static String range(NumberPicker wheel) {
        String[] values = wheel.getDisplayedValues();
        // First and last displayed values and the one at the current index, e.g. minutes 0 to 59
        // resting at 0 gives "0..59@0".
        return values[0] + ".." + values[values.length - 1] + "@" + values[wheel.getValue()];
    }

    /** Turns a wheel as a finger does: it reports where it came to rest. */
    static void scroll(NumberPicker wheel, int index) {
        // setValue alone does not call the change listener, so the listener is called by hand with
        // the old and new index, as a user scroll would.
        int old = wheel.getValue();
        wheel.setValue(index);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, index);
    }

    public static void ok() {
        // The dialog's positive button; the dialog's listener decides whether the value is taken.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
    }

    static LnkgCustomManifestDeviceExport type(List<LnkgCustomManifestDeviceExport> types, String device) {
        for (LnkgCustomManifestDeviceExport type : types) {
            // Matches the manifest's device name, such as "plug" or "smart_box", exactly.
            if (type.device.equals(device)) {
                return type;
            }
        }
        // The error carries the missing device name.
        throw new AssertionError(device);
    }

    @Test
    public void customRuleIsMadeFromTheTemplateListSavedAndRunFromTheRuleList() {
        // The first template group's bar starts the rule editor; its controller is kept so the
        // editor can be paused and resumed later.
        Activity modules = shown(openLinkage());
        ExpandableListView templates = (ExpandableListView) modules.findViewById(R.id.slv_main_dev_list);
        ((GroupHolderView) templates.getExpandableListAdapter().getGroupView(0, false, null, templates).getTag())
                .linBar.performClick();
        ActivityController<CustomLinkageEditActivity> controller = Robolectric.buildActivity(
                CustomLinkageEditActivity.class, shadowOf(modules).getNextStartedActivity()).setup();
        CustomLinkageEditActivity page = controller.get();
        // A new rule shows an empty name row, the IF relation, and an add row under each area.
        assertEquals(List.of("", "IF All of these happen", "Add a trigger", "THEN", "Add an action"), editor(page));
        // Saving with no name is refused with a toast and the page stays open.
        titleButton(page);
        assertEquals("Give the linkage a name", ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.edt_cuslink_name)).setText("Siren on motion");
        tap(page, "Add a trigger");
        // The only motion sensor comes ticked along with its group, so Next goes straight on.
        SelectDevActivity select = pick(next(page, ChooseTypeActivity.class), "Motion sensor");
        assertEquals(List.of("Sensors *", "Hall motion sensor *"), choice(select));
        titleButton(select);
        done(next(select, ActionEditActivity.class));
        // The editor only shows items added by other pages after it is resumed.
        controller.pause().resume();
        titleButton(page);
        // A rule with a trigger but no action is refused in turn.
        assertEquals("Add at least one action", ShadowToast.getTextOfLatestToast());

        tap(page, "Add an action");
        SetThenActionActivity then = next(page, SetThenActionActivity.class);
        // The first row of the action kind page leads to the device type choice.
        then.findViewById(R.id.rel_line1).performClick();
        select = pick(next(then, ChooseTypeActivity.class), "RF gateway");
        titleButton(select);
        done(next(select, ActionEditActivity.class));
        // Finishing the action editor also closes the action kind page.
        assertTrue(then.isFinishing());
        controller.pause().resume();
        assertEquals(List.of("Siren on motion", "IF All of these happen", "Motion sensor Detected", "Add a trigger",
                "THEN", "RF gateway On", "Add an action"), editor(page));

        titleButton(page);
        // A valid rule is saved and the editor closes; settle lets the save complete before the
        // list is reopened.
        assertTrue(page.isFinishing());
        settle();
        Activity rules = shown(openLinkage());
        assertEquals("Siren on motion", lm.getCustomRules().get(0).module_name);
        // Tapping a custom rule's row in the rule list runs it.
        row(rules, "Siren on motion").llRootView.performClick();
        settle();
        assertEquals("The rule ran", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCustomRuleIsEditedFromTheRuleList() {
        // The rule is built through the manager's own calls, one config per item, each finished
        // into the rule in the order it should be shown.
        Long trigger = lm.newCustomConfig(false, true);
        lm.configCustomDeviceType(trigger, type(lm.getCustomTriggerDevices(), "smart_box"));
        lm.configCustomDeviceSn(trigger, new LnkgCustomDevSn(GATEWAY, BOX));
        lm.finishCustomConfig(ruleUid, trigger);
        Long delay = lm.newCustomConfig(true, false);
        // A delay of 30 seconds, shown as "0:30" in the editor.
        lm.configCustomDelay(delay, 30);
        lm.finishCustomConfig(ruleUid, delay);
        Long then = lm.newCustomConfig(false, false);
        lm.configCustomDeviceType(then, type(lm.getCustomExecuteDevices(), "plug"));
        lm.configCustomDeviceSn(then, new LnkgCustomDevSn(GATEWAY, LAMP_PLUG));
        lm.finishCustomConfig(ruleUid, then);
        lm.configCustomRuleName(ruleUid, "Lamp after the box");
        // Zero is the success result of storing the rule; the stored rule's id is read after
        // settle so the edit can be checked against it.
        assertEquals(0, lm.communityRuleSet(lm.finishCustomRule(ruleUid)));
        settle();
        int ruleId = lm.getCustomRules().get(0).ruleId;

        Activity rules = shown(openLinkage());
        // Sliding the rule's row and tapping Edit starts the editor for the stored rule.
        slide(rules, "Lamp after the box", "Edit");
        ActivityController<CustomLinkageEditActivity> controller = Robolectric.buildActivity(
                CustomLinkageEditActivity.class, shadowOf(rules).getNextStartedActivity()).setup();
        CustomLinkageEditActivity page = controller.get();
        // the box, which can act too, stays a trigger
        assertEquals(List.of("Lamp after the box", "IF All of these happen", "Smart box On", "Add a trigger",
                "THEN", "Delay 0:30", "Plug On", "Add an action"), editor(page));

        tap(page, "Plug");
        // Tapping the first switch turns the plug's action from On to Off.
        done(next(page, ActionEditActivity.class), 0);
        controller.pause().resume();
        // Tapping the relation row toggles All to Any.
        tap(page, "IF");
        // Row 5 is the delay (name, IF, trigger, add trigger, THEN, delay), and its slide-out
        // button removes it.
        rows(page.findViewById(R.id.list_cuslink_edit)).get(5).findViewById(R.id.slide_container_1).performClick();
        assertEquals(List.of("Lamp after the box", "IF Any of these happens", "Smart box On", "Add a trigger",
                "THEN", "Plug Off", "Add an action"), editor(page));

        titleButton(page);
        settle();
        // Saving an edited rule keeps one rule with the same id rather than adding another.
        assertEquals(1, lm.getCustomRules().size());
        LnkgCustomRuleExport saved = lm.getCustomRules().get(0);
        assertEquals(ruleId, saved.ruleId);
        // "Any" is stored as the "or" relation, and the smart box keeps its trigger flag.
        assertEquals("or", saved.if_condition.getTriggerRelation());
        assertTrue(saved.if_condition.triggers.get(0).getConfigTrigger());
        assertEquals(1, saved.then_condition.size());
        // Only the plug action remains, holding the Off value of 0.
        assertEquals(Integer.valueOf(0), saved.then_condition.get(0).configs.get(0).getIntSetValue());
    }

    @Test
    public void editorRowShowsNothingLeftFromTheItemItShowedBefore() {
        Long trigger = lm.newCustomConfig(false, true);
        lm.configCustomDeviceType(trigger, type(lm.getCustomTriggerDevices(), "smart_box"));
        lm.configCustomDeviceSn(trigger, new LnkgCustomDevSn(GATEWAY, BOX));
        lm.finishCustomConfig(ruleUid, trigger);
        // Two plug actions, the lamp's first, so the editor shows two "Plug On" rows.
        for (long plug : new long[] {LAMP_PLUG, HEATER_PLUG}) {
            Long then = lm.newCustomConfig(false, false);
            lm.configCustomDeviceType(then, type(lm.getCustomExecuteDevices(), "plug"));
            lm.configCustomDeviceSn(then, new LnkgCustomDevSn(GATEWAY, plug));
            lm.finishCustomConfig(ruleUid, then);
        }
        lm.configCustomRuleName(ruleUid, "Plugs after the box");
        assertEquals(0, lm.communityRuleSet(lm.finishCustomRule(ruleUid)));
        settle();
        Bundle extras = new Bundle();
        extras.putByte(CommonData.CUSTOM_LINK_ACTION_KEY, CommonData.CUSTOM_LINK_ACTION_MOD);
        extras.putInt(CommonData.CUSTOM_LINK_RULE_ID, lm.getCustomRules().get(0).ruleId);
        // The edit (mod) action with the stored rule id opens the editor on an existing rule
        // instead of a new one.
        CustomLinkageEditActivity page = open(CustomLinkageEditActivity.class, extras);
        // Tapping an item opens its action editor; the intent carries the id of the copy being
        // edited.
        tap(page, "Plug On");
        long edited = shadowOf(page).getNextStartedActivity().getLongExtra(CommonData.CUSTOM_LINK_CONFIG_RULE_ID, 0);
        // the heater's action has no setting chosen; the lamp's row goes, the heater's takes its place
        lm.peekCustomRule(edited).then_condition.get(1).configs.get(0).checked = false;
        // Row 5 is the lamp's action; deleting it moves the heater's item into the row view the
        // lamp's used.
        rows(page.findViewById(R.id.list_cuslink_edit)).get(5).findViewById(R.id.slide_container_1).performClick();
        assertEquals(List.of("Plugs after the box", "IF All of these happen", "Smart box On", "Add a trigger",
                "THEN", "Plug", "Add an action"), editor(page));
    }

    @Test
    public void switchPathsAreDescribedAndAConfigHashesAsItCompares() throws Exception {
        // A manifest with one global config and a set value of zero.
        LnkgCustomManifest manifest = JSON.parseObject(
                "{\"global_config\":[{\"config_name\":\"paths\",\"ui_type\":8,\"set_value\":0}]}", LnkgCustomManifest.class);
        LnkgCustomGlobalRuleConfigItemExport paths = new LnkgCustomGlobalRuleConfigItemExport(manifest.global_config.get(0), manifest);
        // no device to count the paths of: three
        assertEquals("All off", LnkgCustomUtils.parseSetValueMean(paths));
        // The value 5 is 101 in binary, so the first and third paths are described as on.
        assertEquals("1、3 on", LnkgCustomUtils.parseConfigItemMean(new ArrayList<Long>(), paths.config_name, 5));

        // A deep copy whose mutex state is then changed must still equal the original and hash the
        // same, so equality ignores the mutex state.
        LnkgCustomConfigItemExport excluded = paths.config_name.deepCloneToNewObject();
        excluded.setMutexState(LnkgCustomConfigItemExport.MUTEX_STATE_CONFIG);
        assertEquals(paths.config_name, excluded);
        assertEquals(paths.config_name.hashCode(), excluded.hashCode());
    }

    @Test
    public void devicesAreChosenAndTheirActionSetIntoTheRule() {
        // Starting from the type choice of a new THEN item and picking the plug type.
        SelectDevActivity select = pick(open(ChooseTypeActivity.class, extras(CommonData.CUSTOM_LINK_TYPE_THEN)), "Plug");
        // Both plugs come unticked under their type's group.
        assertEquals(List.of("Switches and plugs", "Lamp plug", "Heater plug"), choice(select));
        titleButton(select);
        assertEquals("Select at least one device", ShadowToast.getTextOfLatestToast());
        // Refused choices start no page.
        assertNull(shadowOf(select).getNextStartedActivity());

        // Ticking the group's header ticks every device in it.
        choiceRow(select, 0).findViewById(R.id.img_is_select).performClick();
        assertEquals(List.of("Switches and plugs *", "Lamp plug *", "Heater plug *"), choice(select));
        titleButton(select);
        ActionEditActivity edit = next(select, ActionEditActivity.class);
        // The action editor is titled with the chosen type and lists that type's configs.
        assertEquals("Plug", edit.getTitle().toString());
        assertEquals(List.of("Power On"), actions(edit));
        // Tapping the switch before Done leaves the action at 0.
        done(edit, 0);
        // Done closes both the action editor and the device choice.
        assertTrue(edit.isFinishing() && select.isFinishing());
        LnkgCustomRuleDeviceItemExport then = lm.peekCustomRule(ruleUid).then_condition.get(0);
        assertEquals("plug", then.getConfigDevice().device);
        assertFalse(then.getConfigTrigger());
        // Both chosen plugs are stored on one action item, in the order they are listed.
        assertEquals(List.of(LAMP_PLUG, HEATER_PLUG), then.getSelectDevSn());
        assertEquals(Integer.valueOf(0), then.configs.get(0).getIntSetValue());
    }

    @Test
    public void deviceChoiceGroupsByLabelOrAloneAndTicksADeviceWhereverItIsListed() {
        // A label holding only the lamp; saving it returns 0 and settle lets it reach the
        // community before the choice is opened.
        LnkgLabelExport desk = new LnkgLabelExport(0, "Desk");
        desk.addDev(LAMP_PLUG);
        assertEquals(0, lm.setLabelOfCurCommunity(desk));
        settle();
        SelectDevActivity select = pick(open(ChooseTypeActivity.class, extras(CommonData.CUSTOM_LINK_TYPE_THEN)), "Plug");
        // Label groups come before the type's group, so the lamp is listed twice.
        assertEquals(List.of("Desk", "Lamp plug", "Switches and plugs", "Lamp plug", "Heater plug"), choice(select));

        // Tapping the lamp in the label ticks it in both places and leaves the type's group partly
        // ticked.
        choiceRow(select, 1).performClick();
        assertEquals(List.of("Desk *", "Lamp plug *", "Switches and plugs ~", "Lamp plug *", "Heater plug"), choice(select));
        // a partly ticked group is cleared whole
        choiceRow(select, 2).findViewById(R.id.img_is_select).performClick();
        assertEquals(List.of("Desk", "Lamp plug", "Switches and plugs", "Lamp plug", "Heater plug"), choice(select));

        // a device in no label is a group of its own; the only one of its type comes ticked
        select = pick(open(ChooseTypeActivity.class, extras(CommonData.CUSTOM_LINK_TYPE_THEN)), "RF gateway");
        assertEquals(List.of("RF Gateway *"), choice(select));

        // the gateway's light groups stand for the whole gateway: a tap ticks it, the next clears it
        StandInState.state(StandInState.handleOf("RF Gateway")).put("groupInfos", JSON.parse("[{group_id:1, group_type:0,"
                + " dev_cnt:1, name:'Lamps', dev_sn:[" + LAMP_PLUG + "]}, {group_id:2, group_type:0, dev_cnt:1, name:'Heaters',"
                + " dev_sn:[" + HEATER_PLUG + "]}]"));
        // With the gateway's light groups stored, the plug choice starts with the gateway followed
        // by the groups.
        select = pick(open(ChooseTypeActivity.class, extras(CommonData.CUSTOM_LINK_TYPE_THEN)), "Plug");
        choiceRow(select, 0).findViewById(R.id.img_is_select).performClick();
        assertEquals(List.of("RF Gateway *", "Lamps *", "Heaters *"), choice(select).subList(0, 3));
        choiceRow(select, 0).findViewById(R.id.img_is_select).performClick();
        assertEquals(List.of("RF Gateway", "Lamps", "Heaters"), choice(select).subList(0, 3));
        choiceRow(select, 1).performClick();
        assertEquals(List.of("RF Gateway *", "Lamps *", "Heaters *"), choice(select).subList(0, 3));
        // Tapping a group again clears the gateway and its groups, so nothing is chosen and Next
        // is refused.
        choiceRow(select, 1).performClick();
        titleButton(select);
        assertEquals("Select at least one device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceChoiceKeepsAGatewayApartFromItsSubDeviceAndHandsItOnAtNextOnly() {
        LnkgCustomManifestDeviceExport plugs = type(lm.getCustomExecuteDevices(), "plug");
        plugs.exttype.get(0).add(3); // the gateway is of this kind too
        // The item gets its device type before the device choice is opened on it directly, by its
        // item id.
        Long item = lm.newCustomConfig(false, false);
        lm.configCustomDeviceType(item, plugs);
        Bundle extras = extras(CommonData.CUSTOM_LINK_TYPE_THEN);
        extras.putLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ITEM_ID, item);
        SelectDevActivity select = open(SelectDevActivity.class, extras);
        // The gateway counts as a plug here but is listed apart from the plug group, and not under
        // it.
        assertEquals(List.of("Switches and plugs", "Lamp plug", "Heater plug", "RF Gateway"), choice(select));

        // the lamp, then its gateway, then the gateway off again
        choiceRow(select, 1).performClick();
        choiceRow(select, 3).findViewById(R.id.img_is_select).performClick();
        choiceRow(select, 3).findViewById(R.id.img_is_select).performClick();
        // Ticking the gateway and then clearing it leaves the lamp ticked.
        assertEquals(List.of("Switches and plugs ~", "Lamp plug *", "Heater plug", "RF Gateway"), choice(select));
        titleButton(select);
        // Next writes the choice into the item, here the lamp alone.
        assertEquals(List.of(LAMP_PLUG), lm.peekCustomConfig(item).getSelectDevSn());

        // back from the actions, a change reaches the item at the next Next only
        choiceRow(select, 1).performClick();
        // A tap alone leaves the stored choice as it was.
        assertEquals(List.of(LAMP_PLUG), lm.peekCustomConfig(item).getSelectDevSn());
        choiceRow(select, 3).findViewById(R.id.img_is_select).performClick();
        choiceRow(select, 1).performClick();
        titleButton(select);
        // The gateway is stored before the lamp.
        assertEquals(List.of(GATEWAY, LAMP_PLUG), lm.peekCustomConfig(item).getSelectDevSn());
        choiceRow(select, 1).performClick();
        titleButton(select);
        // Clearing the lamp leaves the gateway alone.
        assertEquals(List.of(GATEWAY), lm.peekCustomConfig(item).getSelectDevSn());
    }

    @Test
    public void actionEditorOffersTheConfigGroupsOfTheItemsArea() {
        SelectDevActivity select = pick(open(ChooseTypeActivity.class, extras(CommonData.CUSTOM_LINK_TYPE_IF)), "Smart box");
        titleButton(select);
        // As a trigger the smart box offers only its power config.
        assertEquals(List.of("Power On"), actions(next(select, ActionEditActivity.class)));

        select = pick(open(ChooseTypeActivity.class, extras(CommonData.CUSTOM_LINK_TYPE_THEN)), "Smart box");
        titleButton(select);
        ActionEditActivity edit = next(select, ActionEditActivity.class);
        // As an action it also offers the path config.
        assertEquals(List.of("Power On", "Path All"), actions(edit));
        rows(edit.findViewById(R.id.list_action)).get(1).performClick();
        // Setting the wheel without its listener is enough here, since Ok reads the wheel's value.
        wheels().get(0).setValue(2);
        ok();
        // Unticking the config keeps its value, so the row still shows "Path 2".
        rows(edit.findViewById(R.id.list_action)).get(1).findViewById(R.id.img_config_check).performClick();
        assertEquals(List.of("Power On", "Path 2"), actions(edit));
        done(edit);
        LnkgCustomRuleDeviceItemExport then = lm.peekCustomRule(ruleUid).then_condition.get(0);
        // The config keeps value 2 with checked false, and nothing reaches the IF area.
        assertEquals(Integer.valueOf(2), then.configs.get(1).getIntSetValue());
        assertFalse(then.configs.get(1).checked);
        assertTrue(lm.peekCustomRule(ruleUid).if_condition.triggers.isEmpty());
    }

    @Test
    public void thenDelayIsSetOnTheWheels() {
        SetThenActionActivity then = open(SetThenActionActivity.class, extras(CommonData.CUSTOM_LINK_TYPE_THEN));
        // The action kind page offers device control and a delay.
        assertEquals(List.of("Control a device", "Delay"), texts(then.findViewById(R.id.base_content)));
        then.findViewById(R.id.rel_line1).performClick();
        assertEquals(ChooseTypeActivity.class.getName(), shadowOf(then).getNextStartedActivity().getComponent().getClassName());

        then.findViewById(R.id.rel_line2).performClick();
        List<NumberPicker> wheels = wheels();
        // Hours 0 to 1, minutes 0 to 59 and seconds 0 to 59, starting at one second.
        assertEquals("[0..1@0, 0..59@0, 0..59@1]", List.of(range(wheels.get(0)), range(wheels.get(1)), range(wheels.get(2))).toString());
        scroll(wheels.get(1), 2);
        wheels.get(2).setValue(5);
        ok();
        // Minutes at index 2 and seconds at 5 give 2 * 60 + 5 = 125 seconds on the new THEN item.
        assertEquals(Integer.valueOf(125), lm.peekCustomRule(ruleUid).then_condition.get(0).delay);
        assertTrue(then.isFinishing());
    }

    @Test
    public void delayWheelsKeepTheDelayAboveZeroAndWithinItsRange() {
        SetThenActionActivity then = open(SetThenActionActivity.class, extras(CommonData.CUSTOM_LINK_TYPE_THEN));
        then.findViewById(R.id.rel_line2).performClick();
        List<NumberPicker> wheels = wheels();
        // Scrolling the seconds to 0 while hours and minutes are 0 would give no delay, so the
        // wheel is moved back to 1.
        scroll(wheels.get(2), 0);
        assertEquals(1, wheels.get(2).getValue());
        // Setting the wheel directly skips that check, so Ok sees a delay of zero.
        wheels.get(2).setValue(0);
        ok();
        // A zero delay is not stored and the page stays open.
        assertTrue(lm.peekCustomRule(ruleUid).then_condition.isEmpty());
        assertFalse(then.isFinishing());

        // a delay the manifest gives no range goes up to 10 minutes: no hours wheel
        LnkgCustomRuleDeviceItemExport delay = new LnkgCustomRuleDeviceItemExport(0, JSON.parseObject(
                "{\"then_extra_actions\":[{\"config_name\":\"delay\",\"ui_type\":9}]}", LnkgCustomManifest.class));
        // The dialog is shown straight from the helper for a delay config with no range.
        CuslinkUIHelper.showDelaySelecDialog(then, true, "Delay", 0, 0, delay,
                new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener());
        wheels = wheels();
        // Minutes 0 to 10 and seconds, starting again at one second.
        assertEquals("[0..10@0, 0..59@1]", List.of(range(wheels.get(0)), range(wheels.get(1))).toString());
    }
}
