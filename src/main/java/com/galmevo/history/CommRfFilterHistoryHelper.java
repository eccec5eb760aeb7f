/*
 * Supplies history screens with a device's RF history. The constructor picks one of two backends
 * by whether the device supports macbee v20, and every query and command method forwards to
 * whichever backend was created. filterAllHistory2UiData turns the raw items into day groups,
 * building each row through the subclass's title, description and color methods, and stores the
 * results in the group and child lists that getGroupData and getChildData hand out. Subclasses
 * also decide, in isSameType, which items belong to a given UI type. Call filterAllHistory2UiData
 * before reading the lists, since they start empty and are filled only there.
 */
package com.galmevo.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommHistoryV2Helper;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 需要UI自己实现具体的解析方法
 */
public abstract class CommRfFilterHistoryHelper {
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * At most one of these two is non-null, because the v2 branch returns before the other is
     * built. Both stay null if construction fails; then every forwarding method does nothing and
     * getAllHistories returns an empty list.
     */
    private CommHistoryQueryHelper mCommHistoryQueryHelper;
    private CommHistoryV2Helper mCommHistoryV2Helper;

    /**
     * Type value that means no filtering; any value at or below it keeps all items.
     */
    private static final int UI_TYPE_ALL = 0;

    private List<List<CommHistoryUiItem>> mChildData;
    private List<Integer> mGroupData;

    public CommRfFilterHistoryHelper(Context context, int handle, boolean isPhoneUser){
        // Keeps the application context, while the backends receive the context that was passed
        // in.
        mContext = context.getApplicationContext();
        mGroupData = new ArrayList<>();
        mChildData = new ArrayList<>();

        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);

        // A missing slave or rf device falls through to the older query helper.
        if(slave != null && slave.rfdev != null && slave.rfdev.is_support_macbee_v20){
            try {
                mCommHistoryV2Helper = new CommHistoryV2Helper(context, handle, isPhoneUser);
            } catch (InvalidObjectException e) {
                e.printStackTrace();
                mCommHistoryV2Helper = null;
            }
            Log.Activity.i("History Helper Current Support Macbee 2.0 : " + mCommHistoryV2Helper);
            return;
        }

