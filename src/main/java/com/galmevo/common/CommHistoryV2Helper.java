/*
 * Keeps one device's history list in memory: the list is loaded from the CommLocHisHelper file for
 * the device's sn when the object is built, and later merged with items read through CLib.
 * gotoHistoryPage tells the device to start or stop sending history, asking from the stored
 * lastIndex. obtainHisFromSDK merges the device items into mDataSource without duplicates, and
 * saveAllHistories moves lastIndex forward and writes the file. The unread count is the newest
 * index minus the stored last-read index. The constructor throws when no Obj matches the handle,
 * so no instance exists without a device sn.
 */
package com.galmevo.common;

import android.content.Context;
import android.content.Intent;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.history.HistoryRecordAgent;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CommHistoryV2Helper {
    /**
     * Timestamps below this value count as unset, and obtainHisFromSDK rewrites them to -1.
     */
    public static final int MIN_TIME_STAMP = 946656000;
    /**
     * Width of the window used by modifyLastIndex: the walk never starts below mNewestIndex - 127.
     */
    private static final int MAX_CHECK_COUNT = 128;
    private CommLocHisHelper<RfCommHistoryItem> mLocHisHelper = null;;
    private long mSn = 0;
    private Obj mObj = null;
    private boolean mIsPhoneUser = false;
    private int mSlaveHandle = 0;
    private List<RfCommHistoryItem> mDataSource = new ArrayList<RfCommHistoryItem>();
    private Context mContext = null;
    private boolean mCurInHisPage = false;
    /**
     * Newest index known so far. It is set from the SDK read or from the last list element, and it
     * bounds the window in modifyLastIndex.
     */
    private int mNewestIndex = 0;
    /**
     * Replaced in the constructor by the helper's max count, narrowed to short, and sent as the
     * limit in ClRfdevSetHistoryLimit.
     */
    private short mMaxSaveCount = 200;

    public CommHistoryV2Helper(Context context, int sHandle, boolean isPhoneUser)
            throws InvalidObjectException {
        mSlaveHandle = sHandle;
        mIsPhoneUser = isPhoneUser;
        mContext = context.getApplicationContext();
        // The Obj supplies the sn that names the local file, so a missing Obj makes construction
        // fail.
        mObj = UserManager.getObjByHandle(mSlaveHandle, mIsPhoneUser);
        if (mObj == null) {
            throw new InvalidObjectException("there is no Obj finded by slave handle.");
        }
        mSn = mObj.sn;
        // Runs before the local helper is created, so the converted data for this sn is in place
        // when the helper reads its file.
        HistoryTransferHelper.getInstance(context).transformHisToNew(mSn);
        mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(context, mSn, RfCommHistoryItem.class);
        mLocHisHelper.setVersion(1);
        mDataSource.addAll(mLocHisHelper.getHistories());

        mMaxSaveCount = (short) mLocHisHelper.getMaxCount();
        // The last loaded element is taken as the newest, which relies on the stored list being
        // sorted; saveAllHistories sorts before it saves.
        mNewestIndex = mDataSource.isEmpty() ? 0 : mDataSource.get(mDataSource.size() - 1).index;

        Log.Activity.w("Local history .size = " + mDataSource.size() + " ,mNewestIndex = "
                + mNewestIndex);
    }

    public void deleteHistory() {
        if (mLocHisHelper != null) {
            mLocHisHelper.deleteHistory();
        }
    }

    public synchronized List<RfCommHistoryItem> getAllHistories() {
        // Returns a reversed copy, so callers get the opposite of the stored order and cannot
        // change mDataSource.
        List<RfCommHistoryItem> hl = new ArrayList<RfCommHistoryItem>(mDataSource);
        Collections.reverse(hl);
        return hl;
    }

    // obtain newest history from memory or sdk.
    public RfCommHistoryItem getNewestHistoryItem() {
        RfCommHistoryItem item = null;
        RfCommHistoryItem commHisItems[] = obtainCommHisItemsFromSDK();
        if (commHisItems != null && commHisItems.length > 0) {
            item = commHisItems[0];
        }
        // A non-empty memory list always wins over the SDK result, so element 0 of the SDK read is
        // used only when mDataSource is empty. The SDK is still read on every call.
        if (mDataSource != null && !mDataSource.isEmpty()) {
            item = mDataSource.get(mDataSource.size() - 1);
        }
        if (item != null) {
            mNewestIndex = item.index;
        }
        return item;
    }

    /**
     * Unread count is the newest index minus lastReadIndex, or 0 when the list is empty or nothing
     * is newer. Example: newest 57 and last read 50 give 7. The call also refreshes mNewestIndex.
     */
    public int getRemainCount() {
        int count = 0;
        if (mDataSource != null && !mDataSource.isEmpty()) {
            RfCommHistoryItem item = getNewestHistoryItem();
            int lastReadIndex = mLocHisHelper.getLastReadIndex();
            if (item != null && item.index > lastReadIndex) {
                count = item.index - lastReadIndex;
            }
        }
        return count;
    }

    /**
     * 进出历史记录界面，拉取记录
     */
    public void gotoHistoryPage(boolean enterHisPage) {
        gotoHistoryPage(enterHisPage, mMaxSaveCount);
    }

    /**
     * 进出历史记录界面
     * @param enterHisPage 进入或退出
     * @param saveCount 本地要求保存的历史记录数
     */
    public void gotoHistoryPage(boolean enterHisPage, short saveCount) {
        // Cases: entering from outside sets the limit and then shows; leaving from inside only
        // hides; entering while already in, or leaving while already out, sends nothing.
        if (mCurInHisPage || enterHisPage) {
            if (!(mCurInHisPage && enterHisPage)) {
                int startIndex = 0;
                if (enterHisPage) {
                    startIndex = mLocHisHelper.getLastIndex();
                    // The limit is sent before the show command, starting from the saved lastIndex
                    // and capped at saveCount.
                    CLib.ClRfdevSetHistoryLimit(mSlaveHandle, startIndex, saveCount);
                }
                CLib.ClRfdevShowhideHistory(mSlaveHandle, enterHisPage);
                // The page state changes only after the show/hide command has been sent.
                mCurInHisPage = enterHisPage;
                if (HistoryRecordAgent.sDebugHistoryQuery) {
                    AlertToast.showAlert(mContext, "V[" + startIndex + "," + saveCount + "]:"
                            + enterHisPage);
                }

                Log.Activity.i("send V2 history cmd :" + enterHisPage + " ,startIndex:"
                        + startIndex + " ,count :" + saveCount);
            }
        }
    }

    /**
     * The device reports new history (event 1285). On the history page the fetch is asked again
     * from the saved lastIndex, so that the new records come in; elsewhere only the newest index
     * is refreshed.
     */
    public void queryNewestHistoryItem() {
        if (mCurInHisPage) {
            // Uses the stored mMaxSaveCount, not a count from the caller.
            CLib.ClRfdevSetHistoryLimit(mSlaveHandle, mLocHisHelper.getLastIndex(), mMaxSaveCount);
        } else {
            getNewestHistoryItem();
        }
    }

    private RfCommHistoryItem[] obtainCommHisItemsFromSDK() {
        return CLib.ClRfdevReadAllHistoryItem(mSlaveHandle);
    }

    /** Read histories from the sdk and merge them into the local list without duplicates. */
    public synchronized void obtainHisFromSDK() {
        RfCommHistoryItem commHisItems[] = obtainCommHisItemsFromSDK();
        if (commHisItems != null && commHisItems.length > 0) {
            // Element 0 of the SDK array is taken as the newest index.
            mNewestIndex = commHisItems[0].index;
            Log.Activity.i("commHisItems.length = " + commHisItems.length + "," + "mNewestIndex = "
                    + mNewestIndex);
            // Seeding the set with the current list makes the merge drop SDK items equal to ones
            // already held. Items not marked valid are skipped, and each kept item is stamped with
            // this device's sn.
            HashSet<RfCommHistoryItem> hisSet = new HashSet<RfCommHistoryItem>(mDataSource);
            int i = 0;
            for (; i < commHisItems.length; i++) {
                RfCommHistoryItem hisItem = commHisItems[i];
                if (hisItem.valid) {
                    // 2000-01-01 00:00:00
                    if (hisItem.timestamp < MIN_TIME_STAMP) {
                        // 时间戳无效，置为-1
                        hisItem.timestamp = -1;
                    }
                    hisItem.sn = mSn;
                    hisSet.add(hisItem);
                }
            }
            // The list is rebuilt from the unordered set and then sorted by the items' natural
            // order.
            mDataSource.clear();
            mDataSource.addAll(hisSet);
            Collections.sort(mDataSource);
        }
    }

    public boolean clearRemainCount() {
        boolean ret = clearRemainCountOnly();
        // The broadcast is sent only when the read index was stored. The extras name the device
        // handle and mark the V2 history path.
        if (ret) {
            Intent intent = new Intent("com.galmevo.common.CLEAR_READ_COUNT");
            intent.putExtra("handle", mSlaveHandle);
            intent.putExtra("is_his_v2", true);
            mContext.sendBroadcast(intent);
        }
        return ret;
    }

    /** Mark the newest history item as read without broadcasting. */
    public boolean clearRemainCountOnly() {
        boolean ret = false;

        RfCommHistoryItem item = getNewestHistoryItem();
        // Returns false when no item exists in memory or from the SDK.
        if (item != null && mContext != null) {
            ret = setLastReadIndex(item.index);
        }
        return ret;
    }

    /** Sort the current histories, update the last index and save them to the local file. */
    public synchronized boolean saveAllHistories() {
        boolean ret = false;
        if (mLocHisHelper != null) {
            // Sorts a copy so that modifyLastIndex sees rising order. mDataSource itself keeps its
            // current order.
            List<RfCommHistoryItem> saveList = new ArrayList<RfCommHistoryItem>(mDataSource);
            Collections.sort(saveList);

            modifyLastIndex(saveList);

            Log.Activity.w("=====start to save local history.====");
            ret = mLocHisHelper.saveHistory(saveList);
        } else {
            gotoHistoryPage(false, mMaxSaveCount);
        }
        return ret;
    }

    /**
     * Updates only the helper's memory; the file keeps the old value until the next save writes
     * it. Any exception is reported as false.
     */
    public boolean setLastReadIndex(int lastReadIndex) {
        boolean ret = false;
        try {
            mLocHisHelper.setLastReadIndex(lastReadIndex);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void setMaxSaveCount(int count) {
        if (mLocHisHelper != null) {
            mLocHisHelper.setMaxCount(count);
            // The field takes any count, but the helper keeps its old limit for counts of 0 or
            // less.
            mMaxSaveCount = (short) count;
        }
    }

    /**
     * Moves lastIndex forward over consecutive indexes, starting at max(stored lastIndex,
     * mNewestIndex - 127), and stops at the first gap. Example: newest 300 and stored 100 give a
     * start of 173. Items 170, 173, 174, 176 then skip 170, move to 174 and 175, and stop at 176,
     * so 175 is stored. It expects indexes in rising order.
     */
    private void modifyLastIndex(List<RfCommHistoryItem> sources) {
        if (sources == null || sources.isEmpty()) {
            return;
        }

        int checkMinRootIndex = mNewestIndex - MAX_CHECK_COUNT + 1;
        int originIndex = mLocHisHelper.getLastIndex();
        int newIndex = originIndex > checkMinRootIndex ? originIndex : checkMinRootIndex;
        for (RfCommHistoryItem historyItem : sources) {
            if (historyItem.index < newIndex) {
                continue;
            }
            if (historyItem.index == newIndex) {
                newIndex++;
            } else {
                break;
            }
        }
        Log.Activity.i("Modify LastIndex From " + originIndex + " To " + newIndex);
        mLocHisHelper.setLastIndex(newIndex);
    }
}
