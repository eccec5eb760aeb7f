/*
 * Shows a device's disk and network status in a two-column RecyclerView grid and re-reads the
 * status every five seconds while the screen is visible. onCreate reads the device handle from the
 * intent extras and closes the screen when no complete status record is available; otherwise it
 * uses a bare RecyclerView as the content. refreshUi rebuilds the flat item list in a fixed order:
 * one panel with capacity usage, one row per network port, then four info rows per disk,
 * interleaved so that paired disks sit side by side. A Handler-driven Runnable polls the status
 * between onStart and onStop. The title bar gets a menu, built on first use, for reboot, help and
 * device info.
 */
package com.galmevo.homeserver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DiskInfo;
import com.ixnezo.clib.DiskItemInfo;
import com.ixnezo.clib.EthInfo;
import com.ixnezo.clib.EthItemInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolderData;
import com.galmevo.common.recycler.SimpleGridSpan;
import com.galmevo.common.recycler.SimpleItemDecoration;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.homeserver.NetPortItemHolder.NetPortItemHolderData;
import com.galmevo.homeserver.NormalInfoHolder.NormalInfoHolderData;
import com.galmevo.homeserver.PanelHolder.PanelHolderData;

import java.util.ArrayList;
import java.util.List;

public class HomeServerActivity extends BaseActivity {
    /**
     * Span size given to the panel item, equal to the grid's two columns.
     */
    private static final int GRID_SPAN_ITEM = 2;
    private static final int DECIMAL = 2;
    /**
     * Number of placeholder port rows shown when the status has no port array.
     */
    private static final int MIN_ETH_NUM = 2;
    /**
     * Byte thresholds for getSpeedString; MB_BOUNDARY is 1024 * 1024 = 1048576.
     */
    private static final float KB_BOUNDARY = 1024f;
    private static final float MB_BOUNDARY = KB_BOUNDARY * KB_BOUNDARY;
    private static final String SPEED_B = " B/s";
    private static final String SPEED_KB = " Kb/s";
    private static final String SPEED_MB = " Mb/s";
    /**
     * Share of the container height, after the two bottom rows are taken off, given to the panel.
     */
    private static final float mHeightPercentScale = 0.74f;

    /**
     * Letters appended to disk names; the array length also caps the number of disks shown at
     * eight.
     */
    private final String[] WORDS = {"A", "B", "C", "D", "E", "F", "G", "H"};

    // 刷新UI时间 ms
    private final int mRefreshSpace = 5 * 1000;

    /**
     * Device handle from the intent; stays 0 when the extra is absent.
     */
    private int mHandle;
    private SimpleRecyclerAdapter mAdapter;
    /**
     * Item list handed to the adapter; cleared and refilled on each refreshUi.
     */
    private List<BaseHolderData> datas = new ArrayList<>();

    private RecyclerView mRecyclerView;

    private PanelHolderData mPanelHolderData;
    private List<NetPortItemHolderData> mPortData = new ArrayList<>();
    private List<NormalInfoHolderData> mNormalData = new ArrayList<>();

    private PopMenu mMenu;
    private SlaveStatInfo mSlaveStatInfo;

    private Handler mRefreshHandler = new Handler();
    /**
     * Polling step: an incomplete read keeps the last good data on screen. The runnable reposts
     * itself every time, so only stopRefresh ends the loop.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            final SlaveStatInfo info = CLib.clLookupSlaveStatInfo(mHandle);
            if (isDataValid(info)) {
                mSlaveStatInfo = info;
                refreshUi(info);
            }
            mRefreshHandler.postDelayed(this, mRefreshSpace);
        }
    };

    private void getExtraData() {
        Intent it = getIntent();
        if (it != null) {
            Bundle bd = it.getExtras();
            if (bd != null) {
                this.mHandle = bd.getInt("handle", 0);
            }
        }
    }

    /**
     * Keeps the previous record when the new read is incomplete and reports whether this read was
     * valid; onCreate uses the result to decide whether to build the page.
     */
    private boolean initOrRefreshData() {
        final SlaveStatInfo info = CLib.clLookupSlaveStatInfo(mHandle);
        if (isDataValid(info)) {
            mSlaveStatInfo = info;
        }

        return isDataValid(info);
    }

