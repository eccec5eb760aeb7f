/*
 * Keeps one shared registry that maps device handles to history helpers of two kinds, V1 query
 * helpers and V2 helpers, and sends each per-device history call to whichever helpers are
 * registered for that handle. A handle must first go through checkInitHistoryHelper; until then
 * every forwarding method finds no helper and returns false, 0, null or an empty list. For a slave
 * handle whose device reports V2 support, a V2 helper is created; otherwise a V1 helper is created
 * only if the supplied listener agrees. Forwarding methods that return a boolean mostly return
 * true when at least one helper handled the call. clearHistoryHelper and releaseAll save histories
 * before dropping helpers, and they call release only on the V1 ones.
 */
package com.galmevo.history;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommHistoryV2Helper;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备历史记录代理类
 *
 */
public final class HistoryRecordAgent {
    public static boolean sDebugHistoryQuery = false;

    /**
     * Volatile so that a thread reading a non-null reference sees a fully constructed instance
     * after the double-checked creation in getInstance.
     */
    private static volatile HistoryRecordAgent sInstance = null;

    /**
     * V1 helpers keyed by device handle; at most one per handle, because creation is skipped when
     * the key already exists.
     */
    private SparseArray<CommHistoryQueryHelper> mCacheHisMaps;
    /**
     * V2 helpers keyed by device handle; a handle may appear here and in the V1 map at the same
     * time.
     */
    private SparseArray<CommHistoryV2Helper> mCacheHisV2Maps;
    private HistoryRecordAgent() {
        mCacheHisMaps = new SparseArray<>();
        mCacheHisV2Maps = new SparseArray<>();
    }

    /**
     * The outer null check avoids taking the lock once the instance exists; the inner check stops
     * two threads that both saw null from each building an instance.
     */
    public static HistoryRecordAgent getInstance() {
        if (sInstance == null) {
            synchronized (HistoryRecordAgent.class) {
                if (sInstance == null) {
                    sInstance = new HistoryRecordAgent();
                }
            }
        }
        return sInstance;
    }

    private CommHistoryQueryHelper peekHistoryHelper(int handle) {
        return mCacheHisMaps.get(handle);
    }

    private CommHistoryV2Helper peekHistoryV2Helper(int handle) {
        return mCacheHisV2Maps.get(handle);
    }

    /**
     * 初始化历史数据管理器，为后续缓存历史做准备
     *
     * @param handle 设备句柄
     * @param listener 是否支持v1版本的监听守卫
     * @return 仅当支持v1/V2且新建成功时返回true, false表示不支持/已存在/新建失败
     */
    public boolean checkInitHistoryHelper(int handle, OnSupportV1Listener listener) {
        // Non-slave handles return false without asking the listener. V2 support takes precedence:
        // for a V2-capable slave the listener is never consulted, even if it would accept V1.
        if (MyUtils.isSlaveHandle(handle)) { // 是否为从设备句柄
            if (supportMacbeeV2(handle)) {
                return checkInitHistoryV2Helper(handle);
            } else if (listener != null && listener.isSupport(handle)) {
                return checkInitHistoryV1Helper(handle);
            }
        }
        return false;
    }

    /**
     * 是否已支持历史管理器
     *
     * @param handle 设备句柄
     * @return 已创建的历史管理器个数(v1, v2), 0表示不支持
     */
    public int supportHistoryHelper(int handle) {
        int result = 0;
        // indexOfKey returns a negative value when the key is absent, so the result is 0, 1 or 2
        // depending on which maps hold this handle.
        if (mCacheHisMaps.indexOfKey(handle) >= 0) {
            result++;
        }
        if (mCacheHisV2Maps.indexOfKey(handle) >= 0) {
            result++;
        }
        return result;
    }

    /**
     * 是否为Macbee2.0历史记录模式
     *
     * @param handle 设备句柄
     * @return true:2.0; false
     */
    public boolean supportMacbeeV2(int handle) {
        boolean result = false;
        // Returns false for a non-slave handle, for a slave that cannot be found, or for a slave
        // with no rfdev.
        if (MyUtils.isSlaveHandle(handle)) {
            Slave sl = MyUtils.getSlaveBySlaveHandle(handle, false);
            if (sl != null && sl.rfdev != null) {
                result = sl.rfdev.is_support_macbee_v20;
            }
        }
        return result;
    }

    /**
     * Gives the same fixed answer for every handle, set once in the constructor.
     */
    public static class OnDefaultSupportV1Listener implements OnSupportV1Listener {
        private boolean mIsSupport = false;
        public OnDefaultSupportV1Listener(boolean supportV1) {
            mIsSupport = supportV1;
        }
        @Override
        public boolean isSupport(int handle) {
            return mIsSupport;
        }
    }

    public interface OnSupportV1Listener {
        boolean isSupport(int handle);
    }

