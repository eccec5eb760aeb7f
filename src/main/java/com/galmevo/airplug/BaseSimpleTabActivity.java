/*
 * Base for tab screens whose tabs each host a child activity. onCreate runs a fixed sequence:
 * resources, intent extras, the viewpager layout, the title bar, then initOrRefreshData, whose
 * false result finishes the screen before any tabs are built. initPages then creates one tab per
 * class from getChildPages, using the same index into the icon and description arrays, so all
 * three must have equal length and at least one entry. Tab ids are the localized description
 * strings, and the change listener maps an id back to its index to update the current-tab fields
 * and the selected look of the tab views.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.FreeTintImageViewLib;

/**
 * @brief Tab页面的基类，简化获取主页面数据和tab属性初始化统一流程
 * 子类需要重写以下方法:
 * {@link #getChildPages()},获取子类页面的列表
 * {@link #getChildPageIcons()},获取子类页面的图标列表，注意图标列表的顺序需要与{@link #getChildPages()}中返回的数组一致
 * {@link #getChildPageDesc()},获取子类页面描述信息，在继承与{@link BaseSimpleTabActivity},需要使用{@link #getString(int)}获取实际的String
 * {@link #initOrRefreshUi()},初始化或刷新页面UI
 * {@link #initOrRefreshData()},加载页面相关数据
 * {@link #refreshTitle()},页面启动时刷新标题栏数据
 */
public abstract class BaseSimpleTabActivity extends BaseTabActivity {

	/**
	 * Track the selected tab; updated both by setCurrentTab and by the tab change listener.
	 */
	protected String mCurrentTab;
	protected int mCurrentTabPosition;
	
	/**
	 * One holder per tab, in the same order as getChildPages.
	 */
	protected TabwidgetHolder[] holders;
	protected int[] mTabStrings;
	protected int imgPadding;
	
	protected int handle;
	protected Bundle extra;

