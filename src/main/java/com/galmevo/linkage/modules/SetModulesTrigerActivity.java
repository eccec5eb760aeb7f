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
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.muduleslist.LnkModuleUtils;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The module rule editor: a new rule from a template (moduleId, isCreate) or a copy of a rule
 * (ruleId, isCreate false). Each device of the rule lists the home's devices of its kind to choose
 * (a new rule starts with all of them) and the configs the user sets: the paths of a multi-path
 * switch and the key of an IR remote have rows of their own, the others show their value. Save
 * sends the rule through LinkageManager; the lists show it after the library's event.
 */
public class SetModulesTrigerActivity extends BaseActivity {
    private LnkgRuleExport rule;
    private LinearLayout container;
    /** The config rows of each device of the rule, told when its chosen devices change. */
    private final HashMap<LnkgModuleConfigExport, List<CommViewHolder>> configRows =
            new HashMap<LnkgModuleConfigExport, List<CommViewHolder>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        boolean isCreate = extras.getBoolean("isCreate", true);
        rule = isCreate ? LinkageManager.getInstance().generateEmptyRule(extras.getInt("moduleId"))
                : LinkageManager.getInstance().getRuleCopy(extras.getInt("ruleId"));
        ScrollView page = new ScrollView(this);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        page.addView(container);
        setContentView(page);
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
        for (LnkgModuleConfigExport device : rule.config.triggers) {
            addDevice(device, devs, isCreate);
        }
        for (LnkgModuleConfigExport device : rule.config.executives) {
            addDevice(device, devs, isCreate);
        }
    }

    private void addDevice(final LnkgModuleConfigExport device, List<DevInfo> devs, boolean isCreate) {
        if (!"link_server".equals(device.device)) {
            TextView header = new TextView(this);
            header.setText(device.show_name);
            header.setPadding(0, MyUtils.dip2px(this, 16), 0, 0);
            addIndented(header);
            for (DevInfo dev : devs) {
                if (LnkModuleUtils.isHasDevByTypes(Collections.singletonList(dev), device.deviceTypes, false)) {
                    addChoice(device, dev.sn, WuDev.getWuDevName(dev), isCreate);
                }
            }
        }
        WuDev type = ShareData.getDevTypeCallback().getDevTypeClass(device.deviceTypes);
        List<CommViewHolder> rows = new ArrayList<CommViewHolder>();
        for (LnkgConfigItemExport item : device.for_user_config) {
            CommViewHolder row = item.uiType == LnkgConfigItemExport.UI_TYPE.TYPE_IRTDEV
                    ? new ViewHolderIrtdev(getLayoutInflater())
                    : type instanceof RFLHXSwitchDev ? new ViewHolderDhx(getLayoutInflater())
                    : new ValueRow(getLayoutInflater());
            row.setViewHolder(item, this, 0, View.VISIBLE);
            container.addView(row.itemRoot);
            rows.add(row);
        }
        configRows.put(device, rows);
        showChosenDevices(device);
    }

    private void addChoice(final LnkgModuleConfigExport device, final long sn, String name, boolean isCreate) {
        if (isCreate && !device.sn.contains(sn)) {
            device.sn.add(sn);
        }
        CheckBox choice = new CheckBox(this);
        choice.setText(name);
        choice.setChecked(device.sn.contains(sn));
        choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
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
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.page_padding);
        container.addView(view, params);
    }

    private void showChosenDevices(LnkgModuleConfigExport device) {
        Bundle extValue = new Bundle();
        extValue.putSerializable("key.arr", new ArrayList<Long>(device.sn));
        for (CommViewHolder row : configRows.get(device)) {
            row.setViewExtValue(extValue);
        }
    }

    private void save() {
        if (LinkageManager.getInstance().communityRuleSet(rule) == 0) {
            finish();
        } else {
            AlertToast.showAlert(this, getString(R.string.err_connection_fail));
        }
    }

    /** A config row that shows its value (the label of an enumerated one). */
    static class ValueRow extends CommViewHolder {
        private final TextView txvValue;

        ValueRow(LayoutInflater inflater) {
            itemRoot = inflater.inflate(R.layout.lnk_config_value_item, null);
            txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
            imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
            viewBottom = itemRoot.findViewById(R.id.view_bottom);
            txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
        }

        @Override
        protected void setViewHolder(Object data, Context ctx, int isSelect, int dividerLayout) {
            LnkgConfigItemExport item = (LnkgConfigItemExport) data;
            setCommHolderTitle(item.title);
            setImvIsShow(dividerLayout);
            txvValue.setText(item.range != null && item.range.desc != null ? item.range.desc.get(item.getRangIndex()).label
                    : TextUtils.join(", ", item.setValue));
        }
    }
}
