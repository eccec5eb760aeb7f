/*
 * Base screen for history lists grouped by day in an ExpandableListView, with a date header, a
 * filter popup menu and a back-to-top button. Subclasses supply the filter labels, the menu click
 * handler, one timestamp per group and the child rows for each group. refreshHistory runs on every
 * resume: it pulls both lists, pushes them to the adapter and asks it to expand all groups. While
 * the list scrolls, the first visible position is recorded, and when scrolling stops refreshHead
 * maps that position back to a group timestamp and redraws the header only if the timestamp
 * changed. The current filter index is kept in step with the label shown in the filter bar.
 */
package com.galmevo.history.filter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.Timer;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.history.HistoryListAdapter;

import java.util.List;

/**
 * 主要针对 Expandable 类型的历史记录进行过滤
 * */
public abstract class CommFilterHistoryActivity extends BaseActivity {
    /**
     * Default filter index, the first entry returned by getFilters.
     */
    protected static final int DF_TYPE_INDEX = 0;

    private ExpandableListView mExpandableListView;
    private LinearLayout mLlNoContentView;
    private LinearLayout mLlHeadDateContainer;
    private TextView mTvHeadYear;
    private TextView mTvHeadMonthDay;
    private TextView mTvHeadWeek;
    private View mVHeadDateDir;

    private RelativeLayout mRlFilterContainer;
    private TextView mTvFilterDesc;

    private ImageView mIvToTop;

    /**
     * Timestamp currently drawn in the header; comparing against it means the header views are
     * rewritten only when the visible group changes.
     */
    private int lastHeadTimestamp = 0;
    /**
     * Flat position of the first visible row, written on every scroll callback and read by
     * getCurrGroupTimestamp.
     */
    private int lastVisibleItemPosition = 0;

   	private int mCurrFilterIndex = DF_TYPE_INDEX;
    private PopMenu mPopMenu;
    private String[] mFilterArray;

   	private HistoryListAdapter mHistoryListAdapter;
    /**
     * Parallel to mChildData: the group at index i pairs with the i-th row list there, and both
     * are replaced together in refreshHistory.
     */
    private List<Integer> mGroupData;
    private List<List<CommHistoryUiItem>> mChildData;

    
    /**
     * Walks the groups, keeping a running flat-position count of their child rows, and returns the
     * timestamp of the first group whose count reaches lastVisibleItemPosition. For example,
     * groups of 3 and 2 children give counts 3, then 3+1+2=6, so position 3 maps to group 0 and
     * position 4 to group 1. mChildData must have at least as many entries as mGroupData. Falls
     * back to the current time when there is no data or the position lies past the last group.
     */
    private int getCurrGroupTimestamp() {
    	if (mGroupData == null || mGroupData.isEmpty() || mChildData == null || mChildData.isEmpty()) {
    		return TimeUtils.getLocalUtcTime();
    	}
    	int groupSize = mGroupData.size();
    	int totalItemCount = 0;
		for (int i = 0; i < groupSize; i++) {
			if (i != 0) {
				++ totalItemCount;
			}
			totalItemCount += mChildData.get(i).size();
			if (lastVisibleItemPosition <= totalItemCount) {
				return mGroupData.get(i);
			}
		}
		// 位置超出范围时使用当前时间
		return TimeUtils.getLocalUtcTime();
    }

    /**
     * Empty labels are left out of the menu but keep their slot in mFilterArray, so indexes used
     * by setFilterDesc(int) refer to the full array, not to menu positions.
     */
    private void initFilterMenu() {
        mPopMenu = new PopMenu(this);
        mFilterArray = getFilters();
        for (String filter : mFilterArray) {
        	if (!TextUtils.isEmpty(filter)) {
        		mPopMenu.addItem(new PopMenuItem(filter));
        	}
        }
        mPopMenu.setOnItemClickListener(getFilterClickListener());
    }


