/*
 * Base screen for device history: an ExpandableListView shows one group per day with that day's
 * records as children, and a header above the list shows the date of the group under the first
 * visible row. Subclasses supply the group timestamps and child lists; each onResume calls
 * refreshHistory, which pulls them, feeds the adapter, expands every group and updates the header.
 * The scroll listener keeps the first visible position, and when scrolling stops the header is
 * recomputed and a back-to-top button is shown or hidden. initSubView must run before
 * refreshHistory, since it creates the adapter and looks up every view.
 */
package com.galmevo.history;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.Timer;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.List;

/**
 * 所有设备的历史记录父类
 */
public abstract class CommHistoryActivity extends BaseActivity{

    /**
     * 表示变化的头部的View
     */
    private View mVHeadLine;
    private TextView mTvHeadDay;
    private TextView mTvHeadMouth;
    private TextView mTvHeadWeek;
    private TextView mTvHeadYear;
    private ExpandableListView mExpandableListView;

    private ImageView mIvToTop;
    private LinearLayout mLlNoContentView;

    /**
     * 当前显示 Item 的 数据 , 记录最后一次 头部内容显示的 timeStamp. 例如, 刷新默认等于 0
     */
    private int lastHeadTimestamp = 0;
    /**
     * 最后一次头部刷新的显示的第一个可见 item 的 position
     */
    private int lastVisibleItemPosition = 0;

    /**
     * 适配器
     */
    private HistoryListAdapter mHistoryListAdapter;

    /**
     * Group timestamps and their child rows are index-aligned: entry i of mChildData holds the
     * rows of group i.
     */
    private List<Integer> mGroupData;
    private List<List<CommHistoryUiItem>> mChildData;

    /**
     * 获取当前 Group 的 TimeStamp
     * @return  -1 : 表示当前时间没有与设备同步(即锁的本地时间)
     */
    private int getCurrGroupTimestamp(){
        // With no data the header keeps its current timestamp.
        if(mGroupData == null || mGroupData.isEmpty() || mChildData == null || mChildData.isEmpty()){
            return lastHeadTimestamp;
        }

        // Walks the groups, keeping position at the flat index of the current group's last child;
        // each group after the first adds 1 for its own header row. With groups of 3 and 2
        // children, group 0 spans rows 0 to 3 and group 1 spans rows 4 to 6, so a first visible
        // row of 5 yields the second group's timestamp.
        int position = 0;
        for(int i = 0; i < mGroupData.size(); ++i){
            // group 也是占有一个 item 的
            if(i != 0){
                position += 1;
            }
            position += mChildData.get(i).size();
            if(lastVisibleItemPosition <= position){
                return mGroupData.get(i);
            }
        }

        // A position past the last group's rows keeps the current timestamp.
        return lastHeadTimestamp;
    }

    private void initListener(){
        /* 点击滑动到最上方 */
        mIvToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpandableListView.setSelection(0);
                // Reads the first group's timestamp, so it expects at least one group to exist.
                lastHeadTimestamp = mGroupData.get(0);
                refreshHeadView(lastHeadTimestamp);
                mIvToTop.setVisibility(View.INVISIBLE);
            }
        });

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // 不允许点击 group 扩充缩放
                return true;
            }
        });

        mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 在以下的时间才进行刷新头部显示
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Once scrolling stops, the button is shown only when the list has moved off
                    // its first row.
                    if (mExpandableListView.getFirstVisiblePosition() > 0){
                        mIvToTop.setVisibility(View.VISIBLE);
                    } else if(mExpandableListView.getFirstVisiblePosition() == 0){
                        mIvToTop.setVisibility(View.GONE);
                    }

                    // The header is recomputed only when scrolling stops, not on each onScroll
                    // call.
                    refreshHead();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 记录刷新的item的位置
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * 刷新头部隐藏的部分
     */
    private void refreshHead(){
        // Redraws only when the group changes, so stopping within the same day leaves the header
        // untouched.
        int currentTimestamp = getCurrGroupTimestamp();
        if(lastHeadTimestamp != currentTimestamp){
            refreshHeadView(currentTimestamp);
            lastHeadTimestamp = currentTimestamp;
        }
    }

    /**
     * 刷新 Head 的内容
     */
    private void refreshHeadView(int tStamp){
        // A negative timestamp, such as -1 for a lock whose clock is not synced, hides the day,
        // year and divider. It reuses the month and week fields for the lock-device and
        // unsynchronized labels, with their text sizes swapped.
        if(tStamp < 0){
            mVHeadLine.setVisibility(View.GONE);
            mTvHeadDay.setVisibility(View.GONE);
            mTvHeadYear.setVisibility(View.GONE);

            mTvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            mTvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            mTvHeadMouth.setText(getString(R.string.lock_device));
            mTvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
            return;
        }

        mVHeadLine.setVisibility(View.VISIBLE);
        mTvHeadDay.setVisibility(View.VISIBLE);
        mTvHeadYear.setVisibility(View.VISIBLE);
        // These sizes undo the ones set in the unsynchronized branch, so switching back restores
        // the date layout.
        mTvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        mTvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        String day  = Timer.getTime(tStamp, "dd");
        String mouth = Timer.getTime(tStamp, "MM");
        // The year pattern has a localized suffix string appended to it.
        String year = Timer.getTime(tStamp, "yyyy" + this.getString(R.string.rf_ds_year_none));
        // "E" formats the weekday name.
        String week = Timer.getTime(tStamp, "E");
        mTvHeadDay.setText(day);
        mTvHeadMouth.setText(mouth);
        mTvHeadYear.setText(year);
        mTvHeadWeek.setText(week);
    }

    /**
     * One timestamp per day group, in the same order as the lists from getChildData.
     */
    protected abstract List<Integer> getGroupData();

    protected abstract List<List<CommHistoryUiItem>> getChildData();

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitle(R.string.title_hisrec);
        setBackButtonVisibility(false);

        mVHeadLine = subFindViewById(R.id.hr_headview);
        mTvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        mTvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        mTvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        mTvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);

        mIvToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        mLlNoContentView = (LinearLayout) subFindViewById(R.id.lil_no_history);

        mExpandableListView = (ExpandableListView) subFindViewById(R.id.hr_list);
        mHistoryListAdapter = new HistoryListAdapter(mExpandableListView);
        mExpandableListView.setAdapter(mHistoryListAdapter);
        // Hides the expand arrows; groups stay open because the group click listener consumes
        // every click.
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setDivider(null);

        // 将头部显示为当前时间
        lastHeadTimestamp = TimeUtils.getLocalUtcTime();
        // Until history loads, the header shows the current local time.
        refreshHeadView(lastHeadTimestamp);
        initListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_gatelock_hisrec);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从外部获取指定 Helper 的用于 Ui 显示的数据
        refreshHistory();
    }

    protected void refreshHistory(){
        // 获取子类需要显示的 group 数据
        mGroupData = getGroupData();
        // 获取子类需要显示的 child 数据
        mChildData = getChildData();

        // 更新数据
        mHistoryListAdapter.updateData(mGroupData, mChildData);
        mHistoryListAdapter.notifyDataSetChanged();

        // The empty-state view is shown only when the adapter has no groups.
        if(mHistoryListAdapter.getGroupCount() == 0){
            mLlNoContentView.setVisibility(View.VISIBLE);
        } else {
            mLlNoContentView.setVisibility(View.GONE);
        }

        // 展开所有数据
        mHistoryListAdapter.expandAll();

        // Recomputes the header for the new data at the last recorded scroll position.
        refreshHead();
    }
}