    /**
     * Usage percent is rounded to nearest: used 300 of total 700 gives 42.857 + 0.5 = 43.357,
     * stored as 43. A zero total shows 0 instead of dividing by zero.
     */
    private void initOrRefreshPanelHolder() {
        if (mPanelHolderData == null) {
            mPanelHolderData = new PanelHolderData();
            mPanelHolderData.mItemSpanSize = GRID_SPAN_ITEM;
        }

        final DiskInfo diskInfo = mSlaveStatInfo.disk_info;
        final EthInfo ethInfo = mSlaveStatInfo.eth_info;
        int val = 0;
        if (diskInfo.total_capacity != 0) {
            val = (int) ((100f * diskInfo.used_capacity / diskInfo.total_capacity) + 0.5f);
        }

        mPanelHolderData.setEthLine(0, ethInfo.isValidEthItem(0));
        mPanelHolderData.setEthLine(1, ethInfo.isValidEthItem(1));
        mPanelHolderData.mPercentValue = val;
        mPanelHolderData.mLayoutHeight = getPanelHeight();
    }

    /**
     * Reuses existing port entries by index and creates new ones only when there are more ports
     * than before. A missing name gets a numbered default, so the second port becomes the base
     * label plus 2. With no port array, MIN_ETH_NUM placeholder rows with zero ip and speed are
     * shown.
     */
    private void initOrRefreshNetPortHolder() {
        final EthItemInfo[] ethItems = mSlaveStatInfo.eth_info.eth_item;

        int itemCount = MIN_ETH_NUM;
        if (ethItems != null) {
            itemCount = ethItems.length;
        }

        String defaultInfName = getString(R.string.home_server_eth);
        for (int i = 0; i < itemCount; i++) {
            NetPortItemHolderData port;
            if (i < mPortData.size()) {
                port = mPortData.get(i);
            } else {
                port = new NetPortItemHolderData();
                mPortData.add(port);
            }

            if (ethItems != null && i < ethItems.length) {
                final EthItemInfo ethItem = ethItems[i];
                String infName = ethItem.name;
                if (infName == null) {
                    infName = defaultInfName + (i + 1);
                }
                refreshNetPortHolderData(port, infName, ethItem.ip, ethItem.tx_rate);
            } else {
                refreshNetPortHolderData(port, defaultInfName + (i + 1), 0, 0);
            }
        }

        // Drops entries left over from an earlier read that reported more ports.
        if (mPortData.size() > itemCount) {
            mPortData = mPortData.subList(0, itemCount);
        }
    }

    /**
     * Disks are taken two at a time and their rows interleaved left, right, so each grid row shows
     * the same field for both disks. With disks A, B and C the order is A0 B0 A1 B1 A2 B2 A3 B3,
     * then C's four rows on their own. The interleave needs every disk list to have the same
     * length, which buildOneDiskData gives by always returning four rows.
     */
    private void initOrRefreshNormalHolderData() {
        mNormalData.clear();

        final List<List<NormalInfoHolderData>> disks = new ArrayList<>();
        final DiskItemInfo[] diskItems = mSlaveStatInfo.disk_info.disk_item;
        final String base = getString(R.string.home_server_disk_name);
        if (diskItems != null) {
            for (int i = 0; i < diskItems.length && i < WORDS.length; i++) {
                final DiskItemInfo item = diskItems[i];
                final List<NormalInfoHolderData> disk = buildOneDiskData(base + WORDS[i], item);
                disks.add(disk);
            }
        }

        List<NormalInfoHolderData> left = null;
        for (int i = 0; i < disks.size(); i++) {
            boolean first = i % 2 == 0;
            if (first) {
                left = disks.get(i);
                if (i == disks.size() - 1) {
                    mNormalData.addAll(left);
                }
            } else {
                final List<NormalInfoHolderData> right = disks.get(i);
                for (int j = 0; j < right.size(); j++) {
                    mNormalData.add(left.get(j));
                    mNormalData.add(right.get(j));
                }
            }
        }
    }