    private void initListener() {
    	// Returning true consumes every group click, so a tap never collapses or expands a group.
    	mExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				
				return true;
			}
		});
    	mExpandableListView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Work waits until scrolling settles, so the header is recomputed once per scroll
				// rather than on every frame; the to-top button shows only when the list is past
				// its first row.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (mExpandableListView.getFirstVisiblePosition() > 0) {
						mIvToTop.setVisibility(View.VISIBLE);
					} else if (mExpandableListView.getFirstVisiblePosition() == 0) {
						mIvToTop.setVisibility(View.GONE);
					}
					refreshHead();
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Only recorded here; the header is refreshed from this value in
				// onScrollStateChanged.
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
    }
    
    // 刷新上部分HEAD显示年月日星期
    private void refreshHead() {
    	int newHeadTimestamp = getCurrGroupTimestamp();
    	if (lastHeadTimestamp != newHeadTimestamp) {
    		refreshHeadView(newHeadTimestamp);
    		lastHeadTimestamp = newHeadTimestamp;
    	}
    }
    
    /**
     * A negative timestamp switches the header to a two-line status layout with fixed strings and
     * hides the weekday and divider; otherwise the year, day/month and weekday are formatted from
     * the timestamp. Both branches set visibility, gravity and text sizes, so switching between
     * them leaves nothing from the other layout behind.
     */
    private void refreshHeadView(int timestamp) {
    	if (timestamp < 0) {
    		mVHeadDateDir.setVisibility(View.GONE);
    		mTvHeadWeek.setVisibility(View.GONE);
    		mLlHeadDateContainer.setGravity(Gravity.CENTER_VERTICAL);
    		
    		mTvHeadYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		mTvHeadMonthDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    		
    		mTvHeadYear.setText(getString(R.string.lock_device));
    		mTvHeadMonthDay.setText(getString(R.string.lock_time_unsynchronous));
    		
    		return;
    	}
    	
    	mVHeadDateDir.setVisibility(View.VISIBLE);
		mTvHeadWeek.setVisibility(View.VISIBLE);
		mLlHeadDateContainer.setGravity(Gravity.CENTER);
		
		mTvHeadYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTvHeadMonthDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		mTvHeadYear.setText(Timer.getTime(timestamp, "yyyy"));
		mTvHeadMonthDay.setText(Timer.getTime(timestamp, "dd/MM"));
		mTvHeadWeek.setText(Timer.getTime(timestamp, "E"));    	
    }
    
    /**
     * Jumps to the first row and draws the header from the first group's timestamp, or the current
     * time when there are no groups. lastHeadTimestamp is updated as well, so the next refreshHead
     * redraws only on a real change.
     */
    protected void backToTop() {
    	mExpandableListView.setSelection(0);
    	if (mGroupData != null && !mGroupData.isEmpty()) {
    		lastHeadTimestamp = mGroupData.get(0).intValue();
    	} else {
    		lastHeadTimestamp = TimeUtils.getLocalUtcTime();
    	}
    	refreshHeadView(lastHeadTimestamp);
    	mIvToTop.setVisibility(View.INVISIBLE);
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
    	super.baseViewOnClickListerCallBack(v);
    	final int vid = v.getId();
    	// Both views were registered through setOnClickListner in initSubView.
    	if (R.id.his_to_top == vid) {
    		backToTop();
    	} else if (R.id.his_head_filter_rl == vid) {
    		mPopMenu.showAlignRight(v);
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_history_filterable_activity);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
        setTitle(R.string.title_hisrec);
        setBackButtonVisibility(false);
        
        mLlHeadDateContainer = (LinearLayout) subFindViewById(R.id.his_head_date_ll);
        mTvHeadYear = (TextView) subFindViewById(R.id.his_head_date_year);
        mTvHeadMonthDay = (TextView) subFindViewById(R.id.his_head_date_month_day);
        mTvHeadWeek = (TextView) subFindViewById(R.id.his_head_week);
        mVHeadDateDir = subFindViewById(R.id.his_head_date_dir);
        mRlFilterContainer = (RelativeLayout) subFindViewById(R.id.his_head_filter_rl);
        mTvFilterDesc = (TextView) subFindViewById(R.id.his_head_filter_desc);
        mIvToTop = (ImageView) subFindViewById(R.id.his_to_top);
        mLlNoContentView = (LinearLayout) subFindViewById(R.id.his_no_content_ll);
        // The adapter is handed the list view itself; the group indicator and dividers are
        // removed.
        mExpandableListView = (ExpandableListView) subFindViewById(R.id.his_list);
        mHistoryListAdapter = new HistoryListAdapter(mExpandableListView);
        mExpandableListView.setAdapter(mHistoryListAdapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setDivider(null);
        
        // The header shows the current time until refreshHistory supplies data.
        lastHeadTimestamp = TimeUtils.getLocalUtcTime();
        refreshHeadView(lastHeadTimestamp);
        initListener();
        initFilterMenu();
        
        setOnClickListner(mIvToTop, mRlFilterContainer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is reloaded on every resume so the list is current whenever the screen returns to
		// the front.
		refreshHistory();
	}

    /**
     * Also callable by subclasses, for example after a filter change. The fields must be replaced
     * before refreshHead, which reads them to pick the header date.
     */
    protected void refreshHistory() {
        mGroupData = getGroupData();
        mChildData = getChildData();
        mHistoryListAdapter.updateData(mGroupData,  mChildData);
        mHistoryListAdapter.notifyDataSetChanged();
        
        if (mHistoryListAdapter.getGroupCount() == 0) {
        	mLlNoContentView.setVisibility(View.VISIBLE);
        } else {
        	mLlNoContentView.setVisibility(View.GONE);
        }
        mHistoryListAdapter.expandAll();
        refreshHead();
    }
    
    protected abstract String[] getFilters();
	
	protected abstract PopMenuItemClickListener getFilterClickListener();
	
	/**
	 * Shows the label and looks up its index by text. A label not in mFilterArray is still shown
	 * but sets the index to -1, after which getCurrFilterDesc returns null.
	 */
	protected void setFilterDesc(String filterDesc) {
		if (!TextUtils.isEmpty(filterDesc)) {
			mTvFilterDesc.setText(filterDesc);
			mCurrFilterIndex = findFilterIndexByDesc(filterDesc);
		}
	}
	
	/**
	 * Out-of-range indexes and empty labels are ignored, leaving both the text and the index
	 * unchanged.
	 */
	protected void setFilterDesc(int filterIndex) {
		if (filterIndex >= 0 && (mFilterArray.length > filterIndex)) {
			String desc = mFilterArray[filterIndex];
			if (!TextUtils.isEmpty(desc)) {
				mTvFilterDesc.setText(desc);
				mCurrFilterIndex = filterIndex;
			}
		}
	}
	
	/**
	 * Returns the first match, so duplicate labels resolve to the earliest one; mFilterArray must
	 * already be set by initFilterMenu.
	 */
	protected int findFilterIndexByDesc(String desc) {
		for (int i = 0; i < mFilterArray.length; i++) {
			if (mFilterArray[i].equals(desc)) {
				return i;
			}
		}
		return -1;
	}
	
	protected int getCurrFilterIndex() {
		return mCurrFilterIndex;
	}
	
	/**
	 * Returns null when the index is out of range, such as -1 after an unknown label.
	 */
	protected String getCurrFilterDesc() {
		if (mCurrFilterIndex >= 0 && (mFilterArray.length > mCurrFilterIndex)) {
			return mFilterArray[mCurrFilterIndex];
		}
		return null;
	}

	/**
	 * One timestamp per group, in display order; a negative value selects the status header in
	 * refreshHeadView.
	 */
	protected abstract List<Integer> getGroupData();

	protected abstract List<List<CommHistoryUiItem>> getChildData();
}
