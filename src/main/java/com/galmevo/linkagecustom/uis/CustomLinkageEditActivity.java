/*
 * Builds the rule editor from the draft rule that LinkageManager holds under mRuleUid. onCreate
 * opens the draft, with editCustomRule for rule_id when the action is MOD and newCustomRule
 * otherwise, then wires the adapter. onResume, which also runs on return from the item steps,
 * calls refresh to rebuild three groups (period, IF, THEN) from the draft. Row taps, header taps
 * and swipes change the draft through LinkageManager and then refresh. Save checks the draft and
 * sends it with communityRuleSet, dropping the draft only on success; back drops it without
 * sending.
 */
package com.galmevo.linkagecustom.uis;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.adapters.CustomLinkageEditAdapter;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItemTitle;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom linkage rule being made (action 1) or edited (action 2, rule_id): its name, its IF
 * triggers and THEN actions, each added through the steps that make an item, opened to change
 * its settings, or slid away; the IF header switches between all and any trigger. Save sends the
 * rule to the home.
 */
public class CustomLinkageEditActivity extends BaseActivity {
    /**
     * mTitles entry i is a group header and mItems entry i is its rows; addGroup adds both
     * together.
     */
    private final List<CuslnkEditItemTitle> mTitles = new ArrayList<>();
    private final List<List<CuslnkEditItem>> mItems = new ArrayList<>();
    private SwipeListView mList;
    private EditText mEdtName;
    private CustomLinkageEditAdapter mAdapter;
    /**
     * The draft's uid, passed to every LinkageManager call on this page.
     */
    private Long mRuleUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        LinkageManager lm = LinkageManager.getInstance();
        // The action key reads as 0 when missing, which makes a new rule.
        mRuleUid = extras.getByte(CommonData.CUSTOM_LINK_ACTION_KEY) == CommonData.CUSTOM_LINK_ACTION_MOD
                ? lm.editCustomRule(extras.getInt(CommonData.CUSTOM_LINK_RULE_ID)) : lm.newCustomRule();
        setContentView(R.layout.cuslink_edit_activity);
        LnkgCustomRuleExport rule = lm.peekCustomRule(mRuleUid);
        // With no draft the page closes; mAdapter then stays null, so onResume skips refresh,
        // which would read the rule.
        if (rule == null) {
            finish();
            return;
        }
        setTitle(R.string.cuslink_edit_title);
        // mEdtName lives in the list header that initSubView inflates, so it must be set by this
        // point.
        mEdtName.setText(rule.module_name);
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mAdapter = new CustomLinkageEditAdapter(this, mTitles, mItems);
        mAdapter.setSwipeListView(mList);
        mAdapter.setOnChildSwipeItemClickListener(new BaseSwipeAdapter.OnSwipeItemClickListener<CuslnkEditItem>() {
            @Override
            public void onItemClick(CuslnkEditItem item, int position, String text) {
                // The slid row's item is removed from the draft and the list is rebuilt.
                LinkageManager.getInstance().deleteCustomConfig(mRuleUid, item.rule_item);
                refresh();
            }
        });
        // No refresh here; onResume follows onCreate and fills the list.
        mList.setAdapter(mAdapter);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mList = (SwipeListView) findViewById(R.id.list_cuslink_edit);
        View header = getLayoutInflater().inflate(R.layout.cuslink_edit_header, mList, false);
        mEdtName = (EditText) header.findViewById(R.id.edt_cuslink_name);
        mList.addHeaderView(header);
        mList.setGroupIndicator(null);
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                LnkgCustomRuleExport rule = LinkageManager.getInstance().peekCustomRule(mRuleUid);
                // Only the IF header acts: a tap switches the trigger relation, and only when
                // there is an if_condition.
                if (mTitles.get(groupPosition).type == CuslnkEditItemTitle.ITEMTYPE_IF && rule.if_condition != null) {
                    LinkageManager.getInstance().configCustomRuleTriggerRelation(mRuleUid,
                            "or".equals(rule.if_condition.getTriggerRelation()) ? "and" : "or");
                    refresh();
                }
                // Returning true consumes the tap, so header taps never collapse a group and the
                // groups stay as refresh expanded them.
                return true;
            }
        });
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openItem(mItems.get(groupPosition).get(childPosition));
                return true;
            }
        });
    }

    /** The rule as the steps left it. */
    @Override
    protected void onResume() {
        // This refresh also runs on return from the item steps, so new or changed items show.
        super.onResume();
        if (mAdapter != null) {
            refresh();
        }
    }

    private void refresh() {
        LnkgCustomRuleExport rule = LinkageManager.getInstance().peekCustomRule(mRuleUid);
        mTitles.clear();
        mItems.clear();
        // The period group has a header only: it has no items, and addType 0 adds no add row.
        addGroup(CuslnkEditItemTitle.ITEMTYPE_PERIOD, "", null, 0);
        // The IF title describes the relation; it gets null when there is no if_condition.
        addGroup(CuslnkEditItemTitle.ITEMTYPE_IF, LnkgCustomUtils.parseRelationMean(this,
                rule.if_condition != null ? rule.if_condition.getTriggerRelation() : null),
                rule.if_condition != null ? rule.if_condition.triggers : null, CuslnkEditItem.ITEMTYPE_CONTENT_IF_ADD);
        addGroup(CuslnkEditItemTitle.ITEMTYPE_THEN, "", rule.then_condition, CuslnkEditItem.ITEMTYPE_CONTENT_THEN_ADD);
        mAdapter.notifyDataSetChanged();
        // Every group is expanded on each rebuild.
        for (int i = 0; i < mTitles.size(); i++) {
            mList.expandGroup(i);
        }
    }

    /** A header, a row for each item and the row that adds one (none when addType is 0). */
    private void addGroup(byte type, String title, List<LnkgCustomRuleDeviceItemExport> ruleItems, int addType) {
        CuslnkEditItemTitle header = new CuslnkEditItemTitle();
        header.type = type;
        header.title = title;
        mTitles.add(header);
        List<CuslnkEditItem> rows = new ArrayList<>();
        // A null list gives only the header and the add row; for example, two triggers give two
        // item rows plus the add row, three rows in all.
        for (LnkgCustomRuleDeviceItemExport ruleItem : ruleItems != null ? ruleItems : new ArrayList<LnkgCustomRuleDeviceItemExport>()) {
            CuslnkEditItem row = new CuslnkEditItem();
            row.itemType = type == CuslnkEditItemTitle.ITEMTYPE_IF ? CuslnkEditItem.ITEMTYPE_CONTENT_IF_NOMARL
                    : CuslnkEditItem.ITEMTYPE_CONTENT_THEN_NOMARL;
            row.rule_item = ruleItem;
            // Delay items have no device; their name is the delay text plus the formatted seconds.
            if (ruleItem.getItemType() == LnkgCustomRuleDeviceItemExport.TYPE_DELAY) {
                row.name = getString(R.string.cuslink_then_delay) + " " + TimeUtils.durationFormatSecond(this, ruleItem.delay);
                row.icon_path = ruleItem.icon;
            } else {
                row.name = ruleItem.getConfigDevice().show_name;
                row.icon_path = ruleItem.getConfigDevice().icon;
                // The value text comes from the selected device sns and the configs as an array,
                // or null when the item has no configs.
                row.set_value = LnkgCustomUtils.parseSetValueMean(ruleItem.getSelectDevSn(),
                        ruleItem.configs != null ? ruleItem.configs.toArray(new LnkgCustomRuleConfigItemExport[0]) : null);
                row.relation = LnkgCustomUtils.parseDevRelationMean(this, ruleItem.getTriggerRelation());
            }
            rows.add(row);
        }
        // The add row has no rule_item; openItem recognises it by itemType alone.
        if (addType != 0) {
            CuslnkEditItem add = new CuslnkEditItem();
            add.itemType = addType;
            rows.add(add);
        }
        mItems.add(rows);
    }

    /** An "add" row starts the steps of a new item; a device item opens its settings. */
    private void openItem(CuslnkEditItem row) {
        // Every step page gets the rule uid and the ADD action; editing an item overrides the
        // action below.
        Bundle bundle = new Bundle();
        bundle.putLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ID, mRuleUid);
        bundle.putByte(CommonData.CUSTOM_LINK_ACTION_KEY, CommonData.CUSTOM_LINK_ACTION_ADD);
        // itemType is checked first, so rule_item, which is null on add rows, is read only for
        // item rows.
        if (row.itemType == CuslnkEditItem.ITEMTYPE_CONTENT_IF_ADD) {
            bundle.putByte(CommonData.CUSTOM_LINK_ADD_TYPE, CommonData.CUSTOM_LINK_TYPE_IF);
            UIHelper.showPage(this, ChooseTypeActivity.class, bundle);
        } else if (row.itemType == CuslnkEditItem.ITEMTYPE_CONTENT_THEN_ADD) {
            bundle.putByte(CommonData.CUSTOM_LINK_ADD_TYPE, CommonData.CUSTOM_LINK_TYPE_THEN);
            // A THEN item starts at SetThenActionActivity, not at the type chooser.
            UIHelper.showPage(this, SetThenActionActivity.class, bundle);
        } else if (row.rule_item.getItemType() == LnkgCustomRuleDeviceItemExport.TYPE_CONFIG) {
            bundle.putByte(CommonData.CUSTOM_LINK_ADD_TYPE, row.rule_item.getConfigTrigger()
                    ? CommonData.CUSTOM_LINK_TYPE_IF : CommonData.CUSTOM_LINK_TYPE_THEN);
            bundle.putByte(CommonData.CUSTOM_LINK_ACTION_KEY, CommonData.CUSTOM_LINK_ACTION_MOD);
            // editCustomConfig gives the uid that ActionEditActivity peeks its item by.
            bundle.putLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ITEM_ID,
                    LinkageManager.getInstance().editCustomConfig(row.rule_item));
            UIHelper.showPage(this, ActionEditActivity.class, bundle);
        }
    }

    /** A rule needs a name, a trigger and an action; once the home took it the page closes. */
    private void save() {
        LinkageManager lm = LinkageManager.getInstance();
        LnkgCustomRuleExport rule = lm.peekCustomRule(mRuleUid);
        String name = mEdtName.getText().toString().trim();
        // The first failing check wins, in this order: name, then trigger, then action.
        int error = TextUtils.isEmpty(name) ? R.string.cuslink_edit_name_empty
                : rule.if_condition == null || LnkgCustomUtils.isEmpty(rule.if_condition.triggers) ? R.string.cuslink_edit_need_if
                : LnkgCustomUtils.isEmpty(rule.then_condition) ? R.string.cuslink_edit_need_then : 0;
        if (error == 0) {
            // The name is set on the draft before the rule is sent.
            lm.configCustomRuleName(mRuleUid, name);
            // Any non-zero result from communityRuleSet counts as a failed save.
            error = lm.communityRuleSet(rule) == 0 ? 0 : R.string.cuslink_edit_save_fail;
        }
        // On any error the message is shown and the page stays open with the draft kept, so the
        // user can try again.
        if (error != 0) {
            AlertToast.showAlert(this, getString(error));
            return;
        }
        // The draft is dropped only after the home accepted the rule.
        lm.finishCustomRule(mRuleUid);
        finish();
    }

    /** Leaving without saving drops the draft. */
    @Override
    protected void onBackBtnClick() {
        LinkageManager.getInstance().finishCustomRule(mRuleUid);
        super.onBackBtnClick();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path, so the draft is dropped either way.
        onBackBtnClick();
    }
}
