/*
 * Builds a scrolling page for one linkage rule, made empty from a template or copied from a stored
 * rule, and edits that rule object in place. For each trigger device and then each executive
 * device, it adds a header and one check box per matching device of the home, followed by one
 * config row per user config item. Checking a box changes that device's sn list and passes the new
 * list to its rows as "key.arr". The nested ValueRow edits a row's setValue through wheel dialogs,
 * and save hands the whole rule to LinkageManager, closing the page only on success.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;
import com.galmevo.linkage.datas.LnkgRangeExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.muduleslist.LnkModuleUtils;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The module rule editor: a new rule from a template (moduleId, isCreate) or a copy of a rule
 * (ruleId, isCreate false). Each device of the rule lists the home's devices of its kind to choose
 * (a new rule starts with all of them) and the configs the user sets: the paths of a multi-path
 * switch and the key of an IR remote have rows of their own, the others show their value and a
 * tap changes it. Save sends the rule through LinkageManager; the lists show it after the
 * library's event.
 */
public class SetModulesTrigerActivity extends BaseActivity {
    /**
     * The check boxes and rows change this object directly, and it is what save sends.
     */
    private LnkgRuleExport rule;
    private LinearLayout container;
    /** The config rows of each device of the rule, told when its chosen devices change. */
    private final HashMap<LnkgModuleConfigExport, List<CommViewHolder>> configRows =
            new HashMap<LnkgModuleConfigExport, List<CommViewHolder>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the defaults apply: a new rule for moduleId 0.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        boolean isCreate = extras.getBoolean("isCreate", true);
        rule = isCreate ? LinkageManager.getInstance().generateEmptyRule(extras.getInt("moduleId"))
                : LinkageManager.getInstance().getRuleCopy(extras.getInt("ruleId"));
        ScrollView page = new ScrollView(this);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        page.addView(container);
        setContentView(page);
        // A null rule from either call closes the page with a connection error before any row
        // refers to it.
        if (rule == null) {
            AlertToast.showAlert(this, getString(R.string.err_connection_fail));
            finish();
            return;
        }
        setTitle(rule.config.module_name);
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ArrayList<DevInfo> devs = LnkModuleUtils.getAllDevInfoVirtual();
        // Triggers are added before executives, so the page lists the devices in that order.
        for (LnkgModuleConfigExport device : rule.config.triggers) {
            addDevice(device, devs, isCreate);
        }
        for (LnkgModuleConfigExport device : rule.config.executives) {
            addDevice(device, devs, isCreate);
        }
    }

    private void addDevice(final LnkgModuleConfigExport device, List<DevInfo> devs, boolean isCreate) {
        // A link_server device gets no header or device choices, but its config rows are still
        // added below.
        if (!"link_server".equals(device.device)) {
            TextView header = new TextView(this);
            header.setText(device.show_name);
            header.setPadding(0, MyUtils.dip2px(this, 16), 0, 0);
            addIndented(header);
            for (DevInfo dev : devs) {
                // Each device of the home is tested alone against this rule device's types, so
                // only devices of that kind become choices.
                if (LnkModuleUtils.isHasDevByTypes(Collections.singletonList(dev), device.deviceTypes, false)) {
                    addChoice(device, dev.sn, WuDev.getWuDevName(dev), isCreate);
                }
            }
        }
        WuDev type = ShareData.getDevTypeCallback().getDevTypeClass(device.deviceTypes);
        List<CommViewHolder> rows = new ArrayList<CommViewHolder>();
        for (LnkgConfigItemExport item : device.for_user_config) {
            // The IR check comes first, so an IR key item gets the IR row even when the device
            // type is an RFLHXSwitchDev; other items of that type get a ViewHolderDhx, and all the
            // rest a ValueRow.
            CommViewHolder row = item.uiType == LnkgConfigItemExport.UI_TYPE.TYPE_IRTDEV
                    ? new ViewHolderIrtdev(getLayoutInflater())
                    : type instanceof RFLHXSwitchDev ? new ViewHolderDhx(getLayoutInflater())
                    : new ValueRow(getLayoutInflater());
            // Every row starts with isSelect 0 and its divider shown.
            row.setViewHolder(item, this, 0, View.VISIBLE);
            container.addView(row.itemRoot);
            rows.add(row);
        }
        // Must be stored before showChosenDevices, which looks the rows up here; that first call
        // gives each row the devices chosen so far.
        configRows.put(device, rows);
        showChosenDevices(device);
    }

    private void addChoice(final LnkgModuleConfigExport device, final long sn, String name, boolean isCreate) {
        // On a new rule every matching device starts chosen, and the contains check keeps an sn
        // from being added twice; a copied rule keeps its own choices.
        if (isCreate && !device.sn.contains(sn)) {
            device.sn.add(sn);
        }
        CheckBox choice = new CheckBox(this);
        choice.setText(name);
        choice.setChecked(device.sn.contains(sn));
        choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Removing first and adding back only when checked leaves at most one entry per
                // sn, whatever the previous state.
                device.sn.remove(sn);
                if (checked) {
                    device.sn.add(sn);
                }
                showChosenDevices(device);
            }
        });
        addIndented(choice);
    }

    private void addIndented(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Headers and check boxes are indented by the page padding; config rows are added without
        // these params.
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.page_padding);
        container.addView(view, params);
    }

    private void showChosenDevices(LnkgModuleConfigExport device) {
        Bundle extValue = new Bundle();
        // A fresh copy is made for each call, so later changes to device.sn do not alter a list a
        // row was already given.
        extValue.putSerializable("key.arr", new ArrayList<Long>(device.sn));
        for (CommViewHolder row : configRows.get(device)) {
            row.setViewExtValue(extValue);
        }
    }

    private void save() {
        // A result of 0 closes the page; any other result keeps the page and its edits so the user
        // can save again.
        if (LinkageManager.getInstance().communityRuleSet(rule) == 0) {
            finish();
        } else {
            AlertToast.showAlert(this, getString(R.string.err_connection_fail));
        }
    }

    /**
     * A config row that shows its value in the form of its kind (times of day, on/off, the label of
     * an enumerated value, a number with its unit); a tap changes it in that form.
     */
    static class ValueRow extends CommViewHolder implements View.OnClickListener {
        private final TextView txvValue;
        private LnkgConfigItemExport item;
        private Context ctx;
        /** What a tap offers: the values (an on/off's are its value_map indexes) and their labels. */
        private final List<Integer> values = new ArrayList<Integer>();
        private final List<String> labels = new ArrayList<String>();

        ValueRow(LayoutInflater inflater) {
            itemRoot = inflater.inflate(R.layout.lnk_config_value_item, null);
            txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
            imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
            viewBottom = itemRoot.findViewById(R.id.view_bottom);
            txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
            // The whole row is the tap target.
            itemRoot.setOnClickListener(this);
        }

        @Override
        protected void setViewHolder(Object data, Context ctx, int isSelect, int dividerLayout) {
            item = (LnkgConfigItemExport) data;
            this.ctx = ctx;
            setCommHolderTitle(item.title);
            setImvIsShow(dividerLayout);
            values.clear();
            labels.clear();
            // The choices come from the first source that applies: on/off for a check box (0
            // close, 1 open), then the labelled values of range.desc, then every step from start
            // to end. For example, start 16, end 18 and step 1 give 16, 17 and 18 with the unit.
            // Otherwise there are no choices, and the raw value is shown.
            if (item.uiType == LnkgConfigItemExport.UI_TYPE.TYPE_CHECKBOX) {
                addChoice(0, ctx.getString(R.string.linkage_custom_close));
                addChoice(1, ctx.getString(R.string.linkage_custom_open));
            } else if (item.range.desc != null) {
                for (LnkgRangeExport.DescItem desc : item.range.desc) {
                    addChoice(desc.value, desc.label);
                }
            } else if (item.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS) {
                for (int value = item.range.start; value <= item.range.end; value += item.range.step) {
                    addChoice(value, value + item.getConfigUnit());
                }
            }
            showValue();
        }

        private void addChoice(int value, String label) {
            values.add(value);
            labels.add(label);
        }

        /** The positions of setValue that hold a time of day (a timer's, a period's ends). */
        private List<Integer> times() {
            List<Integer> times = new ArrayList<Integer>();
            // A UI type may list the positions in setValue that hold times; positions past the end
            // of setValue are dropped, e.g. [0, 1] with a single value gives [0].
            List<Integer> index = LnkgConfigItemExport.timeValueIndex.get(item.getUiType());
            for (int i = 0; index != null && i < index.size(); i++) {
                if (index.get(i) < item.setValue.size()) {
                    times.add(index.get(i));
                }
            }
            return times;
        }

        private void showValue() {
            List<String> times = new ArrayList<String>();
            for (int index : times()) {
                // Times are stored as minutes from midnight and shown as clock times.
                times.add(LnkgCustomUtils.calculateMinuteFromZero(item.setValue.get(index)));
            }
            // Only the first value picks the label; when it is not among the choices, the raw
            // values are joined with the unit, so 3 and 5 show as "3, 5" followed by the unit.
            int choice = values.indexOf(item.setValue.get(0));
            // Times take precedence over labels, and labels over raw values.
            txvValue.setText(!times.isEmpty() ? TextUtils.join(" - ", times) : choice >= 0 ? labels.get(choice)
                    : TextUtils.join(", ", item.setValue) + item.getConfigUnit());
        }

        @Override
        public void onClick(View v) {
            List<Integer> times = times();
            if (!times.isEmpty()) {
                // Works on a copy of setValue, so backing out of any time dialog leaves the item
                // as it was.
                pickTime(times, 0, new ArrayList<Integer>(item.setValue));
            } else if (!values.isEmpty()) {
                CustomWheelViewHelper.CustomWheelItem wheel = CustomWheelViewHelper.buildWheelItem().addDataSource(labels)
                        .wheelIndex(0).currentValue(Math.max(0, values.indexOf(item.setValue.get(0))));
                CustomWheelViewHelper.showCustomWheelDialog(ctx, item.title, Collections.singletonList(wheel),
                        new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                            @Override
                            public void onSure(String... selectedValue) {
                                // The chosen label is mapped back to its value by position; if
                                // labels repeat, the first one's value is taken.
                                item.setValue.set(0, values.get(labels.indexOf(selectedValue[0])));
                                showValue();
                            }
                        });
            }
        }

        /** Asks for each time of the value in turn, on hour and minute wheels; sets them after the last. */
        private void pickTime(final List<Integer> times, final int at, final ArrayList<Integer> value) {
            // Minutes from midnight: 510 opens the wheels at 8 hours and 30 minutes.
            int minutes = value.get(times.get(at));
            List<CustomWheelViewHelper.CustomWheelItem> wheels = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
            // The start and end captions appear only when the value holds two or more times; the
            // first time is the start and every later one an end.
            wheels.add(CustomWheelViewHelper.buildWheelItem().label(ctx.getString(R.string.timeformat_hour))
                    .addDataSource(TimeUtils.getHourStrings(0, 23 * 3600, 1)).wheelIndex(0).currentValue(minutes / 60)
                    .wheelDesc(times.size() < 2 ? null : ctx.getString(at == 0 ? R.string.linkage_time_start
                            : R.string.linkage_time_end)));
            wheels.add(CustomWheelViewHelper.buildWheelItem().label(ctx.getString(R.string.timeformat_min))
                    .addDataSource(TimeUtils.getMinStrings(0, 59 * 60, 1)).wheelIndex(1).currentValue(minutes % 60));
            CustomWheelViewHelper.showCustomWheelDialog(ctx, item.title, wheels,
                    new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                        @Override
                        public void onSure(String... selectedValue) {
                            // The hour and minute from the wheels are stored back as minutes: 8
                            // and 30 give 510.
                            value.set(times.get(at), LnkgCustomUtils.parseInt(selectedValue[0]) * 60
                                    + LnkgCustomUtils.parseInt(selectedValue[1]));
                            // Each confirmation opens the next time's dialog; only the last one
                            // writes the copy into setValue and redraws.
                            if (at + 1 < times.size()) {
                                pickTime(times, at + 1, value);
                            } else {
                                item.setValue = value;
                                showValue();
                            }
                        }
                    });
        }
    }
}
