/*
 * Runs a full-screen five-page guide: a ViewPager shows five guide fragments, selecting a page
 * starts that fragment's animations, and a row of indicator dots tracks the page but is hidden on
 * the last one. The selected page is saved to preferences on pause and read back on resume, so
 * returning to the screen reopens the same page, while destroying the activity resets it to 0.
 * onResume sets the layout and then calls initView, which uses the pager, fragment list and guide
 * container that initSubView assigns.
 */
package com.galmevo.guidenew;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.PagerPoint;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class NewGuideMainActivity extends BaseActivity {
	private ViewPager pager;
	private MyAdapter adapter;
	//加入5个布局页面
	private ArrayList<Fragment> list;
	private NewFragmentGuide1 guide1;
	private NewFragmentGuide2 guide2;
	private NewFragmentGuide3 guide3;
	private NewFragmentGuide4 guide4;
	private NewFragmentGuide5 guide5;
	/**
	 * Preference key under which the selected page index is stored.
	 */
	public static final String CURRENTPOSTION = "CurrentPostion";
	
	/**
	 * Index of the selected page; updated on every page selection, written out in onPause and
	 * reread in onResume.
	 */
	private int curPage;
	
	private PagerPoint pagerPointView;
	private RelativeLayout relGuide;
	/**
	 * Reference height that dot sizes and position are divided by, so they scale with the real
	 * screen height.
	 */
	public static final float height = 2560f;
	public static final float width = 1440f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writing 0 here makes a new launch of the guide start at the first page instead of where
        // the last one stopped.
        ihomePref.edit().putInt(CURRENTPOSTION, 0).commit();
        System.gc();
        pager = null;
        list.clear();
        list=null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ihomePref.edit().putInt(CURRENTPOSTION, curPage).commit();
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Restores the page saved in onPause, or 0 if none was saved.
		curPage = ihomePref.getInt(CURRENTPOSTION, 0);
		
		setContentView(R.layout.page_new_guide);
		this.setTitleVisibility(false);
		initView();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		
		relGuide = (RelativeLayout)subFindViewById(R.id.rel_guide);
		guide1 = new NewFragmentGuide1();
		guide2 = new NewFragmentGuide2();
		guide3 = new NewFragmentGuide3();
		guide4 = new NewFragmentGuide4();
		guide5 = new NewFragmentGuide5();
		pager = (ViewPager)findViewById(R.id.middle_pager);
		
		list = new ArrayList<Fragment>();
		list.add(guide1);
		list.add(guide2);
		list.add(guide3);
		list.add(guide4);
		list.add(guide5);
	}

	private void initView(){//初始化相应的方法
		// Needs pager and list from initSubView; a new adapter is built each time onResume runs.
		adapter=new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		//通知数据更新
		adapter.notifyDataSetChanged();
		//设置触发显示的页面位置
		pager.setCurrentItem(curPage);
		//定义页面滑动切换的监听事件
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
			// The listener is attached after setCurrentItem, so the restored page does not reach
			// this callback. It keeps curPage in step with the pager and shows the dots on every
			// page but the last; with 5 pages, position 4 hides them and positions 0 to 3
			// highlight the matching dot.
			@Override
			public void onPageSelected(int position) {
				curPage = position;
				
				if( pagerPointView != null ) {
					if( position != (list.size() - 1 ) ) {
						pagerPointView.setVisibility(View.VISIBLE);
						pagerPointView.setSelectedPoint(position);
					} else {
						pagerPointView.setVisibility(View.GONE);
					}
				}
				
				 // Each position starts only its own fragment's animations; positions outside 0 to
				 // 4 start nothing.
				 switch (position) {
				 
		            case 0:
		            	guide1.startAnims();
		            break;
		            
		            case 1:
		            	guide2.startAnims();
		            break;
		            
		            case 2:
		            	guide3.startAnims();
		            break;
		            
		            case 3:
		            	guide4.startAnims();
		            break;
		            
		            case 4:
		            	guide5.startAnims();
		            break;

		        }
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

				
			}
		});
		
		pagerPointView = new PagerPoint(this);
		pagerPointView.setNormalColor(getResources().getColor(R.color.transparent));
		pagerPointView.setSelectedColor(Color.parseColor("#ff99C3D4"));
		pagerPointView.setNormalStrokeColor(Color.parseColor("#ff99C3D4"));
		// Sizes are given against the 2560 reference height, scaled to the real screen and
		// truncated to whole pixels; on a 1920 px high screen the point size is 15 / 2560 × 1920 =
		// 11.25, which becomes 11.
		pagerPointView.setStrokeSize((int) ((2 / height) * ScreenUtil.getScreenHeight()));
		pagerPointView.setPointSize((int) ((15 / height) * ScreenUtil.getScreenHeight()));
		pagerPointView.setSpaceSize((int) ((24 / height) * ScreenUtil.getScreenHeight()));
		// Passed as a fraction of the height, 2409 / 2560 ≈ 0.941, not as pixels.
		pagerPointView.setPositionY((2409 / height));
		
		relGuide.addView(pagerPointView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pagerPointView.setTotalPointNum(list.size());
		pagerPointView.setSelectedPoint(curPage);
		// Applies the same rule as onPageSelected to the restored page, since that listener did
		// not fire for it.
		pagerPointView.setVisibility(curPage != (list.size() - 1) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Serves the prebuilt fragments from list, so page i is list entry i and the page count
	 * follows the list size.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		/* (non-Javadoc)
		 * @see android.support.v4.app.FragmentStatePagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 * 回收内存
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
				
				
				System.out.println("---position: " + position );

				
				super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Fragment getItem(int index) {
			
			return list.get(index);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles.
			return "";
		}
	}
}
