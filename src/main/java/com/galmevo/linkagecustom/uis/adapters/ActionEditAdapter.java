/*
 * Adapts action-edit data for an ExpandableListView. Groups are selectable options shown with a
 * radio image and a name. Children are config items, each drawn by a ViewHolder chosen from the
 * item's ui_type. With one group or none, group headers shrink to hidden zero-size views, so the
 * children appear as a flat list. setCurrentRuleUid loads the serial numbers already selected for
 * a rule, and every child bind passes them to its holder in a Bundle. A tap on a group header is
 * forwarded to the listener registered through setGroupItemClickListener.
 */
package com.galmevo.linkagecustom.uis.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.CommView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkConditionGroupData;
import com.galmevo.linkagecustom.uis.view.ViewHolder;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义动作编辑的页面的适配器
 *
 */
public class ActionEditAdapter extends BaseExpandableListAdapter {

    /**
     * If the group count is at or below this, headers are hidden. Child rows get their split flag
     * set only when there are more groups than this.
     */
    private final static int GROUPS_NUM_1 = 1;
    private List<CuslnkConditionGroupData> mGroupData;
    /**
     * Holds one child list per group position. A null list counts as zero children.
     */
    private List<List<LnkgCustomRuleConfigItemExport>> mDevChildeData;
    private Context mContext;
    /**
     * Null until setCurrentRuleUid is called; child binds put whatever it holds into their Bundle,
     * null included.
     */
    private ArrayList<Long> mSelectSn; // 已经选择的设备的sn列表
    private CallBackInterface callBackInterface = null;
    private OnGroupClickListener mGroupClickListener = null;
    private OnChildClickListener mChildClickListener = null;

    public ActionEditAdapter(@NonNull Context context, List<CuslnkConditionGroupData> groupData,
                             @NonNull List<List<LnkgCustomRuleConfigItemExport>> childDatas) {
        this.mContext = context;
        mGroupData = groupData;
        this.mDevChildeData = childDatas;
    }

    /**
     * 分组对应的项被选中时的回调
     *
     */
    public interface OnGroupClickListener {
        void onItemClick(CuslnkConditionGroupData groudData, int groupPosition);
    }

    /**
     * 每个子项被点击的时候的回调
     */
    public interface OnChildClickListener {
        void onItemClick(LnkgCustomRuleConfigItemExport childData, int groupPosition, int childPosition);
    }

    /**
     * 设置一条规则
     *
     * @param ruleUid 规则id
     */
    public void setCurrentRuleUid(Long ruleUid) {

        // The given id is looked up as a custom config id through LinkageManager.
        LnkgCustomRuleDeviceItemExport ruleDevItem = LinkageManager.getInstance().peekCustomConfig(ruleUid);
        if (null == ruleDevItem) {
            // An unknown id gives an empty list rather than null, so later binds still pass a
            // list.
            mSelectSn = new ArrayList<Long>();
            return;
        }

        // 初始化已选sn列表
        mSelectSn = ruleDevItem.getSelectDevSn();
    }

    /**
     * 获取子项
     *
     * @param groupPosition 分组的位置
     * @param childPosition item的位置
     * @return item
     */
    @Override
    public LnkgCustomRuleConfigItemExport getChild(int groupPosition, int childPosition) {

        // The outer list must have an entry for each group position; only the inner list is
        // checked.
        List<LnkgCustomRuleConfigItemExport> childTmpList = mDevChildeData.get(groupPosition);
        LnkgCustomRuleConfigItemExport resultItem = null;
        // A null or empty inner list returns null. A non-empty list is indexed with childPosition
        // directly.
        if (childTmpList != null && childTmpList.size() > 0) {
            resultItem = childTmpList.get(childPosition);
        }

        return resultItem;
    }

