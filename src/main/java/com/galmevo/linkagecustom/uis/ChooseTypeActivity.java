/*
 * Lists the trigger or action device types that can go into a rule, and turns a pick into a new
 * rule item. onCreate reads "type" and copies the matching list from LinkageManager into mTypes.
 * initSubView shows their names in the same order, so a row's position indexes mTypes. chooseType
 * creates the item, sets its device type, and opens the device chooser with the incoming extras
 * plus the new item's uid.
 */
package com.galmevo.linkagecustom.uis;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;
import com.ixnezo.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device types of the custom manifest that can trigger (type IF) or act (type THEN) with the
 * devices of the home; a pick makes the rule's new item of that type and goes on to its devices.
 * Extras: "type", "action" and "config_rule_id", handed on with "config_rule_item_id".
 */
public class ChooseTypeActivity extends BaseActivity {
    private final List<LnkgCustomManifestDeviceExport> mTypes = new ArrayList<>();
    private Bundle mBundle;
    /**
     * From the "type" extra; IF unless another value is passed.
     */
    private byte mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mType = mBundle.getByte(CommonData.CUSTOM_LINK_ADD_TYPE, CommonData.CUSTOM_LINK_TYPE_IF);
        LinkageManager lm = LinkageManager.getInstance();
        // Copied into mTypes; a null list leaves it empty, and the list then shows txt_type_empty.
        List<LnkgCustomManifestDeviceExport> types = mType == CommonData.CUSTOM_LINK_TYPE_IF
                ? lm.getCustomTriggerDevices() : lm.getCustomExecuteDevices();
        if (types != null) {
            mTypes.addAll(types);
        }
        setContentView(R.layout.cuslink_choose_type);
        setTitle(getString(R.string.cuslink_choose_type));
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        ListView list = (ListView) findViewById(R.id.list_type);
        list.setEmptyView(findViewById(R.id.txt_type_empty));
        // Names are added in mTypes order, so the clicked position is the index into mTypes.
        List<String> names = new ArrayList<>();
        for (LnkgCustomManifestDeviceExport type : mTypes) {
            names.add(type.show_name);
        }
        list.setAdapter(new ArrayAdapter<>(this, R.layout.cuslink_choose_type_item, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseType(mTypes.get(position));
            }
        });
    }

    private void chooseType(LnkgCustomManifestDeviceExport type) {
        LinkageManager lm = LinkageManager.getInstance();
        // Each pick creates a new item; its trigger flag is true only for type IF.
        long itemUid = lm.newCustomConfig(false, mType == CommonData.CUSTOM_LINK_TYPE_IF);
        lm.configCustomDeviceType(itemUid, type);
        // The copy carries the rule id, type and action on to later pages, together with the new
        // item's uid.
        Bundle bundle = new Bundle(mBundle);
        bundle.putLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ITEM_ID, itemUid);
        UIHelper.showPage(this, SelectDevActivity.class, bundle);
    }
}