    /**
     * 从SDK获取设备历史数据
     */
    public boolean obtainHisFromSDK(int handle) {
        // True when either helper exists; if both exist, both are asked to load from the SDK.
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.obtainHisFromSDK();
            result = true;
        }
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            newer.obtainHisFromSDK();
            result = true;
        }
        return result;
    }

    /**
     * 设置是否检查时间戳
     */
    public boolean setCheckTimeStamp(int handle, boolean isCheckTimeStamp) {
        // Only V1 helpers take this setting, so a handle with only a V2 helper returns false.
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.setCheckTimeStamp(isCheckTimeStamp);
            result = true;
        }
        return result;
    }

    /**
     * 给SDK发送查询历史命令
     */
    public boolean startQueryHistory(int handle) {
        // The V1 result comes from its own startQueryHistory, but when a V2 helper exists the
        // method returns true whatever V1 reported.
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            result = old.startQueryHistory();
        }
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            newer.queryNewestHistoryItem();
            result = true;
        }
        return result;
    }

    /**
     * 设置历史数据是否需要删除3个月前的数据
     *
     * @param handle 所在设备句柄
     * @param enable true:删除3个月前数据; false:永不删除
     * @return 返回true:说明正确执行, false:说明不支持该执行
     */
    public boolean setDelete3MonthEnable(int handle, boolean enable) {
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.setDelete3MonthEnable(enable);
            result = true;
        }
        return result;
    }

    /**
     * 设置查询最新历史记录状态, 并不会主动触发任何查询动作
     *
     * @param handle 所在设备句柄
     * @param newest true: 查询后不再继续查询 false:继续查询
     * @return 返回true:说明正确执行, false:说明不支持该执行
     */
    public boolean setQueryNewestState(int handle, boolean newest) {
        // Only stores the flag on the V1 helper; no query is started here.
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.setOnlyQueryNewestStatus(newest);
            result = true;
        }
        return result;
    }

    /**
     * 清除所有设备的“只查询最新”标记
     */
    public boolean clearAllQueryNewestState() {
        // Walks every registered helper by index: V1 helpers have their newest-only flag cleared,
        // and V2 helpers get gotoHistoryPage(false). It always returns true, even when both maps
        // are empty.
        for (int i = 0; i < mCacheHisMaps.size(); i++) {
            CommHistoryQueryHelper helper = mCacheHisMaps.valueAt(i);
            if (helper != null) {
                helper.setOnlyQueryNewestStatus(false);
            }
        }
        for (int i = 0; i < mCacheHisV2Maps.size(); i++) {
            CommHistoryV2Helper helper = mCacheHisV2Maps.valueAt(i);
            if (helper != null) {
                helper.gotoHistoryPage(false);
            }
        }
        return true;
    }

    /**
     * 设置是否离开历史界面
     *
     * @param handle 所在设备句柄
     * @param leave 是否离开历史界面
     * @return 返回true:说明正确执行, false:说明不支持该执行
     */
    public boolean setLeaveHistoryPage(int handle, boolean leave) {
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.setLeaveHistoryPage(leave);
            result = true;
        }
        // V2 takes the inverted flag: leave=true becomes gotoHistoryPage(false), meaning not on
        // the history page.
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            newer.gotoHistoryPage(!leave);
            result = true;
        }
        return result;
    }

    /**
     * 设置历史保存条数上限, 也判断是否支持历史数据
     *
     * @param handle 所在设备句柄
     * @param max 设置最大条数
     * @return 返回true:说明正确执行, false:说明不支持该执行
     */
    public boolean setMaxSaveCount(int handle, int max) {
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.setMaxSaveCount(max);
            result = true;
        }
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            newer.setMaxSaveCount(max);
            result = true;
        }
        return result;
    }

    /**
     * 获取设备最新历史项, 优先取V2版本
     *
     * @return 最新历史项, 如果无则返回null
     */
    public RfCommHistoryItem getNewestHistoryItem(int handle) {
        // The V1 helper is asked only when there is no V2 helper or when the V2 helper returned
        // null.
        RfCommHistoryItem result = null;
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            result = newer.getNewestHistoryItem();
        }
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null && result == null) {
            result = old.getNewestHistoryItem();
        }
        return result;
    }

    /**
     * 获取设备历史记录未读数
     *
     * @param handle 设备句柄
     * @return 未读数量
     */
    public int getUnReadCount(int handle) {
        // The V1 helper is read last, so when both helpers exist its count replaces the V2 count.
        int result = 0;
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            result = newer.getRemainCount();
        }
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            result = old.getRemainCount();
        }
        return result;
    }

    /**
     * 清除未读数
     *
     * @param handle 设备句柄
     * @param saveHis true:调用clearRemainCount; false:调用clearRemainCountOnly
     * @return 是否支持设备操作
     */
    public boolean clearRemainCount(int handle, boolean saveHis) {
        // saveHis picks the method on each helper: true calls clearRemainCount, false calls
        // clearRemainCountOnly.
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            if (saveHis) {
                old.clearRemainCount();
            } else {
                old.clearRemainCountOnly();
            }
            result = true;
        }
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            if (saveHis) {
                newer.clearRemainCount();
            } else {
                newer.clearRemainCountOnly();
            }
            result = true;
        }
        return result;
    }

    /**
     * 是否已完成最新历史查询
     *
     * @param handle 设备句柄
     * @return 返回true:已完成; false
     */
    public boolean isFinishQueryNewest(int handle) {
        // Answers only for V1 helpers; a V2-only or unknown handle gives false.
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            result = old.getFinishQueryNewest();
        }
        return result;
    }

    /**
     * 执行控制命令
     *
     * @return 是否支持设备操作
     */
    public boolean doControlCmd(int handle) {
        // Only V1 helpers run the control command.
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.doControlCmd();
            result = true;
        }
        return result;
    }

    /**
     * 保存所有历史记录
     *
     * @param handle 设备句柄
     * @return 是否支持设备操作
     */
    public boolean saveAllHistories(int handle) {
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.saveAllHistories();
            result = true;
        }
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            newer.saveAllHistories();
            result = true;
        }
        return result;
    }

    /**
     * 清除指定设备的历史管理器
     *
     * @param handle 设备句柄
     * @return 是否支持设备操作
     */
    public boolean clearHistoryHelper(int handle) {
        // Each helper saves its histories before it is removed from its map; only the V1 helper is
        // also released.
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.saveAllHistories(); // 清除之前保存
            old.release();
            mCacheHisMaps.remove(handle);
            result = true;
        }
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            newer.saveAllHistories(); // 清除之前保存
            mCacheHisV2Maps.remove(handle);
            result = true;
        }
        return result;
    }

    /**
     * 释放所有历史缓存
     */
    public void releaseAll() {
        // The size is captured once; this is correct because the loop does not change the map,
        // which is emptied only after the loop.
        int size = mCacheHisMaps.size();
        for (int i = 0; i < size; i++) {
            // Looking up keyAt(i) returns the same helper as valueAt(i) would.
            CommHistoryQueryHelper old = peekHistoryHelper(mCacheHisMaps.keyAt(i));
            if (old != null) {
                old.saveAllHistories(); // 清除之前保存
                old.release();
            }
        }
        mCacheHisMaps.clear();

        size = mCacheHisV2Maps.size();
        for (int i = 0; i < size; i++) {
            // V2 helpers are saved but, unlike V1 helpers, receive no release call before the map
            // is cleared.
            CommHistoryV2Helper newer = peekHistoryV2Helper(mCacheHisV2Maps.keyAt(i));
            if (newer != null) {
                newer.saveAllHistories(); // 清除之前保存
            }
        }
        mCacheHisV2Maps.clear();
    }

    /**
     * 删除设备的本地历史记录
     *
     * @param handle 设备句柄id
     * @return 是否支持删除设备操作
     */
    public boolean deleteLocalHistory(int handle) {
        // Deletes stored history through every helper the handle has; the helpers stay registered.
        boolean result = false;
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            old.deleteHistory();
            result = true;
        }
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            newer.deleteHistory();
            result = true;
        }
        return result;
    }

    /**
     * 获取本地历史记录概要
     *
     * @param handle 设备句柄id
     * @return V1版本的概要, 不支持时返回null
     */
    public HutlonHttpHistoryManager.LocalHisSummary getLocalSummary(int handle) {
        // The V2 helper is not consulted, so a V2-only handle gets null.
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            return old.getLocalSummary();
        }
        return null;
    }

    /**
     * 获取设备全部历史
     */
    @NonNull
    public List<RfCommHistoryItem> getAllHistories(int handle) {
        // Builds a new list on each call, with V1 items first and V2 items after, so callers never
        // get null.
        List<RfCommHistoryItem> result = new ArrayList<>();
        CommHistoryQueryHelper old = peekHistoryHelper(handle);
        if (old != null) {
            result.addAll(old.getAllHistories());
        }
        CommHistoryV2Helper newer = peekHistoryV2Helper(handle);
        if (newer != null) {
            result.addAll(newer.getAllHistories());
        }
        return result;
    }

    /**
     * 新建历史Helper
     */
    private boolean checkInitHistoryV1Helper(int handle) {
        boolean result = false;
        try {
            // A handle that already has a helper keeps it and the method returns false. If the
            // constructor throws InvalidObjectException, the exception is printed, nothing is
            // stored, and the method returns false.
            if (mCacheHisMaps.indexOfKey(handle) < 0) {
                mCacheHisMaps.put(handle, new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, false));
                result = true;
            }
        } catch (InvalidObjectException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 新建历史Helper
     */
    private boolean checkInitHistoryV2Helper(int handle) {
        boolean result = false;
        try {
            // Follows the V1 rules: a duplicate handle returns false, and a failed construction
            // stores nothing because put runs only after the constructor returns.
            if (mCacheHisV2Maps.indexOfKey(handle) < 0) {
                mCacheHisV2Maps.put(handle, new CommHistoryV2Helper(CLibApplication.getAppContext(), handle, false));
                result = true;
            }
        } catch (InvalidObjectException e) {
            e.printStackTrace();
        }
        return result;
    }
}