	/**
	 * Computes the icon padding from 2 dp through ScreenUtil before any tab view is built.
	 */
	protected void initPageResData() {
		//初始化选中的图标padding,适配手机，pad和高分屏
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化资源
		initPageResData();
		//获取主页面参数
		getExtraData();
		//加载主页面布局
		setContentView(R.layout.viewpager);
		//设置标题栏显示
		setTitleVisibility(true);
		//获取主页面数据，返回false则结束页面
		if(!initOrRefreshData()){
			finish();
		}else{
			// Tabs are built before initOrRefreshUi so that subclasses can already use holders and
			// tabHost there.
			initPages();
			initOrRefreshUi();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Skips the title refresh when onCreate has already finished the screen because data
		// loading failed.
		if (!isFinishing()) {
			refreshTitle();
		}
	}

	/**
	 * Missing extras become an empty bundle, so handle reads 0 instead of failing.
	 */
	protected void getExtraData() {
		extra = getIntent().getExtras();
		if (extra == null){
			extra = new Bundle();
		}
		handle = extra.getInt("handle");
		// Every child Intent gets this bundle, so each child page receives ShowTitle = false.
		extra.putBoolean("ShowTitle", false);
	}

	/**
	 * 获取子页面实例
	 * @return 子页面数组
	 */
	protected abstract Class[] getChildPages();
	
	/**
	 * 获取子页面icon资源
	 * @return 子页面icon资源
	 */
	protected abstract int[] getChildPageIcons();
	
	/**
	 * 获取子页面描述信息
	 * @return 子页面描述信息
	 */
	protected abstract int[] getChildPageDesc();
	
	/**
	 * Tab选中的ColorStateList
	 * @return Tab选中的ColorStateList
	 */
	protected ColorStateList getColorStateList() {
		// A null list leaves the tab icons and texts without custom selection colors.
		return null;
	}
	
	/**
	 *  Tab文字选中的ColorStateList,若getColorStateList()!=null，则此处默认获得相同的颜色
     * @return Tab文字选中的ColorStateList
	 */
	protected ColorStateList getTextColorStateList() {
		return getColorStateList();
	}
	
	/**
	 * 刷新主页面title内容，不刷新ui，仅仅刷新数据
	 */
	protected abstract void refreshTitle();
	
	/**
	 * 加载页面、设备数据
	 * @return 是否继续加载该页面，false时结束该页面
	 */
	protected boolean initOrRefreshData(){
		return true;
	}

	/**
	 * 初始化或刷新页面的UI
	 */
	protected void initOrRefreshUi() {	}
	
	@SuppressWarnings("deprecation")
	private void initPages() {
		final Class[] pages = getChildPages();
		final int[] pagesIcon = getChildPageIcons();
		final int[] pagesTitle = getChildPageDesc();
		mTabStrings= pagesTitle;
		LayoutInflater inflater = LayoutInflater.from(this);
		// Each tab's Intent carries the shared extras, and its indicator is an inflated tabwidget
		// view kept in holders.
		holders = new TabwidgetHolder[pages.length];
		tabHost.setup();
		//实例化所有的页面
		for (int i = 0; i < pages.length; i++) {
			Intent intent = new Intent(this, pages[i]);
			intent.putExtras(extra);
			View view = inflater.inflate(R.layout.tabwidget, null);
			TabwidgetHolder holder = new TabwidgetHolder();
			holder.initHolderView(view);
			holder.tabItemTitle.setText(getString(pagesTitle[i]));
			holder.tabItemIc.setImageResource(pagesIcon[i]);
			holders[i] = holder;
			// The localized title doubles as the tab id, which the change listener later matches.
			tabHost.addTab(tabHost.newTabSpec(getString(pagesTitle[i])).setIndicator(view).setContent(intent));
		}
		// Tab 0 is already current after the first addTab, so setCurrentTab(0) does not notify the
		// listener; it is called directly to apply the selected look.
		tabHost.setOnTabChangedListener(onTabChangeListener);
		setCurrentTab(0);
		onTabChangeListener.onTabChanged(getString(pagesTitle[0]));
	}
	
	/**
	 * Finds the first description whose string equals tabId, so with duplicate titles the first
	 * one wins; an unmatched id changes nothing.
	 */
	private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			int[] pagesTitle = getChildPageDesc();
			for(int i=0;i<pagesTitle.length;i++) {
				if(tabId.equals(getString(pagesTitle[i]))) {
					mCurrentTabPosition = i;
					mCurrentTab = getString(mTabStrings[i]);
					selectedTabItem(i);
					tabChanged(tabId, i);
					return ;
				}
			}
		}
		
	};
	

	/**
	 * Clears every tab's selected state before selecting the one at position.
	 */
	private void selectedTabItem(int position) {
		if (holders != null) {
			clearAllTabFilter();
			holders[position].setSelected(true);
		}
	}
	
	protected void tabChanged(String tabId, int position) {		
	}
	
	protected void clearAllTabFilter() {
		if (holders != null) {
			for (TabwidgetHolder holder : holders) {
				holder.setSelected(false);
			}
		}
	}
	
    /**
     * Only valid after initPages, since mTabStrings is read for the index; without a tabHost the
     * call does nothing.
     */
    public void setCurrentTab(int index){
    	if(tabHost!=null) {
    		tabHost.setCurrentTab(index);
    		mCurrentTabPosition = index;
			mCurrentTab = getString(mTabStrings[index]);
    	}
    }

	/**
	 * 设置tab背景
	 * @param color 背颜色
	 */
    @SuppressWarnings("deprecation")
	protected void setTabItemBackgroundColor(int color) {
		if (holders != null) {
			for (TabwidgetHolder holder : holders) {
				holder.content.setBackgroundColor(color);
			}
		}
	}
	
    /**
     * Holds one tab's indicator view, title and icon and applies the selection colors and padding
     * to them.
     */
    public class TabwidgetHolder {
		View content;
		TextView tabItemTitle;
		FreeTintImageViewLib tabItemIc;
		
		public void initHolderView(View content) {
			this.content = content;
			ColorStateList colorState = getTextColorStateList();
			tabItemTitle = (TextView)content.findViewById(R.id.TextView_tabwidget_title);
			if(colorState!=null) {
				tabItemTitle.setTextColor(colorState);
			}
			tabItemIc = (FreeTintImageViewLib)content.findViewById(R.id.ImageView_tabwidget_line);
			// The icon always receives getColorStateList, even when it is null, while the title is
			// tinted only with a non-null list.
			tabItemIc.setColorStateList(getColorStateList());
			//隐藏分割线
			View line = content.findViewById(R.id.View_tab_line);
			line.setVisibility(View.GONE);
			//设置padding
			tabItemIc.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
		
		public void setSelected(boolean selected) {
			tabItemIc.setSelected(selected);
			tabItemTitle.setSelected(selected);
		}
	}
}
