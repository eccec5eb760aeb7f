/*
 * Lets the user pick which devices and light groups a single custom linkage rule item applies to,
 * shown as an expandable list. The rule item is found by the id in the launch extras. Its device
 * entries and gateway group entries are copied into working lists (devcieSnList, groupIdList),
 * along with a flat list of selected serial numbers (selectSns). refreshGroupData rebuilds the
 * parallel groupData/devChildeData lists from those working lists, and ListItemAdapter renders
 * them; taps edit the working lists through the add/remove helpers and then call notifyDataChanged
 * to rebuild. saveSelectResult copies the working lists back into the rule item, on Next when
 * adding and on back when modifying.
 */
package com.galmevo.linkagecustom.uis;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.modules.AnimatedExpandableListView;
import com.galmevo.linkagecustom.datas.LnkgCustomDevSn;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;
import com.galmevo.linkagecustom.uis.uiDatas.LabelDevInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectDevActivity extends BaseActivity {

    /**
     * Expandable list whose top-level rows are gateways, labels or single devices; its adapter
     * reads groupData and devChildeData.
     */
    private AnimatedExpandableListView                      listDev;
    /**
     * Parallel to devChildeData: entry i of devChildeData holds the children of group i, so both
     * are cleared and filled together, and a group without children still gets an empty list to
     * keep the indexes aligned.
     */
    private ArrayList<GroupInfo>                            groupData;
    private ArrayList<ArrayList<ChildInfo>>                 devChildeData;

    /**
     * Rule item being edited, looked up by ruleItemId; saveSelectResult writes the working lists
     * back into its sn and group fields.
     */
    private LnkgCustomRuleDeviceItemExport                  customRuleDeviceItemExport;
    /**
     * Device type description of the rule item; its subtype, exttype and extra_type choose the
     * candidate devices, and its icon is used for device rows.
     */
    private LnkgCustomManifestDeviceExport                  manifestDeviceExport;
    /**
     * Icon shown for device groups and device children; rows keep whatever image they had when it
     * is null or empty.
     */
    private String                                          imgPaths;
    /**
     * Candidate devices of the rule's type, loaded once in initData; refreshGroupData marks the
     * ones found in a label through isLabelDev.
     */
    private ArrayList<LabelDevInfo>                         devList;

    private ListItemAdapter                                 listAdapter;
    /**
     * Derived from the manifest subtype and exttype, and passed to
     * RFDevGwInfo.buildGroupUserInfoByType to choose which light groups of each gateway are
     * listed.
     */
    private int                                             devGroupType;                 //设备类型

    /**
     * Flat list of selected device serial numbers, first derived from devcieSnList by
     * getSelectDevSn and then kept in step by addSelectDevSn/removeSelectDevSn; refreshGroupData
     * reads it to mark devices as selected.
     */
    private ArrayList<Long>                                 selectSns;
    /**
     * Working copy of the rule's device entries; each is either a master-only entry or a master
     * with a list of selected slave serial numbers.
     */
    private ArrayList<LnkgCustomDevSn>                      devcieSnList;

    /**
     * Working copy of the rule's gateway group entries, one per gateway serial, each holding
     * selected group ids; an entry with an empty id list stands for the whole gateway.
     */
    private ArrayList<LnkgGwGroupExport>                    groupIdList;

    /**
     * Section switches for refreshGroupData: gateway light groups, label groups followed by
     * unlabeled devices, or, when both are false, a flat device list.
     */
    private boolean                                         isLightGroup = true;
    private boolean                                         isLabel = true;

    /**
     * With isSingle false, devices are multi-select. When true, one device at a time.
     */
    private boolean                                         isSingle = false;


    private View                                            mViewEmpty; //规则设备为空标识页面

    /**
     * Id of the rule item to edit, read from the extras; 0 when the key or the extras are missing.
     */
    private long                                            ruleItemId;
    /**
     * Passed to LnkgCustomUtils.getAllDevByType together with the manifest types to pick the
     * candidate devices.
     */
    private byte                                            mAddType;           //添加类型
    /**
     * CUSTOM_LINK_ACTION_ADD shows the Next button and saves on Next; CUSTOM_LINK_ACTION_MOD saves
     * on back instead.
     */
    private byte                                            mAction;            //操作类型
    private BitmapUtils                                     bitmapUtil;

    /**
     * Launch extras, kept so the same bundle is handed on to ActionEditActivity.
     */
    private Bundle                                          mBundle;

    /**
     * Order matters: the extras must be read before initData looks up the rule item, and the two
     * list fields must exist before refreshUI fills them. refreshUI runs before initListView, so
     * the adapter is still null there and its notify is skipped; initListView then attaches the
     * adapter and expands the groups built. When initData calls finish, the remaining steps still
     * run but find no manifest and build no groups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        groupData = new ArrayList<GroupInfo>();
        devChildeData = new ArrayList<ArrayList<ChildInfo>>();

        setContentView(R.layout.page_custom_select_dev_activity);
        initData();
        setTitleVisibility(true);
        setTitle(getString(R.string.label_select_device));
        refreshUI();
        initListView();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
        mViewEmpty = findViewById(R.id.rl_empty_view);
    }


    /** 跳转到下一页 */
    private void addToNextPage() {
        // The Next button is added only when adding a new item and at least one group exists to
        // choose from. Its handler saves first and opens ActionEditActivity only if a device or
        // group entry exists; with nothing selected saveSelectResult has already shown a tip and
        // the page stays.
        if (!LnkgCustomUtils.isEmpty(groupData) && mAction == CommonData.CUSTOM_LINK_ACTION_ADD) {

            addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSelectResult();
                    if (!LnkgCustomUtils.isEmpty(devcieSnList) || !LnkgCustomUtils.isEmpty(groupIdList)) {
                        // 保存成功
                        UIHelper.showPage(SelectDevActivity.this, ActionEditActivity.class, mBundle);
                    }
                }
            });

            setRightContainerPadding(
                    0, 0, getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size), 0);
        }
    }

    @Override
    protected void onBackBtnClick() {
        // When modifying, leaving the page writes the selection back; when adding, going back
        // writes nothing, so the rule item keeps its earlier lists. If nothing is selected,
        // saveSelectResult only shows its tip and the page still closes.
        if (mAction == CommonData.CUSTOM_LINK_ACTION_MOD) {
            // 保存选中结果
            saveSelectResult();
        }
        super.onBackBtnClick();
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through onBackBtnClick so it saves in the same way as the
        // title back button.
        onBackBtnClick();
    }

    /** 获取Intent数据 */
    private void getIntentData() {
        // Without extras the three fields keep their zero field defaults rather than the
        // CommonData defaults given to missing keys.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            ruleItemId = mBundle.getLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ITEM_ID, 0);
            mAddType = mBundle.getByte(CommonData.CUSTOM_LINK_ADD_TYPE, CommonData.CUSTOM_LINK_TYPE_IF);
            mAction = mBundle.getByte(CommonData.CUSTOM_LINK_ACTION_KEY, CommonData.CUSTOM_LINK_ACTION_ADD);
        }
    }

    /**
     * Loads the rule item and its manifest, finishing the activity when either is missing. The sn
     * and group lists are copied entry by entry through copy constructors, so edits on this page
     * leave the rule item untouched until saveSelectResult. selectSns is derived only after the sn
     * copy because getSelectDevSn reads devcieSnList.
     */
    private void initData() {
        customRuleDeviceItemExport = LinkageManager.getInstance().peekCustomConfig(ruleItemId);
        if (customRuleDeviceItemExport == null) {
            finish();
            return;
        }

        manifestDeviceExport = customRuleDeviceItemExport.getConfigDevice();
        if (manifestDeviceExport == null) {
            finish();
            return ;
        }

        imgPaths = manifestDeviceExport.icon;
        if (customRuleDeviceItemExport.sn != null && customRuleDeviceItemExport.sn.size() > 0) {
            //复制一份, 保存时再写回配置
            devcieSnList = new ArrayList(customRuleDeviceItemExport.sn.size());
            for (LnkgCustomDevSn lnkgCustomDevSn : customRuleDeviceItemExport.sn) {
                devcieSnList.add(new LnkgCustomDevSn(lnkgCustomDevSn));
            }
        }

        selectSns = getSelectDevSn();
        if (customRuleDeviceItemExport.group != null && customRuleDeviceItemExport.group.size() > 0) {
            //复制一份, 保存时再写回配置
            groupIdList = new ArrayList(customRuleDeviceItemExport.group.size());
            for (LnkgGwGroupExport lnkgGwGroupExport : customRuleDeviceItemExport.group) {
                groupIdList.add(new LnkgGwGroupExport(lnkgGwGroupExport));
            }
        }

        // Instance used by the adapter to load imgPaths into row icons.
        if (bitmapUtil == null) bitmapUtil = BitmapUtils.getInstance(SelectDevActivity.this);
        devGroupType = RFDevGroupInfo.getDevGroupType(manifestDeviceExport.subtype, manifestDeviceExport.exttype);
        devList = LnkgCustomUtils.getAllDevByType(mAddType, manifestDeviceExport.subtype,
                manifestDeviceExport.exttype, manifestDeviceExport.extra_type);

        //该类型设备只有一个且未选中时, 自动选中该设备.
        if (mAction == CommonData.CUSTOM_LINK_ACTION_ADD && devList != null
                && devList.size() == 1 && devList.get(0) != null && devList.get(0).dev != null
                && !selectSns.contains(devList.get(0).dev.sn)) {
            // Going through addSelectDevSn records the device in both selectSns and devcieSnList,
            // and doing it before refreshUI means the row shows as checked and Next is drawn
            // enabled on first display.
            addSelectDevSn(devList.get(0).dev);
        }
    }

    /** 设置没有选择设备时候按钮是否可用 */
    private void setNoneDev(){
        // Nothing to tint while titleTextButton is null.
        if(titleTextButton == null){
            return;
        }
        // Next text is white when at least one device entry or gateway group entry exists and
        // white_60 otherwise; only the colour changes, and saveSelectResult handles the empty case
        // on tap.
        int colorSelected = getResources().getColor(R.color.white);
        if(LnkgCustomUtils.isEmpty(devcieSnList) && LnkgCustomUtils.isEmpty(groupIdList)) {
            colorSelected = getResources().getColor(R.color.white_60);
        }
        titleTextButton.setTextColor(colorSelected);
    }

    /**
     * Called after every selection tap. The list is rebuilt from selectSns and groupIdList, so the
     * isSelect flags the click handlers set on the old GroupInfo/ChildInfo objects are replaced by
     * values recomputed from the working lists; those lists must be updated before this call.
     */
    private void notifyDataChanged(){

        refreshGroupData();
        setNoneDev();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Expands each group present at this point so its children are visible when the page opens.
     */
    private void initListView(){
        listAdapter = new ListItemAdapter();
        listDev.setAdapter(listAdapter);
        listDev.setDivider(null);
        listDev.setGroupIndicator(null);
        if (listAdapter != null) {
            for (int i = 0; i < groupData.size(); i++) {
                listDev.expandGroup(i);
            }
        }
    }

    /**
     * Shows the empty view when no group was built; otherwise hides it and refreshes the list and
     * the Next colour.
     */
    private void refreshUI(){
        refreshGroupData();
        addToNextPage();
        if (LnkgCustomUtils.isEmpty(groupData)) {
            mViewEmpty.setVisibility(View.VISIBLE);
        } else {
            mViewEmpty.setVisibility(View.GONE);
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            setNoneDev();
        }
    }


    /**
     * Clears and refills groupData and devChildeData in up to three passes, in this order: one
     * group per RF gateway with its matching light groups as children; one group per label with
     * the candidate devices it contains as children; then one childless group per candidate device
     * that no label contains. Gateway and label groups are added only when they have at least one
     * child. In each loop a null entry ends that loop, so entries after it are skipped.
     */
    private void refreshGroupData(){
        groupData.clear();
        devChildeData.clear();
        if (manifestDeviceExport != null) {
            //灯组
            if (isLightGroup) {
                ArrayList<DevInfo> rfDevInfoList = UserManager.sharedUserManager().getAllRFDevInfo();
                for (int i = 0; i < (rfDevInfoList != null ? rfDevInfoList.size() : 0); i++) {
                    //制作父数据
                    if (rfDevInfoList.get(i) == null) {
                        break;
                    }
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.dev = rfDevInfoList.get(i);
                    groupInfo.type = GroupInfo.TYPE_GWD;
                    // A null gateway DevInfo looks up -1, which getLnkgGwGroupExportBySn rejects,
                    // so all its children start unselected.
                    LnkgGwGroupExport lnkgGwGroupExportBySn = getLnkgGwGroupExportBySn(groupInfo.dev != null ? groupInfo.dev.sn : -1);

                    //制作子数据
                    ArrayList<ChildInfo> tmpChildList = new ArrayList<ChildInfo>();
                    List<UserInfo> tmpUerInfoList = RFDevGwInfo.buildGroupUserInfoByType(rfDevInfoList.get(i), devGroupType);
                    for (int j = 0; j < (tmpUerInfoList != null ? tmpUerInfoList.size() : 0); j++) {
                        //制作子数据
                        if (tmpUerInfoList.get(j) == null) {
                            break;
                        }
                        ChildInfo childInfo = new ChildInfo();
                        childInfo.type = ChildInfo.TYPE_LIGHT_GROUP;
                        // Each child carries the master device info of its group user, whose
                        // group_id is matched against the stored ids below.
                        childInfo.dev = tmpUerInfoList.get(j).getMasterDeviceInfo();
                        // A gateway stored with no ids is selected whole, with all its groups.
                        if (lnkgGwGroupExportBySn != null && lnkgGwGroupExportBySn.gid != null && childInfo.dev != null
                                && (lnkgGwGroupExportBySn.gid.isEmpty() || lnkgGwGroupExportBySn.gid.contains(childInfo.dev.group_id))) {
                            // For example, an entry for this gateway with gid [3] marks only the
                            // child whose group_id is 3, while an entry with an empty gid marks
                            // every child of the gateway.
                            childInfo.isSelect = true;
                        }
                        tmpChildList.add(childInfo);
                    }
                    if (tmpChildList.size() > 0) {
                        groupData.add(groupInfo);
                        devChildeData.add(tmpChildList);
                    }
                }
            }

            //标签列表
            if (isLabel) {
                //标签数据
                List<LnkgLabelExport> list = new ArrayList<>();
                // Community labels come first, then default labels; each label becomes a group
                // only if it contains at least one candidate device.
                list.addAll(LinkageManager.getInstance().getCurCommunityLabelsNoDef());
                list.addAll(LinkageManager.getInstance().getDefLabels());
                for (int i = 0; i < (list != null ? list.size() : 0); i++) {
                    if (list.get(i) == null) {
                        break;
                    }
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.labelExport = list.get(i);
                    groupInfo.type = GroupInfo.TYPE_LABEL;

                    ArrayList<ChildInfo> childInfoList = new ArrayList<>();
                    for (int j = 0; j < (devList != null ? devList.size() : 0); j++) {
                        if (devList.get(j) == null) {
                            break;
                        }
                        if (list.get(i) != null && list.get(i).devMembers.contains(devList.get(j).dev.sn)) {
                            ChildInfo childInfo = new ChildInfo();
                            childInfo.type = ChildInfo.TYPE_DEV;
                            // Flags the candidate as belonging to a label so the unlabeled pass
                            // below leaves it out.
                            devList.get(j).isLabelDev = true;
                            childInfo.dev = devList.get(j).dev;
                            // The same device may sit under several labels; each of its children
                            // is marked from selectSns, so they all show the same state.
                            if (selectSns != null && childInfo.dev != null && selectSns.contains(childInfo.dev.sn)) {
                                childInfo.isSelect = true;
                            }
                            childInfoList.add(childInfo);
                        }
                    }
                    if (childInfoList.size() > 0) {
                        groupData.add(groupInfo);
                        devChildeData.add(childInfoList);
                    }
                }

                //处理没有归属于标签的设备
                for (int i = 0; i < (devList != null ? devList.size() : 0); i++) {
                    if (devList.get(i) == null) {
                        break;
                    }
                    // Devices in no label become top-level groups whose check state comes straight
                    // from selectSns, with an empty child list to keep the indexes aligned.
                    if (!devList.get(i).isLabelDev) {
                        GroupInfo groupInfo = new GroupInfo();
                        groupInfo.dev = devList.get(i).dev;
                        groupInfo.type = GroupInfo.TYPE_DEV;
                        if (selectSns != null && groupInfo.dev != null && selectSns.contains(groupInfo.dev.sn)) {
                            groupInfo.isSelect = GroupInfo.SELECT_ALL;
                        }
                        groupData.add(groupInfo);
                        devChildeData.add(new ArrayList<ChildInfo>());
                    }
                }
            }

            //没有标签也没有灯组时的设备列表
            if (!isLabel && !isLightGroup) {
                // Flat variant of the unlabeled pass, listing every candidate as a childless
                // device group.
                for (int i = 0; i < (devList != null ? devList.size() : 0); i++) {
                    if (devList.get(i) == null) {
                        break;
                    }
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.dev = devList.get(i).dev;
                    groupInfo.type = GroupInfo.TYPE_DEV;
                    if (selectSns != null && groupInfo.dev != null && selectSns.contains(groupInfo.dev.sn)) {
                        groupInfo.isSelect = GroupInfo.SELECT_ALL;
                    }
                    groupData.add(groupInfo);
                    devChildeData.add(new ArrayList<ChildInfo>());
                }
            }
        }
    }


    /**
     * Row data for one top-level entry. type says which field is used: dev for TYPE_GWD and
     * TYPE_DEV, labelExport for TYPE_LABEL. isSelect holds one of the three SELECT_ constants; for
     * groups with children getGroupView recomputes it from the children on each bind.
     */
    class GroupInfo {
        /**        设备标签信息*/
        public DevInfo dev;

        /** 标签信息 */
        public LnkgLabelExport labelExport;

        /** 是否选中*/
        public int isSelect = SELECT_NONE;

        public int type;

        public static final int TYPE_GWD = 1;
        public static final int TYPE_LABEL = 2;
        public static final int TYPE_DEV = 3;

        public static final int SELECT_NONE = 0;     // 未选择
        public static final int SELECT_SECTION = 1;  //子节点部分选中
        public static final int SELECT_ALL = 2;      //子节点全选中
    }

    /**
     * Row data for one child: a light group of a gateway (TYPE_LIGHT_GROUP, selected through
     * groupIdList) or a device inside a label (TYPE_DEV, selected through selectSns and
     * devcieSnList).
     */
    class ChildInfo {
        /**组内设备信息     */
        public DevInfo dev;

        /** 是否选中 */
        public boolean isSelect = false;

        public int type;

        public static final  int TYPE_LIGHT_GROUP = 1;
        public static final  int TYPE_DEV = 2;

    }


    /** 父可展开listView数据适配器 */
    class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{

        /**
         * Returns null for a group without children instead of indexing an empty list.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<ChildInfo> child = devChildeData.get(groupPosition);
            ChildInfo result = null;
            if (child != null && child.size() > 0) {
                result = child.get(childPosition);
            }
            return result;
        }

        /**
         * Ids are plain positions, matching hasStableIds false, since the row objects are
         * recreated after every tap.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Binds one child row, reusing the ViewHolder stored as the view's tag when a view is
         * recycled. Child rows use the same layout as group rows but get the list selector
         * background, a blue icon tint and an indent of one control height.
         */
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                        ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder(inflater);
                convertView = holder.itemRoot;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int indent = parent.getContext().getResources().getDimensionPixelSize(R.dimen.bsvw_control_height_default);
            // The first child's top view gets no padding and later children get half the indent,
            // so with a 48 px control height the second and later rows start 24 px in.
            if (childPosition != 0) {
                holder.viewTop.setPadding(indent/2, 0, 0, 0);
            } else {
                holder.viewTop.setPadding(0, 0, 0, 0);
            }
            int padding = MyUtils.dip2px(CLibApplication.getAppContext(), 8);
            holder.rlAllSelect.setPadding(indent, 0, 0, 0);
            holder.rlSelect.setBackgroundDrawable(null);
            holder.rlAllSelect.setBackgroundResource(R.drawable.air_plug_selector_normal_list);
            holder.imvAllSelect.setColorFilter(getResources().getColor(R.color.main_blue));
            holder.imvAllSelect.setPadding(0, padding, 0, padding);
            // Light group children use a fixed icon; device children use the manifest icon when
            // one is set.
            if (childInfo.type == ChildInfo.TYPE_LIGHT_GROUP) {
                holder.imvAllSelect.setImageResource(R.drawable.ic_linkage_light_group);
            } else if (imgPaths != null && !imgPaths.isEmpty()) {
                bitmapUtil.display(holder.imvAllSelect, imgPaths);
            }
            if (childInfo.isSelect) {
                holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
            } else {
                holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
            }
            holder.txvDevName.setText(WuDev.getWuDevName(childInfo.dev));
            // The listener is set on every bind so a recycled row acts on the ChildInfo it now
            // shows.
            holder.setChildOnclick(childInfo);

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Counts come from devChildeData, which refreshGroupData keeps the same length as
            // groupData.
            List<ChildInfo> child = devChildeData.get(groupPosition);
            if (child != null) {
                return child.size();
            }
            return 0;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns null only when groupData is empty; getGroupView then returns the row without
            // binding it.
            GroupInfo result = null;
            if (groupData != null && groupData.size() > 0) {
                result = groupData.get(groupPosition);
            }
            return result;
        }

        @Override
        public int getGroupCount() {
            return groupData != null ? groupData.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }


        /**
         * Binds a top-level row: name, expand arrow colour, check icon and row icon. Tapping the
         * row body toggles expansion, while tapping the check icon changes selection through
         * setGroupOnclick.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            GroupInfo groupInfo = (GroupInfo) getGroup(groupPosition);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder(inflater);
                convertView = holder.itemRoot;
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (groupInfo != null) {
                //设备或者设备标签点击
                holder.rlAllSelect.setBackgroundResource(R.drawable.selector_label_dev_group_bg);
                holder.imvDown.setVisibility(View.VISIBLE);

                //判断当前属性为展开还是合并
                if (isExpanded && getChildrenCount(groupPosition) > 0) {
                    //上下箭头
                    holder.imvDown.setColorFilter(parent.getResources().getColor(R.color.main_color));
                } else {
                    holder.imvDown.setColorFilter(parent.getResources().getColor(R.color.label_icon_color));
                }

                if (groupInfo.type == GroupInfo.TYPE_LABEL) {
                    if (groupInfo.labelExport != null) {
                        holder.txvDevName.setText(groupInfo.labelExport.name);
                    }
                } else {
                    // Gateway and device groups show the device name from WuDev; label groups use
                    // the label name.
                    holder.txvDevName.setText(WuDev.getWuDevName(groupInfo.dev));
                }


                holder.rlAllSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listDev.isGroupExpanded(groupPosition)) {
                            listDev.collapseGroup(groupPosition);
                        } else {
                            listDev.expandGroup(groupPosition);
                        }
                    }
                });

                //子节点
                ArrayList<ChildInfo> childList = null;
                if (devChildeData != null && devChildeData.size() > groupPosition) {
                    childList = devChildeData.get(groupPosition);
                }

                // Group state is recomputed from its children: with 3 children and 2 selected it
                // becomes SELECT_SECTION, with all 3 selected SELECT_ALL. With none selected it
                // keeps its current value, which refreshGroupData set to SELECT_NONE. Childless
                // device groups skip this and keep the value set from selectSns.
                if (childList != null && childList.size() > 0) {
                    int allSelect = 0;
                    for (int i = 0; i < childList.size(); i++) {
                        if (childList.get(i).isSelect) {
                            allSelect ++;
                        }
                    }
                    if (allSelect == childList.size()) {
                        groupInfo.isSelect = GroupInfo.SELECT_ALL;
                    } else if (allSelect > 0 && allSelect < childList.size()) {
                        groupInfo.isSelect = GroupInfo.SELECT_SECTION;
                    }
                }

                holder.imvAllSelect.setColorFilter(getResources().getColor(R.color.white));
                // SELECT_SECTION reuses the selected image dimmed with white_50, so the other two
                // states clear the filter a recycled row may still carry.
                if (groupInfo.isSelect == GroupInfo.SELECT_ALL) {
                    holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
                    holder.imvIsSelect.clearColorFilter();
                } else if(groupInfo.isSelect == GroupInfo.SELECT_SECTION){
                    holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
                    holder.imvIsSelect.setColorFilter(getResources().getColor(R.color.white_50));
                } else if (groupInfo.isSelect == GroupInfo.SELECT_NONE) {
                    holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
                    holder.imvIsSelect.clearColorFilter();
                }
                holder.imvIsSelect.setVisibility(View.VISIBLE);

                if (groupInfo.type == GroupInfo.TYPE_LABEL) {
                    holder.imvAllSelect.setImageResource(R.drawable.tab_label);
                    // In single mode label groups hide their check icon, so a whole label cannot
                    // be selected at once.
                    if (isSingle) {
                        holder.imvIsSelect.setVisibility(View.GONE);
                    }
                }else if (groupInfo.type == GroupInfo.TYPE_GWD) {
                    // Gateway groups take their icon resource from the device type callback.
                    int resId = ShareData.getDevTypeCallback().getDevIconNewRid(groupInfo.dev);
                    holder.imvAllSelect.setImageResource(resId);
                } else if (imgPaths != null && !imgPaths.isEmpty()) {
                    bitmapUtil.display(holder.imvAllSelect, imgPaths);
                }

                // Set on every bind so a recycled row's check icon acts on the group and children
                // it now shows.
                holder.setGroupOnclick(groupInfo, childList);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        class ViewHolder {
            /** item最外层view*/
            public View itemRoot;

            /** 选择设备小圆圈 */
            public ImageView imvIsSelect;

            /** 设备选择布局*/
            public RelativeLayout rlAllSelect;

            /** 设备选择布局*/
            public  RelativeLayout rlSelect;

            /** 设备图标*/
            public ImageView imvAllSelect;

            /** 设备名称*/
            public TextView txvDevName;

            public ImageView imvDown;

            public RelativeLayout viewTop;
            /**
             * Inflates one row layout without a parent and looks up its views; itemRoot is used as
             * the row view and carries this holder as its tag.
             */
            public ViewHolder(LayoutInflater inflater) {
                itemRoot = inflater.inflate(R.layout.listview_style_linkage_select_dev, null);
                viewTop = (RelativeLayout) itemRoot.findViewById(R.id.view_top);
                rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_dev_select);
                rlSelect = (RelativeLayout) itemRoot.findViewById(R.id.rel_dev);
                imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_dev_icon);
                txvDevName = (TextView) itemRoot.findViewById(R.id.txv_dev_name);
                imvIsSelect = (ImageView) itemRoot.findViewById(R.id.img_is_select);
                imvDown = (ImageView) itemRoot.findViewById(R.id.view_down);
            }

            /** 设置子项点击监听 */
            public void setChildOnclick(final ChildInfo childInfo) {
                // Toggles the child, then updates the working lists: device children go through
                // selectSns and devcieSnList, light group children through groupIdList. In single
                // mode every device selection is cleared first, so tapping B while A is selected
                // leaves only B, and tapping the selected device leaves none. notifyDataChanged
                // then rebuilds the rows from the lists.
                itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childInfo == null || childInfo.dev == null) {
                            return;
                        }
                        childInfo.isSelect = !childInfo.isSelect;
                        if (childInfo.type == ChildInfo.TYPE_DEV) {
                            //设备类型  子节点全选是按照 每个设备单独选中
                            if (selectSns == null) {
                                selectSns = new ArrayList<>();
                            }
                            if (isSingle) {
                                clearSelectDevSn();
                                if (childInfo.isSelect) {
                                    addSelectDevSn(childInfo.dev);
                                }
                            } else {
                                //多选 如果是选中就添加
                                if (childInfo.isSelect) {
                                    addSelectDevSn(childInfo.dev);
                                } else {
                                    removeSelectDevSn(childInfo.dev);
                                }
                            }
                        } else {
                            //灯组类型  灯组内部可以多选
                            if (childInfo.isSelect) {
                                addSelectGroup(childInfo.dev);
                            } else {
                                removeSelectGroup(childInfo.dev);
                            }
                        }
                        notifyDataChanged();
                    }
                });
            }


            /** 设置组项点击监听 */
            public void setGroupOnclick (final GroupInfo groupInfo, final ArrayList<ChildInfo> childList) {
                // The check icon moves SELECT_NONE to SELECT_ALL and any other state,
                // SELECT_SECTION included, to SELECT_NONE, so a partly selected label clears on
                // the first tap. Children are set to match the new state, then the working lists
                // are updated according to the group type.
                imvIsSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupInfo != null) {
                            if (groupInfo.isSelect == GroupInfo.SELECT_NONE) {
                                groupInfo.isSelect = GroupInfo.SELECT_ALL;
                            } else {
                                groupInfo.isSelect = GroupInfo.SELECT_NONE;
                            }
                            //组内设备跟随组的选中状态
                            if (childList != null && childList.size() > 0) {
                                for (int i = 0; i < childList.size(); i++) {
                                    childList.get(i).isSelect = groupInfo.isSelect == GroupInfo.SELECT_NONE ? false : true;
                                }
                            }

                            // A device group changes only its own device; in single mode all other
                            // device selections are dropped first.
                            if (groupInfo.type == GroupInfo.TYPE_DEV) {
                                if (groupInfo.dev == null) {
                                    return;
                                }
                                //设备类型，如果是单选，那么只能选一个，如果是多选，就全选
                                if (isSingle) {
                                    clearSelectDevSn();
                                    if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {
                                        addSelectDevSn(groupInfo.dev);
                                    }
                                } else if (groupInfo.isSelect != GroupInfo.SELECT_NONE){
                                    addSelectDevSn(groupInfo.dev);
                                }else {
                                    removeSelectDevSn(groupInfo.dev);
                                }
                            }else if (groupInfo.type == GroupInfo.TYPE_GWD){
                                //灯组类型，选中时添加全部子灯组
                                if (groupInfo.dev == null) {
                                    return;
                                }

                                // Selecting a gateway adds each child's light group one at a time,
                                // stopping at the first null child or child without a device;
                                // deselecting passes the gateway's own DevInfo to
                                // removeSelectGroup(DevInfo).
                                if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {
                                    if (childList != null && childList.size() > 0) {
                                        for (int i = 0; i < childList.size(); i++) {
                                            if (childList.get(i) == null || childList.get(i).dev == null) {
                                                break;
                                            }
                                            addSelectGroup(childList.get(i).dev);
                                        }
                                    }
                                } else {
                                    removeSelectGroup(groupInfo.dev);
                                }
                            } else {

                                if (selectSns == null) {
                                    selectSns = new ArrayList<>();
                                }
                                //标签内设备，全部选中
                                if (groupInfo.isSelect != GroupInfo.SELECT_NONE) {
                                    if (childList != null && childList.size() > 0) {
                                        for (int i = 0; i < childList.size(); i++) {
                                            addSelectDevSn(childList.get(i).dev);
                                        }
                                    }
                                } else {
                                    if (childList != null && childList.size() > 0) {
                                        for (int i = 0; i < childList.size(); i++) {

                                            removeSelectDevSn(childList.get(i).dev);
                                        }
                                    }
                                }


                                }
                            // The rebuild runs only after the lists are updated; the early returns
                            // above for a null dev leave the rows as they are.
                            notifyDataChanged();
                        }
                    }
                });
            }
        }
    }


    /** 选中设备, 从设备按主设备归类 */
    private void addSelectDevSn(DevInfo dev) {
        // Records one device in both selectSns and devcieSnList. A slave is stored in its
        // main_sn's slave entry; a master becomes a master-only entry, given an empty array so the
        // varargs overload takes its master-only path.
        if (dev == null) {
            return;
        }
        if (LnkgCustomUtils.isEmpty(selectSns)) {
            selectSns = new ArrayList<>();
        }
        selectSns.add(Long.valueOf(dev.sn));
        if (dev.is_slave) {
            addSelectDevSn(dev.main_sn, Long.valueOf(dev.sn));
        } else {
            addSelectDevSn(dev.sn, new Long[0]);
        }
    }

    /** 取消设备选中 */
    private void removeSelectDevSn(DevInfo dev) {
        // Removes the first matching serial from selectSns, where Long.valueOf makes remove match
        // by value rather than by index, then removes the device from devcieSnList in the same
        // master/slave way addSelectDevSn(DevInfo) stored it.
        if (dev == null) {
            return;
        }
        if (!LnkgCustomUtils.isEmpty(selectSns)) {
            selectSns.remove(Long.valueOf(dev.sn));
        }
        if (dev.is_slave) {
            removeSelectDevSn(dev.main_sn, Long.valueOf(dev.sn));
        } else {
            removeSelectDevSn(dev.sn, new Long[0]);
        }
    }

    /** 选中灯组 */
    private void addSelectGroup(DevInfo dev) {
        // Devices with sub_type 152 and ext_type 2 are recorded as their group_id under their own
        // sn; any other device is recorded as an entry for its sn with no ids.
        if (dev == null) {
            return;
        }
        if (LnkgCustomUtils.isEmpty(groupIdList)) {
            groupIdList = new ArrayList<>();
        }
        if (dev.sub_type == 152 && dev.ext_type == 2) {
            addSelectGroup(dev.sn, Integer.valueOf(dev.group_id));
        } else {
            addSelectGroup(dev.sn, new Integer[0]);
        }
    }

    /** 取消灯组选中 */
    private void removeSelectGroup(DevInfo dev) {
        // Uses the same type check as addSelectGroup(DevInfo) to choose between removing one
        // group_id from the sn's entry and removing the sn's entry whole.
        if (dev == null) {
            return;
        }
        if (dev.sub_type == 152 && dev.ext_type == 2) {
            removeSelectGroup(dev.sn, dev.group_id);
        } else {
            removeSelectGroup(dev.sn, new int[0]);
        }
    }

    /** 添加灯组选中状态 */

    public boolean addSelectGroup(long gwSn, Integer... gid) {
        // Ids are merged into the existing entry for this gateway without duplicates. For example,
        // gateway 10 with [1], adding 3, gives [1, 3]. With no ids an entry with an empty list is
        // appended unless the gateway already has one.
        boolean result = false;
        if (LnkgCustomUtils.isEmpty(groupIdList)) {
            groupIdList = new ArrayList<>();
        }

        if (gid != null && gid.length != 0) {
            //遍历该网关的所有组
            for (LnkgGwGroupExport gwGroup : groupIdList) {
                if (gwGroup.gwsn == gwSn) {
                    // When the matching entry has an empty gid, the ids given replace that empty
                    // list, so gateway 10 stored with [] and given 3 ends with [3].
                    if (LnkgCustomUtils.isEmpty(gwGroup.gid)) {
                        //这里不应该为空
                        gwGroup.gid = new ArrayList<>();
                    }
                    // Each id is unboxed and boxed again so contains and add compare by value.
                    for (int i : gid) {
                        if (!gwGroup.gid.contains(i)) {
                            gwGroup.gid.add(Integer.valueOf(i));
                        }
                    }
                    //添加组完成
                    return true;
                }
            }

            //网关还未保存到临时列表中
            groupIdList.add(new LnkgGwGroupExport(gwSn, gid));
            result = true;

        } else if (getLnkgGwGroupExportBySn(gwSn) == null) {
            groupIdList.add(new LnkgGwGroupExport(gwSn, new Integer[0]));
            result = true;
        }

        // True when ids were merged or an entry appended; false only when no ids were given and
        // the gateway already had an entry.
        return result;
    }

    /** 添加设备选中状态 */
    public boolean addSelectDevSn(long sn, Long... slaveSns) {

        // With no slaves, a master-only entry is appended without looking for an existing one.
        // With slaves, they are merged into this master's slave entry, which stays apart from its
        // master-only entry. For example, 100 with [201], adding 202, gives [201, 202].
        if (LnkgCustomUtils.isEmpty(devcieSnList)) {
            devcieSnList = new ArrayList<>();
        }
        // Every path through this method returns true, so the result does not tell whether the
        // list changed.
        if (slaveSns == null || slaveSns.length == 0) {
            //不是子设备
            devcieSnList.add(new LnkgCustomDevSn(sn));
            return true;
        }

        //遍历临时缓存集合
        for (LnkgCustomDevSn devReq : devcieSnList) {
            //如果该主设备的从设备已经添加过 (主设备自身的项不算)
            if (devReq.master_sn == sn && devReq.existSlaveSn()) {
                if (LnkgCustomUtils.isEmpty(devReq.slave_sn)) {
                    //可能是slaves为空
                    devReq.slave_sn = new ArrayList<>();
                }
                //添加从设备
                for (Long slave : slaveSns) {
                    if (!devReq.slave_sn.contains(slave)) {
                        devReq.slave_sn.add(slave);
                    }
                }
                return true;
            }
        }
        //主设备都还不存在集合中
        devcieSnList.add(new LnkgCustomDevSn(sn, slaveSns));
        return true;
    }

    /** 删除设备的选中状态 */
    public boolean removeSelectDevSn(long sn, Long... slaveSns) {
        //遍历临时缓存集合
        if (LnkgCustomUtils.isEmpty(devcieSnList)) {
            // Nothing can match in an empty list, so false.
            return false;
        }

        //循环遍历
        if (slaveSns == null || slaveSns.length == 0) {
            // With no slaves only the master-only entry is removed; a slave entry of the same
            // master stays.
            for (LnkgCustomDevSn devReq : devcieSnList) {
                //如果有待删除主设备 (不是它的从设备的项)
                if (devReq.master_sn == sn && !devReq.existSlaveSn()) {
                    //不是子设备  直接删除
                    devcieSnList.remove(devReq);
                    // Returning right after remove keeps the for-each loop from advancing over the
                    // changed list.
                    return true;
                }
            }
        } else {
            //有子设备，需要删除子设备
            for (LnkgCustomDevSn devReq : devcieSnList) {
                //如果待删除主设备的从设备项
                if (devReq.master_sn == sn && devReq.existSlaveSn()) {
                    //遍历子设备，删除
                    for (Long slave : slaveSns) {
                        // Removes the given slaves from the master's slave entry and drops the
                        // entry once none remain: 100 with [201, 202], removing 201, keeps [202],
                        // and removing 202 next drops the entry.
                        if (!LnkgCustomUtils.isEmpty(devReq.slave_sn)) {
                            // slave is a Long, so remove matches the value rather than an index.
                            devReq.slave_sn.remove(slave);
                        }
                    }
                    //如果子设备删除完
                    if (LnkgCustomUtils.isEmpty(devReq.slave_sn)) {
                        devcieSnList.remove(devReq);
                        return true;
                    }
                    return  true;
                }
            }
        }
        // Reached when no entry for this master matches the requested kind.
        return false;
    }


    /**
     * With ids, removes each from this gateway's gid and drops the entry when none remain; without
     * ids, drops the gateway's entry whole. Returns false when no entry has this serial. An entry
     * whose gid is already empty is dropped by the id path too, so deselecting one light group of
     * a whole-gateway entry removes the entire entry.
     */
    public boolean removeSelectGroup(long gwSn, int... gid) {
        if (gid != null && gid.length != 0) {
            for (LnkgGwGroupExport gwGroup : groupIdList) {

                if (gwGroup.gwsn == gwSn) {
                    for (int id : gid) {
                        //删除灯组
                        if (!LnkgCustomUtils.isEmpty(gwGroup.gid)) {
                            // Integer.valueOf makes remove delete the value: [5, 7] minus 7 gives
                            // [5], whereas remove(7) on an int would be taken as an index.
                            gwGroup.gid.remove(Integer.valueOf(id));
                        }
                    }
                    //如果删除后，该网关灯组为空
                    if (LnkgCustomUtils.isEmpty(gwGroup.gid)) {
                        // Returning at once after remove keeps the for-each iterator from
                        // advancing over the changed list.
                        groupIdList.remove(gwGroup);
                        return true;
                    }
                    return true;
                }
            }
            return false;
        } else {
            for (LnkgGwGroupExport gwGroup : groupIdList) {
                if (gwGroup.gwsn == gwSn) {
                    // Returning at once after remove keeps the for-each iterator from advancing
                    // over the changed list.
                    groupIdList.remove(gwGroup);
                    return true;
                }
            }
            return false;
        }

    }

    /** 获取已经选择的设备sn集合 */
    public ArrayList<Long> getSelectDevSn() {
        // Flattens devcieSnList into serials: a slave entry contributes its slaves and a
        // master-only entry its master, so entries {100} and {100: [201, 202]} give [100, 201,
        // 202]. Returns a new empty list when there are no entries.
        ArrayList<Long> result = new ArrayList<>();

        if (LnkgCustomUtils.isEmpty(devcieSnList)) {
            return result;
        }

        //遍历devcieSnList
        for (LnkgCustomDevSn devSn : devcieSnList) {
            if (devSn.existSlaveSn()) {
                //存在从设备集合
                result.addAll(devSn.slave_sn);
            } else {
                //不存在从设备集合
                result.add(devSn.master_sn);
            }
        }

        return result;
    }

    /**
     * Used by single-select mode: drops every device selection, both the flat serials and the
     * entries, while gateway group selections in groupIdList stay.
     */
    private void clearSelectDevSn(){
        if (!LnkgCustomUtils.isEmpty(selectSns)) {
            selectSns.clear();
        }
        if (!LnkgCustomUtils.isEmpty(devcieSnList)) {
            devcieSnList.clear();
        }
    }

    /** 将临时的设备集合与组集合数据保存到配置中 */
    private void saveSelectResult() {
        // With nothing selected only a tip is shown, and the rule item keeps its previous sn and
        // group lists. Otherwise each field is reset to null and refilled with copies of the
        // working entries, so a null working list is saved as null and later edits on this page do
        // not reach the saved lists. initDefaultRuleDeviceItem runs only after both lists are
        // written.
        if (LnkgCustomUtils.isEmpty(devcieSnList) && LnkgCustomUtils.isEmpty(groupIdList)) {
            // 如果没有选中设备, 则提示没有选中任何设备
            AlertToast.showAlert(SelectDevActivity.this,
                    getString(R.string.quick_btn_edit_no_sel_tips));
            return;
        }
        //选择设备之后，将结果复制一份保存到配置信息中, 本页的列表仍是工作副本
        customRuleDeviceItemExport.sn = null;
        if (devcieSnList != null) {
            customRuleDeviceItemExport.sn = new ArrayList<>(devcieSnList.size());
            for (LnkgCustomDevSn lnkgCustomDevSn : devcieSnList) {
                customRuleDeviceItemExport.sn.add(new LnkgCustomDevSn(lnkgCustomDevSn));
            }
        }
        customRuleDeviceItemExport.group = null;
        if (groupIdList != null) {
            customRuleDeviceItemExport.group = new ArrayList<>(groupIdList.size());
            for (LnkgGwGroupExport lnkgGwGroupExport : groupIdList) {
                customRuleDeviceItemExport.group.add(new LnkgGwGroupExport(lnkgGwGroupExport));
            }
        }
        customRuleDeviceItemExport.initDefaultRuleDeviceItem();
    }

    /** 获取 LnkgGwGroupExport 对象 */
    @Nullable
    private LnkgGwGroupExport getLnkgGwGroupExportBySn(long gwSn) {
        // Returns null for a negative serial, which refreshGroupData passes for a missing gateway,
        // or when no entry matches. The loop does not stop early, so with several entries for one
        // serial the last one is returned.
        LnkgGwGroupExport lnkgGwGroupExportBySn = null;

        if (gwSn < 0 || LnkgCustomUtils.isEmpty(groupIdList)) {
            return lnkgGwGroupExportBySn;
        }

        for (LnkgGwGroupExport lnkgGwGroupExport : groupIdList) {
            if (lnkgGwGroupExport.gwsn == gwSn) {
                lnkgGwGroupExportBySn = lnkgGwGroupExport;
            }
        }

        return lnkgGwGroupExportBySn;
    }

}