    /**
     * 获取子项ID
     *
     * @param groupPosition 分组的位置
     * @param childPosition item的位置
     * @return itemId
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The base result is discarded. The type is the child's config ui_type, or 0 when the
        // child is null.
        super.getChildType(groupPosition, childPosition);
        LnkgCustomRuleConfigItemExport config = getChild(groupPosition, childPosition);
        return null != config ? config.config_name.ui_type : 0;
    }

    @Override
    public int getChildTypeCount() {
        // Returned child types must lie below the ordinal of VIEW_MAX so the list's view recycling
        // can keep rows apart by type.
        return ViewType.VIEW_MAX.ordinal();
    }

    /**
     * 获取子项view
     *
     * @param groupPosition 父类index
     * @param childPosition 子类index
     * @param isLastChild   是否子项的最后一个？
     * @param convertView   子类的view
     * @param parent        父类
     * @return item的view
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        LnkgCustomRuleConfigItemExport viewData = getChild(groupPosition, childPosition);

        int columnItemType = getChildType(groupPosition, childPosition);

        // A ui_type that passes checkUiID is used as an index into ViewType.values(); any other
        // value falls back to VIEW_TYPE_NONE.
        CommView viewHolder = ViewHolder.getViewHolder(convertView, inflater, ViewType.checkUiID(columnItemType)
                ? ViewType.values()[columnItemType] : ViewType.VIEW_TYPE_NONE);
        //如果是none，就直接返回一个虚的
        if (convertView == null) {
            // When no holder exists for a fresh row, a plain text row is inflated and returned
            // without any data bound to it.
            if (viewHolder == null) {
                convertView = inflater.inflate(R.layout.list_item_text_value, null);
                return convertView;
            } else {
                convertView = viewHolder.itemRoot;
                // The holder is stored as the tag of the row it built, so a recycled row carries
                // it along.
                convertView.setTag(viewHolder);
            }
        }

        // 设置是否要画间隔
        viewHolder.setViewIndentSplit(getGroupCount() > GROUPS_NUM_1, childPosition);
        viewHolder.setViewValue(viewData, mContext, callBackInterface);
        // A new Bundle is made on every bind, carrying the selected serial list under KEY_ARRAY.
        Bundle bundle = new Bundle();
        bundle.putSerializable(CommonData.KEY_ARRAY, mSelectSn);
        viewHolder.setViewExtValue(bundle);
        return convertView;

    }

    /**
     * 获取子项个数
     *
     * @param groupPosition 分组index
     * @return 子项个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<LnkgCustomRuleConfigItemExport> childTmpList = mDevChildeData.get(groupPosition);
        return null != childTmpList ? childTmpList.size() : 0;
    }

    @Override
    public CuslnkConditionGroupData getGroup(int groupPosition) {
        CuslnkConditionGroupData groupData = null;
        // Guards against a null or empty list but not against a position out of range.
        if (null != mGroupData && mGroupData.size() > 0) {
            groupData = mGroupData.get(groupPosition);
        }
        return groupData;
    }

    @Override
    public int getGroupCount() {
        // A null group list reports zero groups, which also makes getGroupView return the empty
        // placeholder.
        return null != mGroupData ? mGroupData.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolderView holderView = null;
        final CuslnkConditionGroupData groupData;
        //如果是none，就直接显示一个0宽度大小的空view
        if (convertView == null || convertView.getTag() instanceof String) {
            convertView = View.inflate(mContext,
                    R.layout.cuslink_action_item_group, null);
            holderView = new GroupHolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (GroupHolderView) convertView.getTag();
        }

        // With 0 or 1 groups, the inflated header is dropped and a hidden 0x0 view tagged
        // "GroupEmpty" is returned instead.
        if (getGroupCount() <= GROUPS_NUM_1) {
            convertView = new View(mContext);
            convertView.setTag("GroupEmpty");
            convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
            convertView.setVisibility(View.GONE);
            return convertView;
        }

        groupData = getGroup(groupPosition);
        // A null group returns the inflated row without binding it.
        if (groupData == null)
            return convertView;

        // The bottom divider shows only when the group is expanded and has at least one child.
        if (getChildrenCount(groupPosition) != 0 && isExpanded) {
            holderView.mViewLineBottom.setVisibility(View.VISIBLE);
        } else {
            holderView.mViewLineBottom.setVisibility(View.GONE);
        }

        // A selected group shows the checked radio image and the main colour for its name; other
        // groups show the unchecked image and black_40.
        holderView.mImgRedio.setImageResource(groupData.is_select_group ? R.drawable.radio_choose : R.drawable.radio_choose_no);
        holderView.mTxtName.setText(String.valueOf(groupData.group_name));

        holderView.mTxtName.setTextColor(mContext.getResources().getColor(groupData.is_select_group ? R.color.main_color : R.color.black_40));

        // The whole header row is the click target. setGroupItemClickListener must have been
        // called before any header is tapped.
        holderView.mBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGroupClickListener.onItemClick(groupData, groupPosition);
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /* ==========================中间类============================ */

    /**
     * 组的数据持有者
     */
    public class GroupHolderView {
        public View mBar;
        public ImageView mImgRedio;
        public TextView mTxtName;
        public View mViewLineTop;
        public View mViewLineBottom;

        /**
         * The root view itself becomes mBar, the view given the click listener in getGroupView.
         */
        public GroupHolderView(View view) {
            this.mBar = view;
            mTxtName = (TextView) view.findViewById(R.id.txt_action_item_name);
            mImgRedio = (ImageView) view.findViewById(R.id.img_action_item_radio);
            mViewLineTop = view.findViewById(R.id.img_action_item_line_top);
            mViewLineBottom = view.findViewById(R.id.img_action_item_line_bottom);
        }
    }

    // ===========================被调用============================
    public void setCallBackInterface(CallBackInterface callBackInterface) {
        this.callBackInterface = callBackInterface;
    }

    public void setGroupItemClickListener(OnGroupClickListener listener) {
        this.mGroupClickListener = listener;
    }

    public void setChildItemClickListener(OnChildClickListener listener) {
        mChildClickListener = listener;
    }
}
