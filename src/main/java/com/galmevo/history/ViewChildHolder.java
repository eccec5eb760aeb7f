/*
 * Inflates and fills one child row of a history list with top and bottom divider lines, a title
 * that may have a rounded outline, a description, an HH:mm:ss time, and a nested ListView of extra
 * lines. bindView flattens the item's group entries into MoreInfo rows: group descriptions in
 * black_60 and child descriptions in white, with a count added when it is positive. It hands these
 * rows to the inner adapter, which reuses MoreInfoHolder views through view tags. Construct one
 * holder per row view, then call bindView each time the row is shown.
 */
package com.galmevo.history;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 组合条目
 *
 */
public class ViewChildHolder {
    private View mItemView;
    private View mVTopLine;
    private View mVBottomLine;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvTime;
    private ListView mListView;

    /**
     * Created once per holder with hour, minute and second fields in the default locale; the date
     * part of the timestamp is not shown.
     */
    private SimpleDateFormat mSdfTime;

    private Context mContext;
    private Resources mResources;
    private MoreItemAdapter mMoreItemAdapter;

    /**
     * Inflates with attachToRoot false so the parent's layout params apply without adding the view
     * now.
     */
    public ViewChildHolder(ViewGroup parent) {
        mContext = parent.getContext();
        mResources = mContext.getResources();
        mMoreItemAdapter = new MoreItemAdapter();
        mSdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        mItemView = LayoutInflater.from(mContext).inflate(R.layout.liststyle_lnkg_history_item_child, parent, false);
        mVTopLine = mItemView.findViewById(R.id.lnkg_history_item_topline);
        mVBottomLine = mItemView.findViewById(R.id.lnkg_history_item_bottomline);
        mTvTitle = (TextView) mItemView.findViewById(R.id.lnkg_history_item_title);
        mTvDesc = (TextView) mItemView.findViewById(R.id.lnkg_history_item_desc);
        mTvTime = (TextView) mItemView.findViewById(R.id.lnkg_history_item_time);
        mListView = (ListView) mItemView.findViewById(R.id.lnkg_history_item_listview);
        mListView.setAdapter(mMoreItemAdapter);
    }

    public void bindView(CommHistoryUiItem childItem) {
        if (childItem == null) {
            return;
        }
        // The visibility fields go straight to setVisibility, so they must hold View visibility
        // constants.
        mVTopLine.setVisibility(childItem.topLineVisible);
        mVBottomLine.setVisibility(childItem.bottomLineVisible);
        // 0 shows the title without an outline.
        if (childItem.titleBgColor != 0) {
            // A non-zero colour becomes the 1dp stroke of a transparent rounded rectangle.
            mTvTitle.setBackgroundDrawable(buildRectangleDrawable(childItem.titleBgColor));
        } else {
            mTvTitle.setBackgroundDrawable(null);
        }
        mTvTitle.setText(childItem.title);
        mTvDesc.setText(childItem.desc);
        // The timestamp is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
        // so large values do not overflow int. For example, 90 becomes 90,000 ms.
        mTvTime.setText(mSdfTime.format(new Date(childItem.timestamp * 1000L)));

        List<MoreInfo> moreInfos = buildMoreInfo(childItem.groupItems);
        // The adapter's list is replaced first; notifyDataSetChanged then makes the nested
        // ListView redraw.
        mMoreItemAdapter.updateData(moreInfos);
        mMoreItemAdapter.notifyDataSetChanged();
    }

    public View getItemView() {
        return mItemView;
    }

    /**
     * A null list gives no rows, and null groups are skipped. The 3dp gap is tested against the
     * raw index, so if group 0 is null, group 1's description still gets the gap. An empty group
     * description is dropped but its children are still shown. For example, a child "Door" with
     * count 2 shows as "Door (2)", and with count 0 as "Door".
     */
    private List<MoreInfo> buildMoreInfo(List<CommHistoryUiItem.GroupItem> groupItems) {
        List<MoreInfo> infos = new ArrayList<>();
        if (groupItems != null) {
            for (int i = 0; i < groupItems.size(); i++) {
                CommHistoryUiItem.GroupItem groupItem = groupItems.get(i);
                if (groupItem == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(groupItem.desc)) {
                    MoreInfo info = new MoreInfo(groupItem.desc, mResources.getColor(R.color.black_60));
                    if (i != 0) {
                        info.topMargin = ScreenUtil.dp2px(mContext, 3.0F);
                    }
                    infos.add(info);
                }

                if (groupItem.childs != null) {
                    for (CommHistoryUiItem.ChildItem childItem : groupItem.childs) {
                        if (childItem != null && !TextUtils.isEmpty(childItem.desc)) {
                            String desc = childItem.desc;
                            if (childItem.count > 0) {
                                desc += " (" + childItem.count + ")";
                            }
                            infos.add(new MoreInfo(desc, mResources.getColor(R.color.white)));
                        }
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Produces an outline-only shape with 15dp corners and a 1dp stroke in the given colour.
     */
    private Drawable buildRectangleDrawable(@ColorInt int value) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(MyUtils.dip2px(mContext, 15.0F));
        drawable.setStroke(MyUtils.dip2px(mContext, 1.0F), value);
        drawable.setColor(Color.TRANSPARENT);
        return drawable;
    }

    private class MoreItemAdapter extends BaseAdapter {
        private List<MoreInfo> mMoreInfos = new ArrayList<>();

        @Override
        public int getCount() {
            return mMoreInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mMoreInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView carries the holder stored as its tag when it was first
            // created, so no new inflation is needed.
            MoreInfoHolder holder = null;
            if (convertView != null) {
                holder = (MoreInfoHolder) convertView.getTag();
            } else {
                holder = new MoreInfoHolder(parent);
                convertView = holder.getItemView();
                convertView.setTag(holder);
            }
            holder.bindView(mMoreInfos.get(position));
            return convertView;
        }

        /**
         * Copies the caller's rows into the adapter's own list; the caller must still call
         * notifyDataSetChanged.
         */
        public void updateData(List<MoreInfo> infos) {
            mMoreInfos.clear();
            mMoreInfos.addAll(infos);
        }
    }

    private class MoreInfoHolder {
        private View mItemView;
        private TextView mTvDesc;

        public MoreInfoHolder(ViewGroup parent) {
            Context context = parent.getContext();
            mItemView = LayoutInflater.from(context).inflate(R.layout.liststyle_lnkg_history_item_dev, parent, false);
            mTvDesc = (TextView) mItemView.findViewById(R.id.hr_item_dev_desc);
        }

        /**
         * The margin is written on every bind, so a row with topMargin 0 clears a gap left over
         * from a reused view. The layout params cast requires the text view's parent in the row
         * layout to be a LinearLayout.
         */
        public void bindView(MoreInfo info) {
            mTvDesc.setText(info.desc);
            mTvDesc.setTextColor(info.descColor);
            ((LinearLayout.LayoutParams) mTvDesc.getLayoutParams()).topMargin = info.topMargin;
        }

        public View getItemView() {
            return mItemView;
        }
    }

    /**
     * topMargin defaults to 0 unless buildMoreInfo sets the 3dp gap.
     */
    private class MoreInfo {
        @NonNull
        public String desc;
        @ColorInt
        public int descColor;
        public int topMargin;

        public MoreInfo(@NonNull String desc, @ColorInt int descColor) {
            this.desc = desc;
            this.descColor = descColor;
        }
    }
}
