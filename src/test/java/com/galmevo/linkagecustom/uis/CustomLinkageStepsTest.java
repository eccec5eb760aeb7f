package com.galmevo.linkagecustom.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LinkageTestSupport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.uis.helpers.CuslinkUIHelper;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;
import com.ixnezo.common.CustomWheelViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The steps that make a custom rule's item: device type, devices, actions, and the THEN delay. */
@RunWith(RobolectricTestRunner.class)
public class CustomLinkageStepsTest {
    static final long GATEWAY = 8201300001L, LAMP_PLUG = 7101000022L, HEATER_PLUG = 7101000023L;
    static LinkageManager lm;
    static Long ruleUid;

    @Before
    public void freshStart() throws Exception {
        LinkageTestSupport.resetSingletons();
        Robolectric.buildActivity(Activity.class).setup();
        lm = LinkageManager.getInstance();
        LinkageTestSupport.login("ann");
        ruleUid = lm.newCustomRule();
    }

    @After
    public void resetSingletons() throws Exception {
        LinkageTestSupport.resetSingletons();
    }

    static Bundle extras(byte type) {
        Bundle extras = new Bundle();
        extras.putByte(CommonData.CUSTOM_LINK_ADD_TYPE, type);
        extras.putByte(CommonData.CUSTOM_LINK_ACTION_KEY, CommonData.CUSTOM_LINK_ACTION_ADD);
        extras.putLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ID, ruleUid);
        return extras;
    }

    static <T extends Activity> T open(Class<T> page, Bundle extras) {
        return open(page, new Intent(CLibApplication.getAppContext(), page).putExtras(extras));
    }

    static <T extends Activity> T open(Class<T> page, Intent intent) {
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page the given one started, started in turn. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return open(page, intent);
    }

    /** The rows a list shows, laid out. */
    static List<View> rows(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && row.getHeight() > 0) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The device choice as "name" or "name *" when ticked. */
    static List<String> choice(SelectDevActivity page) {
        List<String> out = new ArrayList<>();
        for (View row : rows(page.findViewById(R.id.list_dev))) {
            ImageView tick = (ImageView) row.findViewById(R.id.img_is_select);
            boolean ticked = shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.img_group_dev_select
                    && tick.getColorFilter() == null;
            out.add(text(row, R.id.txv_dev_name) + (ticked ? " *" : ""));
        }
        return out;
    }

    static View choiceRow(SelectDevActivity page, int index) {
        return rows(page.findViewById(R.id.list_dev)).get(index);
    }

    static SelectDevActivity chooseType(byte type, String name) {
        ChooseTypeActivity choose = open(ChooseTypeActivity.class, extras(type));
        ListView types = (ListView) choose.findViewById(R.id.list_type);
        for (View row : rows(types)) {
            if (((TextView) row).getText().toString().equals(name)) {
                types.performItemClick(row, types.getPositionForView(row), 0);
            }
        }
        return next(choose, SelectDevActivity.class);
    }

    /** The action editor as "title value" rows, "[group]" for a shown group header. */
    static List<String> actions(ActionEditActivity page) {
        List<String> out = new ArrayList<>();
        for (View row : rows(page.findViewById(R.id.list_action))) {
            out.add(row.findViewById(R.id.txt_action_item_name) != null ? "[" + text(row, R.id.txt_action_item_name) + "]"
                    : text(row, R.id.txt_config_title) + " " + text(row, R.id.txt_config_value));
        }
        return out;
    }

    @Test
    public void devicesAreChosenAndTheirActionSetIntoTheRule() {
        SelectDevActivity select = chooseType(CommonData.CUSTOM_LINK_TYPE_THEN, "Plug");
        assertEquals(Arrays.asList("Switches and plugs", "Lamp plug", "Heater plug"), choice(select));

        ((ViewGroup) select.findViewById(R.id.base_title_right)).getChildAt(0).performClick();
        assertEquals("Select at least one device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        choiceRow(select, 0).findViewById(R.id.img_is_select).performClick();
        assertEquals(Arrays.asList("Switches and plugs *", "Lamp plug *", "Heater plug *"), choice(select));
        ((ViewGroup) select.findViewById(R.id.base_title_right)).getChildAt(0).performClick();
        ActionEditActivity edit = next(select, ActionEditActivity.class);
        assertEquals("Plug", edit.getTitle().toString());
        assertEquals(Arrays.asList("Power On"), actions(edit));

        ((CompoundButton) rows(edit.findViewById(R.id.list_action)).get(0).findViewById(R.id.chb_config_value)).performClick();
        assertEquals(Arrays.asList("Power Off"), actions(edit));
        ((ViewGroup) edit.findViewById(R.id.base_title_right)).getChildAt(0).performClick();
        assertTrue(edit.isFinishing() && select.isFinishing());
        LnkgCustomRuleDeviceItemExport then = lm.peekCustomRule(ruleUid).then_condition.get(0);
        assertEquals("plug", then.getConfigDevice().device);
        assertFalse(then.getConfigTrigger());
        assertEquals(Arrays.asList(LAMP_PLUG, HEATER_PLUG), then.getSelectDevSn());
        assertEquals(Integer.valueOf(0), then.configs.get(0).getIntSetValue());
    }
}