    /**
     * Four rows per disk: tag with serial, capacity divided by 1024 with integer division (1500
     * shows as 1G), model, and temperature.
     */
    private List<NormalInfoHolderData> buildOneDiskData(String tag, @NonNull DiskItemInfo info) {
        final List<NormalInfoHolderData> tmp = new ArrayList<>();
        tmp.add(buildNormalHolderData(R.drawable.home_server_ic_disk, tag, info.serial));
        tmp.add(buildNormalHolderData(R.drawable.home_server_ic_usage, getString(R.string.home_server_usage), String.valueOf(info.capacity / 1024) + "G"));
        tmp.add(buildNormalHolderData(R.drawable.home_server_ic_mode, getString(R.string.home_server_mode), info.model));
        tmp.add(buildNormalHolderData(R.drawable.home_server_id_temp, getString(R.string.home_server_temp), getDisplayTemp(info.temp)));
        return tmp;
    }

    private NormalInfoHolderData buildNormalHolderData(int icRes, String title, String subtitle) {
        final NormalInfoHolderData tmp = new NormalInfoHolderData();
        tmp.mIcRes = icRes;
        tmp.mTitle = title;
        tmp.mSubTitle = subtitle;
        return tmp;
    }

    /**
     * A null name becomes an empty string, and the row height is recomputed from the current
     * container height on every refresh.
     */
    private NetPortItemHolderData refreshNetPortHolderData(@NonNull NetPortItemHolderData dt, String infName,
                                                         int ip, int speed) {
        dt.mInterfaceName = infName == null ? "" : infName;
        dt.mIpAddr = MyUtils.getIpString(ip);
        dt.mSpeed = getSpeedString(speed);
        dt.mLayoutItemHeight = getEhtAdaptHeight();

        return dt;
    }

    private boolean isPageValid() {
        return mRecyclerView != null;
    }

    private boolean isDataValid(SlaveStatInfo info) {
        return info != null && info.disk_info != null && info.eth_info != null;
    }

    /**
     * Removes any pending run first, so repeated onStart calls never queue two polling loops. Does
     * nothing when onCreate closed the page without creating a RecyclerView.
     */
    private void startRefresh() {
        if (isPageValid()) {
            stopRefresh();
            mRefreshHandler.postDelayed(mRunnable, mRefreshSpace);
        }
    }

    private void stopRefresh() {
        mRefreshHandler.removeCallbacks(mRunnable);
    }

    /**
     * Without a measured container height, a fixed dimension is used; otherwise 74% of what is
     * left after the two bottom rows, rounded. Example: a 1000-pixel container with 100-pixel rows
     * gives (1000 - 200) * 0.74 = 592.
     */
    private int getPanelHeight() {
        final int height = SystemInfo.getInstance().getContainerHeight();
        return height <= 0 ?
                getResources().getDimensionPixelSize(R.dimen.home_server_panel_def_height) :
                (int) (((height - getBottomItemHeight()) * mHeightPercentScale) + 0.5f);
    }

    /**
     * Port rows get what the panel and bottom rows leave; with the numbers above, 1000 - 592 - 200
     * = 208.
     */
    private int getEhtAdaptHeight() {
        final int height = SystemInfo.getInstance().getContainerHeight();
        return height <= 0 ?
                getResources().getDimensionPixelSize(R.dimen.control_width_default2) :
                height - getPanelHeight() - getBottomItemHeight();
    }

