/*
 * Shows grouped status rows for the Slave or DevInfo behind a handle and refreshes them every five
 * seconds while the screen is started. onCreate reads the handle and display flags from the
 * intent, resolves the object, asks the device type to fill the group list and does a first
 * refresh. Each refresh looks up the stat info, clears the shared cache, lets array groups and
 * every child item update from the object and stat info, then rebuilds the adapter rows. A failed
 * lookup shows an error and closes the screen.
 */
package com.galmevo.common.showinfo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoArrayGroupItem;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     通用显示设备信息的Activity,该Activity继承于BaseActivity
 * </p>
 *
 */
public class ShowInfoActivity extends BaseActivity {

    /** 定时刷新显示界面 */
    private Handler mHandler = new Handler();
    /**
     * Reposts itself after each run, giving a 5000 ms cycle until onStop removes it. The Handler
     * was created on the activity's thread, so refreshes run there.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();

            mHandler.postDelayed(this, 5000);
        }
    };

    /**
     * Stays 0 when the intent has no extras.
     */
    private int handle;
    private DevInfo devInfo;
    private Slave slave;

    private List<InfoGroupItem> mListData;
    private InfoAdapter mInfoAdapter;
    private ReflectCache mCache;

    private RecyclerView mRecyclerView;
    
    private void refreshData() {
        SlaveStatInfo msgInfo = CLib.clLookupSlaveStatInfo(handle);
        if (msgInfo != null && mListData != null) {
            // One cache serves every item in a refresh round and is cleared first, so entries from
            // the previous round are not reused.
            mCache.clear();
            // Uses the object resolved once in onCreate; later refreshes do not reload it.
            Object obj = MyUtils.isObjHandle(handle) ? slave : devInfo;
            for (InfoGroupItem group : mListData) {
                if (group instanceof InfoArrayGroupItem) {
                    ((InfoArrayGroupItem) group).refreshData(obj, msgInfo, mCache);
                }
                
                for (InfoItem info : group.mChildrens) {
                    info.refreshMsg(obj, msgInfo, mCache);
                }
            }
            // Rebuilding the rows lets visibility changes made by refreshMsg take effect.
            mInfoAdapter.updateDatas(mListData);
        } else {
            //刷新数据为空，提示
            AlertToast.showAlert(this, getString(R.string.common_err_getdata));
            // Reached when the stat lookup or mListData is null, even on a timed refresh, so the
            // screen closes mid-display.
            finish();
        }
    }

    private void refreshTitle() {
        //设置界面主标题
        setTitle(WuDev.getWuDevName(handle, false));
    }

    /**
     * Returns an empty list when the device type is not found; the screen then shows no rows but
     * keeps refreshing.
     */
    protected List<InfoGroupItem> initListData() {
        List<InfoGroupItem> infoContentList = new ArrayList<InfoGroupItem>();
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(handle);
        if (wuDev != null) {
            wuDev.setShowInfoContent(infoContentList);
        }
        return infoContentList;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // refreshData uses mInfoAdapter and mCache, so this must run before the first refreshData
        // call in onCreate.
        mInfoAdapter = new InfoAdapter();
        mCache = new ReflectCache();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mInfoAdapter);
        // 禁用RecyclerView的动画效果
        mRecyclerView.setItemAnimator(null);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取界面传参
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
        }

        // A bare RecyclerView is the whole content view; no layout file is inflated.
        mRecyclerView = new RecyclerView(this);
        setContentView(mRecyclerView);
        if (null != bundle) {
            this.handle = bundle.getInt("handle", 0);

            setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        }

        // A handle of 0, from missing extras, still goes through this branch.
        if (MyUtils.isObjHandle(handle)) {
            slave = MyUtils.getSlaveBySlaveHandle(handle, false);
        } else {
            devInfo = MyUtils.getDevByHandle(handle, false);
        }

        // The group list must exist before the first refreshData, which fills its values and shows
        // it.
        mListData = initListData();
        refreshTitle();
        refreshData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The first timed refresh comes 5 s after onStart; onCreate has already done an immediate
        // one.
        mHandler.postDelayed(mRefreshRunnable, 5000);
    }

    @Override
    protected void onStop() {
        // Removing the callback stops the refresh cycle while the screen is stopped; onStart posts
        // it again.
        mHandler.removeCallbacks(mRefreshRunnable);
        super.onStop();
    }
    
}
