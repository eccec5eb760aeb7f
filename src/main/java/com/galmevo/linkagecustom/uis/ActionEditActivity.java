/*
 * Lets the user choose which config group of one rule item is in use, and edit that group's
 * configs. onCreate looks up the item by config_rule_item_id through LinkageManager and wires an
 * adapter over mGroups and mChildren. refresh rebuilds both lists from the item's IF or THEN
 * groups and expands only the group in use. A group tap and a changed config both change the item
 * first and then redraw. Done hands the item to the rule under config_rule_id.
 */
package com.galmevo.linkagecustom.uis;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomGroupItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.uis.adapters.ActionEditAdapter;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkConditionGroupData;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.utils.ActivityManagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings of a rule item (config_rule_item_id): the config groups of its area (IF or THEN),
 * one of them in use with its configs open; Done puts the item into the rule (config_rule_id) and
 * goes back to the rule, past the steps that made the item.
 */
public class ActionEditActivity extends BaseActivity implements CallBackInterface {
    /**
     * One header per shown group; entry i here belongs with entry i of mChildren, since refresh
     * adds to both in the same step.
     */
    private final List<CuslnkConditionGroupData> mGroups = new ArrayList<>();
    /**
     * Rows per group. The selected group's entry is the item's own configs list, not a copy, so
     * row edits change the item directly; other groups get a fresh empty list.
     */
    private final List<List<LnkgCustomRuleConfigItemExport>> mChildren = new ArrayList<>();
    private ExpandableListView mList;
    private ActionEditAdapter mAdapter;
    private LnkgCustomRuleDeviceItemExport mItem;
    /**
     * Both uids are 0 when their extra is missing.
     */
    private long mRuleUid;
    private long mItemUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mRuleUid = bundle.getLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ID, 0);
        mItemUid = bundle.getLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ITEM_ID, 0);
        // The item made by the earlier steps, or null for an unknown uid.
        mItem = LinkageManager.getInstance().peekCustomConfig(mItemUid);
        setContentView(R.layout.cuslink_action_edit);
        if (mItem == null) {
            finish();
            return;
        }
        setTitle(mItem.getConfigDevice().show_name);
        addTitleButton(getString(R.string.cuslink_action_done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishItem();
            }
        });
        // The adapter holds the same lists that refresh fills, so after a rebuild it only needs a
        // notify.
        mAdapter = new ActionEditAdapter(this, mGroups, mChildren);
        mAdapter.setCurrentRuleUid(mItemUid);
        mAdapter.setCallBackInterface(this);
        mAdapter.setGroupItemClickListener(new ActionEditAdapter.OnGroupClickListener() {
            @Override
            public void onItemClick(CuslnkConditionGroupData groudData, int groupPosition) {
                // The choice is kept on the item by group name; refresh then rebuilds so this
                // group expands and the others collapse.
                mItem.changeCurrentGroup(groudData.group_name);
                refresh();
            }
        });
        // mList comes from initSubView and must already be set here, after setContentView.
        mList.setAdapter(mAdapter);
        refresh();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mList = (ExpandableListView) findViewById(R.id.list_action);
        mList.setGroupIndicator(null);
    }

    /** The groups that suit the item's devices; the one in use shows its configs. */
    private void refresh() {
        mGroups.clear();
        mChildren.clear();
        // The item's trigger flag picks the IF groups or the THEN groups; a null list is treated
        // as empty.
        List<LnkgCustomGroupItemExport> groups = mItem.getConfigTrigger()
                ? mItem.getConfigDevice().custom_linkage.if_group : mItem.getConfigDevice().custom_linkage.then_group;
        for (LnkgCustomGroupItemExport group : groups != null ? groups : Collections.<LnkgCustomGroupItemExport>emptyList()) {
            // Groups with no valid config are left out of the list.
            if (!group.existValidConfig) {
                continue;
            }
            CuslnkConditionGroupData data = new CuslnkConditionGroupData();
            data.group_name = group.name;
            // The group in use is matched by name; no group is selected while current_select_group
            // is null.
            data.is_select_group = mItem.current_select_group != null && group.name.equals(mItem.current_select_group.name);
            mGroups.add(data);
            mChildren.add(data.is_select_group && mItem.configs != null ? mItem.configs
                    : new ArrayList<LnkgCustomRuleConfigItemExport>());
        }
        // Notify before expanding, so the list knows the new group count.
        mAdapter.notifyDataSetChanged();
        // For example, with three groups where the second is selected, group 1 expands and groups
        // 0 and 2 collapse.
        for (int i = 0; i < mGroups.size(); i++) {
            if (mGroups.get(i).is_select_group) {
                mList.expandGroup(i);
            } else {
                mList.collapseGroup(i);
            }
        }
    }

    /** A row changed its config: the exclusions between the configs are worked out anew. */
    @Override
    public void onConfigChanged(LnkgCustomRuleConfigItemExport config) {
        // A new value may exclude other configs of the item or release them, so the rows are
        // redrawn to show that.
        mItem.checkMutexState();
        mAdapter.notifyDataSetChanged();
    }

    private void finishItem() {
        // The item goes into the rule before any page closes.
        LinkageManager.getInstance().finishCustomConfig(mRuleUid, mItemUid);
        // The pages of the steps close, then this one, so back lands on the rule.
        ActivityManagement.getInstance().finishActivity(SelectDevActivity.class);
        ActivityManagement.getInstance().finishActivity(ChooseTypeActivity.class);
        ActivityManagement.getInstance().finishActivity(SetThenActionActivity.class);
        finish();
    }
}
