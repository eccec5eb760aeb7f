/*
 * Drives the swipeable expandable list on the custom linkage edit page, on top of
 * BaseSwipeAdapter, which supplies the group and child lists, the context, the slide-width store
 * and the swipe listener. Period titles become hidden zero-size headers. Other titles show their
 * text, and group 1 also gets a triangle and a selector background. Each child row shows one of
 * two layouts: an "add" row for the if-add and then-add types, or a main row with icon, name,
 * value and an optional relation line. Each child row's slide-out width is stored per position
 * through setSlideWidth. Tapping the slide area reports the item and the slide text to the swipe
 * listener.
 */
package com.galmevo.linkagecustom.uis.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItemTitle;

import java.util.List;

/**
 * 自定义联动的编辑页面的适配器
 *
 */
public class CustomLinkageEditAdapter extends BaseSwipeAdapter<CuslnkEditItemTitle, CuslnkEditItem> {

    /**
     * Shared loader from BitmapUtils.getInstance, used to put each item's icon_path into the icon
     * button.
     */
    private BitmapUtils bitmapUtils = null;

    public CustomLinkageEditAdapter(@NonNull Context context, List<CuslnkEditItemTitle> data,
                                    @NonNull List<List<CuslnkEditItem>> childDatas) {
        super(context, data, childDatas);
        // 下标偏移从1开始
        mIndexOffset = 1;

        bitmapUtils = BitmapUtils.getInstance(context);
    }

    /**
     * 判断第二，或者其它行是否显示,true显示，false不显示
     *
     * @param Item 行对应的查看数据
     * @return true显示，false不显示
     */
    private boolean checkLin2Show(CuslnkEditItem Item) {
        return Item.itemType == CuslnkEditItem.ITEMTYPE_CONTENT_IF_NOMARL && Item.rule_item != null && !Item.rule_item.isConfigSingleDevice();
    }

    /**
     * 显示子项item
     *
     * @param groupPosition 分组的位置，也就是在listview中的position
     * @param childPosition 子项item
     * @param holderView    持有类
     * @param viewData      子项数据
     */
    private void showChildViews(int groupPosition, int childPosition, ChildHolderView holderView, CuslnkEditItem viewData) {
        // The default icon and empty texts are set first so a recycled row does not keep the
        // previous item's image or texts. They are replaced below when the item has its own.
        holderView.mImgbtnIcon.setImageResource(R.drawable.dev_icon_gws31);
        holderView.mTxtLine1.setText("");
        holderView.mTxtRight.setText("");
        holderView.mTxtLine2.setText("");

        if (!TextUtils.isEmpty(viewData.name)) {
            holderView.mTxtLine1.setText(String.valueOf(viewData.name));
        }

        if (!TextUtils.isEmpty(viewData.set_value)) {
            holderView.mTxtRight.setText(String.valueOf(viewData.set_value));
        }

        if (viewData.rule_item != null && viewData.rule_item.getItemType() == LnkgCustomRuleDeviceItemExport.TYPE_DELAY) {
            // 配置项类型为1时，右侧不显示值
            holderView.mTxtRight.setText("");
        }

        // With no icon path, the default drawable set above stays on the row.
        if (!TextUtils.isEmpty(viewData.icon_path)) {
            bitmapUtils.display(holderView.mImgbtnIcon, viewData.icon_path);
        }

        // 这以下是隐藏显示

        // 不是单个设备的配置时，第二行显示关系描述
        if (checkLin2Show(viewData)) {
            holderView.mTxtLine2.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(viewData.relation)) {
                holderView.mTxtLine2.setText(String.valueOf(viewData.relation));
            }
        } else {
            holderView.mTxtLine2.setVisibility(View.GONE);
        }

        // Add-type rows hide both the main content and the slide area, and show only the add text
        // for "if" or "then".
        if (viewData.itemType == CuslnkEditItem.ITEMTYPE_CONTENT_IF_ADD) {
            holderView.mTxtAdd.setText(mContext.getString(R.string.cuslink_edit_if_add_desc));
            holderView.mViewAdd.setVisibility(View.VISIBLE);
            holderView.mViewMain.setVisibility(View.GONE);
            holderView.mLinSlide.setVisibility(View.GONE);

        } else if (viewData.itemType == CuslnkEditItem.ITEMTYPE_CONTENT_THEN_ADD) {
            holderView.mTxtAdd.setText(mContext.getString(R.string.cuslink_edit_then_add_desc));
            holderView.mViewAdd.setVisibility(View.VISIBLE);
            holderView.mViewMain.setVisibility(View.GONE);
            holderView.mLinSlide.setVisibility(View.GONE);

        } else {
            holderView.mViewAdd.setVisibility(View.GONE);
            holderView.mViewMain.setVisibility(View.VISIBLE);
            holderView.mLinSlide.setVisibility(View.VISIBLE);
        }

        // The width is stored per group and child position on every bind, so a recycled row is
        // resized for its new item.
        setSlideWidth(groupPosition, childPosition, holderView.initSlideItemWidth(mContext, viewData));
        // The listener is set again on each bind and captures the current item, so a recycled row
        // reports the item it now shows.
        holderView.setSlideItemClick(mChildSwipeItemClickListener, viewData);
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