    /**
     * Height reserved for two info rows at the bottom.
     */
    private int getBottomItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.home_server_normal_item_height) * 2;
    }

    private String getDisplayTemp(int temp) {
        return MyUtils.getDisplayTemp(this, temp) + MyUtils.getTempUintString(this);
    }

    /**
     * Negative speeds show as 0 B/s. Values up to 1024 stay in bytes, values up to 1048576 are
     * divided by 1024, and larger ones by 1048576, each formatted to two decimals. For example,
     * 5120 becomes 5.0 before formatting with the kb suffix.
     */
    private String getSpeedString(int speed) {
        if (speed < 0) {
            return "0" + SPEED_B;
        }

        // 字节, kb
        if (speed <= KB_BOUNDARY) {
            return speed + SPEED_B;
        }
        // kb, mb
        if (speed <= MB_BOUNDARY) {
            float tmp = speed / KB_BOUNDARY;
            return MyUtils.formatFloatAccuracy(tmp, DECIMAL) + SPEED_KB;
        }

        // mb
        float tmp = speed / MB_BOUNDARY;
        return MyUtils.formatFloatAccuracy(tmp, DECIMAL) + SPEED_MB;
    }

    private void refreshTitle() {
        final DevInfo dev = MyUtils.getDevByHandle(mHandle, false);
        setTitle(WuDev.getWuDevName(dev));
    }

    /**
     * The menu is created on the first tap and reused after that. The help item is added only when
     * FAQ support is on and the device type yields an FAQ URL. Clicks are matched by label text,
     * and nothing happens when the device or its type could not be resolved when the menu was
     * built.
     */
    private void initMoreMenu() {
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMenu == null) {
                    mMenu = new PopMenu(HomeServerActivity.this);
                    final DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                    final WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    mMenu.addItem(new PopMenuItem(R.drawable.ic_remote_reboot, getString(R.string.dev_reroot)));
                    if (ConfigUtils.supportFAQ) {
                        if (wudev != null && wudev.getWudevFaqUrl(dev) != null) {
                            mMenu.addItem(new PopMenuItem(R.drawable.more_menu_help, getString(R.string.sys_settings_help)));
                        }
                    }
                    mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
                    mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                        public void onItemClick(String tag) {
                            if (dev == null || wudev == null) {
                                return;
                            }

                            if (getString(R.string.dev_reroot).equals(tag)) {
                                // 重启
                                CustomSlidDialog.msgDevRebootDialog(HomeServerActivity.this, mHandle, MyUtils.formatSnShow(dev.sn)).show();
                            } else if (getString(R.string.dev_info_title).equals(tag)) {
                                UIHelper.showCommDevInfoActivity(HomeServerActivity.this, mHandle);
                            } else if (getString(R.string.sys_settings_help).equals(tag)) {
                                String url = wudev.getWudevFaqUrl(dev);
                                UIHelper.showWebViewPage(HomeServerActivity.this, url, getString(R.string.sys_settings_help));
                            }
                        }
                    });
                }

                mMenu.show(view);
            }
        });
    }

    /**
     * Uses mRecyclerView, so it relies on onCreate having created it before setContentView. The
     * first frame is drawn from the record read in onCreate rather than waiting for the first
     * poll.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        mAdapter = new SimpleRecyclerAdapter();
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new SimpleGridSpan(mAdapter, GRID_SPAN_ITEM));
        final SimpleItemDecoration spanDecoration = new SimpleItemDecoration(this, 0.5f);
        spanDecoration.setVerticalPadding(getResources().getDimensionPixelSize(R.dimen.home_server_normal_item_padding));
        mRecyclerView.setBackgroundColor(main_color);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(spanDecoration);

        initMoreMenu();

        refreshUi(mSlaveStatInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handle must be read before the lookup below uses it.
        getExtraData();
        // 数据无效时直接关闭页面
        if (initOrRefreshData()){
            mRecyclerView = new RecyclerView(this);
            setContentView(mRecyclerView);
        }else{
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        startRefresh();

        // The title is set only when the page was actually built.
        if (isPageValid()) {
            refreshTitle();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the poll while the screen is hidden keeps the runnable from updating views in
        // the background.
        stopRefresh();
    }

    /**
     * Incomplete records are ignored. mSlaveStatInfo is assigned first because the panel, port and
     * disk builders read it rather than the argument.
     */
    private void refreshUi(SlaveStatInfo info) {
        if (isDataValid(info)) {
            mSlaveStatInfo = info;

            datas.clear();
            initOrRefreshPanelHolder();
            datas.add(mPanelHolderData);
            initOrRefreshNetPortHolder();
            datas.addAll(mPortData);
            initOrRefreshNormalHolderData();
            datas.addAll(mNormalData);

            mAdapter.updataData(datas);
            mAdapter.notifyDataSetChanged();
        }
    }
}