        try {
            mCommHistoryQueryHelper = new CommHistoryQueryHelper(context, handle, isPhoneUser);
        } catch (Exception e) {
            e.printStackTrace();
            mCommHistoryQueryHelper = null;
        }
        Log.Activity.i("History Helper Current Support Macbee 1.0 : " + mCommHistoryQueryHelper);
    }

    /**
     * Timestamps of 0 or less all map to "00", so such items share one day key; others give a
     * yyyyMMdd key.
     */
    private String getDayString(int timestamp){
        if(timestamp <= 0){
            return "00";
        }
        return Timer.getTime(timestamp, "yyyyMMdd");
    }

    public CommHistoryUiItem buildHistoryUiItem(@NonNull RfCommHistoryItem historyRaw, boolean first, boolean last){
        CommHistoryUiItem commHistoryUiItem = new CommHistoryUiItem();
        commHistoryUiItem.timestamp = historyRaw.timestamp;
        commHistoryUiItem.titleBgColor = getHistoryItemTitleBgColor(historyRaw);
        commHistoryUiItem.title = getHistoryItemTitle(historyRaw);
        commHistoryUiItem.desc = getHistoryItemDesc(historyRaw);
        // The first row hides its top connecting line and the last row hides its bottom one.
        commHistoryUiItem.topLineVisible = first ? View.INVISIBLE : View.VISIBLE;
        commHistoryUiItem.bottomLineVisible = last ? View.INVISIBLE : View.VISIBLE;
        return commHistoryUiItem;
    }

    protected abstract String getHistoryItemDesc(RfCommHistoryItem historyRaw);

    protected abstract String getHistoryItemTitle(RfCommHistoryItem historyRaw);

    /**
     * 获取背景颜色, 返回 color int
     */
    protected abstract int getHistoryItemTitleBgColor(RfCommHistoryItem historyRaw);

    /**
     * 清除剩余的条目数
     */
    public void clearRemainCount() {
        if(mCommHistoryQueryHelper != null) {
            mCommHistoryQueryHelper.clearRemainCount();
        }
        if(mCommHistoryV2Helper != null) {
            mCommHistoryV2Helper.clearRemainCount();
        }
    }

    /**
     * 删除所有的历史记录
     */
    public void deleteHistory() {
        if(mCommHistoryQueryHelper != null) {
            mCommHistoryQueryHelper.deleteHistory();
        }
        if(mCommHistoryV2Helper != null){
            mCommHistoryV2Helper.deleteHistory();
        }
    }

    /**
     * 将所有的历史记录过滤到 Ui 数据中, 用于显示
     */
    public void filterAllHistory2UiData(){
        filterAllHistory2UiData(UI_TYPE_ALL);
    }

    /**
     * Consecutive items of the same day form one group, keyed by the timestamp of its first item.
     * Example: days 05, 05, 04 give groups [t1, t3] and children [[1, 2], [3]].
     */
    public void filterAllHistory2UiData(int uiTyp){

        // A null list from the backend returns before clearing, so the previous groups stay in
        // place.
        List<RfCommHistoryItem> historyItemList = getAllHistoriesByType(uiTyp);
        if(historyItemList == null){
            return;
        }
        mGroupData.clear();
        mChildData.clear();
        String currDay = "";
        List<CommHistoryUiItem> commHistoryUiItemList = new ArrayList<>();
        for(int i = 0; i < historyItemList.size(); ++i){
            final RfCommHistoryItem historyItem = historyItemList.get(i);
            if(historyItem == null){
                continue;
            }
            CommHistoryUiItem commHistoryUiItem = buildHistoryUiItem(historyItem, i == 0, (historyItemList.size() - 1) == i);
            String day = getDayString(commHistoryUiItem.timestamp);
            // The first non-null item opens the first group.
            if(TextUtils.isEmpty(currDay)){
                currDay = day;
                mGroupData.add(commHistoryUiItem.timestamp);
            }

            if(currDay.equals(day)){
                commHistoryUiItemList.add(commHistoryUiItem);
            } else {
                currDay = day;
                mGroupData.add(commHistoryUiItem.timestamp);
                mChildData.add(commHistoryUiItemList);
                commHistoryUiItemList = new ArrayList<>();
                commHistoryUiItemList.add(commHistoryUiItem);
            }
        }
        // Adds the last group's children; with an empty history this leaves no group but one empty
        // child list.
        mChildData.add(commHistoryUiItemList);
    }

    protected abstract boolean isSameType(int uiType, RfCommHistoryItem  historyItem);

    public List<RfCommHistoryItem > getAllHistories(){
        List<RfCommHistoryItem> data;
        // The query helper is preferred when present; otherwise the v2 helper's list is returned
        // as it is.
        if(mCommHistoryQueryHelper != null){
            data = mCommHistoryQueryHelper.getAllHistories();
        } else if (mCommHistoryV2Helper != null) {
            data = mCommHistoryV2Helper.getAllHistories();
        } else {
            data = new ArrayList<>();
        }
        return data;
    }
    /**
     * 获取所有类型的历史数据
     */
    public List<RfCommHistoryItem> getAllHistoriesByType(int uiTyp){
        List<RfCommHistoryItem> allHistoryData = getAllHistories();
        if(allHistoryData == null){
            return null;
        }

        // Unless the backend gave null, the result is a new list rather than the backend's own.
        List<RfCommHistoryItem> data = new ArrayList<>();

        // Type 0 or -1 copies everything, while type 2 keeps only the items that isSameType
        // accepts for 2.
        if(uiTyp <= UI_TYPE_ALL){
            data.addAll(allHistoryData);
        } else {
            for(RfCommHistoryItem item : allHistoryData){
                if(isSameType(uiTyp, item)){
                    data.add(item);
                }
            }
        }
        return data;
    }

    public List<List<CommHistoryUiItem>> getChildData(){
        // Returns the live list, which the next filterAllHistory2UiData call clears and refills in
        // place.
        return mChildData;
    }

    public List<Integer> getGroupData(){
        return mGroupData;
    }

    /**
     * 请求历史记录
     */
    public void obtainHisFromSDK() {
        if(mCommHistoryQueryHelper != null) {
            mCommHistoryQueryHelper.obtainHisFromSDK();
        }
        if(mCommHistoryV2Helper != null) {
            mCommHistoryV2Helper.obtainHisFromSDK();
        }
    }

    /**
     * 保存所有的 CLib 库中的历史
     */
    public void saveAllHistories() {
        if(mCommHistoryQueryHelper != null) {
            mCommHistoryQueryHelper.saveAllHistories();
        }
        if(mCommHistoryV2Helper != null) {
            mCommHistoryV2Helper.saveAllHistories();
        }
    }

    /**
     * 讯问 是否查询或是离开了历史页面
     */
    public void setLeaveHistoryPage(boolean leaveHisPage){
        if(mCommHistoryQueryHelper != null) {
            mCommHistoryQueryHelper.setLeaveHistoryPage(leaveHisPage);
        }
        if(mCommHistoryV2Helper != null) {
            // The v2 helper takes the opposite flag: leaving the page is passed as not going to
            // it.
            mCommHistoryV2Helper.gotoHistoryPage(!leaveHisPage);
        }
    }

    /**
     * 发送查询历史消息
     */
    public void startQueryHistory() {
        if(mCommHistoryQueryHelper != null) {
            mCommHistoryQueryHelper.startQueryHistory();
        }
        if(mCommHistoryV2Helper != null) {
            // The v2 helper is started through queryNewestHistoryItem instead.
            mCommHistoryV2Helper.queryNewestHistoryItem();
        }
    }
}