        ChildHolderView holderView = null;
        // 检测是否有缓存
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.cuslink_edit_child_item, null);
            holderView = new ChildHolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (ChildHolderView) convertView.getTag();
        }

        // 数据非空
        if (null != mChildList.get(groupPosition)) {
            CuslnkEditItem viewData = mChildList.get(groupPosition).get(childPosition);

            if (null != viewData) {
                showChildViews(groupPosition, childPosition, holderView, viewData);
            }
        }

        return convertView;
    }

    /**
     * 获取分组的view
     *
     * @param groupPosition 父类的index
     * @param isExpanded    是否被扩展？
     * @param convertView   父类的缓存
     * @param parent        父类
     * @return 父类item的view
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolderView holderView = null;
        //如果是none，就直接显示一个0宽度大小的空view
        if (convertView == null || convertView.getTag() instanceof String) {
            convertView = View.inflate(mContext,
                    R.layout.cuslink_edit_group_item, null);
            holderView = new GroupHolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (GroupHolderView) convertView.getTag();
        }

        CuslnkEditItemTitle itemTitle = mGroupList.get(groupPosition);
        if (itemTitle != null) {
            // Each header, period ones included, is stored with slide width 0, using -1 as its
            // child index.
            setSlideWidth(groupPosition, -1, 0);

            // group标题,开关,线,没有就显示一条空
            if (itemTitle.type == CuslnkEditItemTitle.ITEMTYPE_PERIOD) {
                // The inflated header and its holder are dropped; a hidden 0x0 view tagged
                // "GroupEmpty" is returned instead.
                convertView = new View(mContext);
                convertView.setTag("GroupEmpty");
                convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
                convertView.setVisibility(View.GONE);

            } else {
                // The title is set for every non-period header; the group-name button text depends
                // on position below.
                holderView.mTxtAction.setText(String.valueOf(itemTitle.title));
                // 父类的下标为1表示如果，为2表示那么
                if (groupPosition == 1) {
                    // Only group 1 gets the triangle and the selector background; the others get
                    // the page background back. Group 2 sets its name, other positions set none.
                    holderView.mingTringle.setVisibility(View.VISIBLE);
                    holderView.mBtnGroupName.setText(CLibApplication.getAppContext().getString(R.string.cuslink_edit_group_if));
                    holderView.mBar.setBackgroundResource(R.drawable.selector_list_black15towhite);
                } else {
                    if (groupPosition == 2) {
                        holderView.mBtnGroupName.setText(CLibApplication.getAppContext().getString(R.string.cuslink_edit_group_then));
                    }
                    holderView.mingTringle.setVisibility(View.GONE);
                    holderView.mBar.setBackgroundResource(R.color.page_background);
                }
            }

        }

        return convertView;

    }

    /* ==========================中间类============================ */
    /**
     * 条件修改页面的组数据持有者
     *
     */
    private class GroupHolderView {
        public View mBar;
        public Button mBtnGroupName;
        public ImageView mingTringle;
        public TextView mTxtAction;

        public GroupHolderView(View convertView) {
            this.mBar = convertView;
            mBtnGroupName = (Button) convertView.findViewById(R.id.btn_group_name);
            mTxtAction = (TextView) convertView.findViewById(R.id.txt_group_action);
            mingTringle = (ImageView) convertView.findViewById(R.id.img_group_tringle);
        }
    }

    /**
     * 条件修改页面子项的数据持有者
     *
     */
    private class ChildHolderView {
        // 添加按钮的一行
        public View mViewAdd;
        public TextView mTxtAdd;

        // 正常显示的行
        public View mViewMain;
        public ImageButton mImgbtnIcon;
        public TextView mTxtLine1;
        public TextView mTxtRight;
        public TextView mTxtLine2;

        // 这一行是被滑出来的那一部份
        public LinearLayout mLinSlide;
        /**
         * Its trimmed text is handed to the swipe listener as the tag of the tap.
         */
        public TextView mSlideTxtItem1;

        // 最上面的一行
        public View mViewBar;

        public ChildHolderView(View convertView) {
            // The row root is stored as mViewBar; the separate add, main and slide sections are
            // found inside it.
            this.mViewBar = convertView;
            mViewAdd = convertView.findViewById(R.id.rel_cuslink_main_add);
            mViewMain = convertView.findViewById(R.id.rel_cuslink_main);
            mLinSlide = (LinearLayout) convertView.findViewById(R.id.slide_container_1);
            mSlideTxtItem1 = (TextView) convertView.findViewById(R.id.slide_text1);
            mImgbtnIcon = (ImageButton) convertView.findViewById(R.id.btn_child_name);
            mTxtLine1 = (TextView) convertView.findViewById(R.id.txt_cuslink_mid_line1);
            mTxtLine2 = (TextView) convertView.findViewById(R.id.txt_cuslink_mid_line2);
            mTxtRight = (TextView) convertView.findViewById(R.id.txt_cuslinkright);
            mTxtAdd = (TextView) convertView.findViewById(R.id.txt_cuslink_add);
        }

        /**
         * 初始化左滑的宽度
         * <p>
         * 类型为1、4、5的项宽度为0，其它的宽度就是75dp
         */
        private int initSlideItemWidth(Context context, CuslnkEditItem viewData) {
            // Add and period rows get no slide-out width, so they cannot reveal the slide area;
            // every other row uses 75dp converted to pixels.
            return (viewData.itemType == CuslnkEditItem.ITEMTYPE_CONTENT_IF_ADD ||
                    viewData.itemType == CuslnkEditItem.ITEMTYPE_CONTENT_THEN_ADD ||
                    viewData.itemType == CuslnkEditItem.ITEMTYPE_CONTENT_PERIOD) ? 0 : ScreenUtil.dp2px(context, 75.0F);
        }

        private void setSlideItemClick(final BaseSwipeAdapter.OnSwipeItemClickListener<CuslnkEditItem> listener,
                                       final CuslnkEditItem chilldItem) {
            // With a null listener, no click listener is set on the slide area during this bind.
            if (listener != null) {
                mLinSlide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read at tap time, not at bind time, and index 0 is always
                        // reported.
                        final String tag = mSlideTxtItem1.getText().toString().trim();
                        listener.onItemClick(chilldItem, 0, tag);
                    }
                });
            }
        }
    }
}
