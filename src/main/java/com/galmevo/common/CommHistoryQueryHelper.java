package com.galmevo.common;

import android.content.Context;
import android.content.Intent;

import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.TimeUtils;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * History of a sub-device of the older kind (Macbee 1.0): the app asks for the records newer than
 * the newest it holds (ClRFDevQueryHistory), the device puts them in its state (HmBodyInfo.his or
 * CommDetector.his), and they are kept on the phone through CommLocHisHelper, numbered in the
 * order they came, oldest first.
 */
public class CommHistoryQueryHelper {
    private static final int THREE_MONTHS = 90 * 24 * 3600;

    private final Context mContext;
    private final int mHandle;
    private final boolean mIsPhoneUser;
    private final long mSn;
    private final CommLocHisHelper<RfCommHistoryItem> mLocHisHelper;
    private final List<RfCommHistoryItem> mDataSource = new ArrayList<>();
    private boolean mCheckTimeStamp = true;
    private boolean mDelete3Month;
    private boolean mOnlyQueryNewest;
    private boolean mLeaveHistoryPage = true;
    private boolean mFinishQueryNewest;

    public CommHistoryQueryHelper(Context context, int handle, boolean isPhoneUser) throws InvalidObjectException {
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (!(obj instanceof Slave)) {
            throw new InvalidObjectException("there is no slave of handle " + handle);
        }
        mContext = context.getApplicationContext();
        mHandle = handle;
        mIsPhoneUser = isPhoneUser;
        mSn = obj.sn;
        HistoryTransferHelper.getInstance(context).transformHisToNew(mSn);
        mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(context, mSn, RfCommHistoryItem.class);
        mDataSource.addAll(mLocHisHelper.getHistories());
        Collections.sort(mDataSource);
    }

    private RfCommHistoryItem newest() {
        return mDataSource.isEmpty() ? null : mDataSource.get(mDataSource.size() - 1);
    }

    /** Asks the device for the records newer than the newest held; true when sent. */
    public boolean startQueryHistory() {
        RfCommHistoryItem newest = newest();
        mFinishQueryNewest = false;
        return CLib.ClRFDevQueryHistory(mHandle, newest == null ? 0 : newest.timestamp) == 0;
    }

    /** Takes the records the device answered with into the list. */
    public synchronized void obtainHisFromSDK() {
        Obj obj = UserManager.getObjByHandle(mHandle, mIsPhoneUser);
        if (!(obj instanceof Slave) || ((Slave) obj).rfdev == null) {
            return;
        }
        Object state = ((Slave) obj).rfdev.dev_priv_data;
        List<RfCommHistoryItem> answered = new ArrayList<>();
        if (state instanceof HmBodyInfo && ((HmBodyInfo) state).his != null) {
            for (RFDoorHistoryInfo his : ((HmBodyInfo) state).his) {
                if (his.is_valid) {
                    answered.add(item(his.time_stamp, RfCommHistoryItem.TYPE_ALARM, 1));
                }
            }
        } else if (state instanceof CommDetector && ((CommDetector) state).his != null) {
            for (CommDetectorHistory his : ((CommDetector) state).his) {
                if (his.is_valid) {
                    // A detector's info_type: 0 alarm, 1 battery, 2 pause.
                    int type = his.info_type == 1 ? RfCommHistoryItem.TYPE_BATTERY
                            : his.info_type == 2 ? RfCommHistoryItem.TYPE_GUARD : RfCommHistoryItem.TYPE_ALARM;
                    answered.add(item(his.time_stamp, type, his.value));
                }
            }
        }
        // The device answers newest first: they are numbered oldest first after the held ones.
        Collections.reverse(answered);
        RfCommHistoryItem newest = newest();
        int index = newest == null ? 0 : newest.index;
        int after = newest == null ? 0 : newest.timestamp;
        int oldest = TimeUtils.getLocalUtcTime() - THREE_MONTHS;
        for (RfCommHistoryItem item : answered) {
            boolean badTime = item.timestamp < CommHistoryV2Helper.MIN_TIME_STAMP;
            if ((mCheckTimeStamp && badTime) || (!badTime && item.timestamp <= after)
                    || (mDelete3Month && item.timestamp < oldest)) {
                continue;
            }
            item.index = ++index;
            mDataSource.add(item);
        }
        mFinishQueryNewest = true;
    }

    private RfCommHistoryItem item(int timestamp, int type, int value) {
        RfCommHistoryItem item = new RfCommHistoryItem();
        item.valid = true;
        item.sn = mSn;
        item.timestamp = timestamp;
        item.type = type;
        item.value = value;
        return item;
    }

    /** Whether records with no valid time are dropped. */
    public void setCheckTimeStamp(boolean check) {
        mCheckTimeStamp = check;
    }

    /** Whether records older than three months are dropped. */
    public void setDelete3MonthEnable(boolean enable) {
        mDelete3Month = enable;
    }

    /** Whether the control command only asks for the newest records. */
    public void setOnlyQueryNewestStatus(boolean only) {
        mOnlyQueryNewest = only;
    }

    public void setLeaveHistoryPage(boolean leave) {
        mLeaveHistoryPage = leave;
    }

    public void setMaxSaveCount(int count) {
        mLocHisHelper.setMaxCount(count);
    }

    public RfCommHistoryItem getNewestHistoryItem() {
        return newest();
    }

    public int getRemainCount() {
        RfCommHistoryItem newest = newest();
        return newest == null ? 0 : Math.max(0, newest.index - mLocHisHelper.getLastReadIndex());
    }

    public boolean clearRemainCount() {
        boolean ret = clearRemainCountOnly();
        if (ret) {
            Intent intent = new Intent("com.galmevo.common.CLEAR_READ_COUNT");
            intent.putExtra("handle", mHandle);
            intent.putExtra("is_his_v2", false);
            mContext.sendBroadcast(intent);
        }
        return ret;
    }

    public boolean clearRemainCountOnly() {
        RfCommHistoryItem newest = newest();
        if (newest == null) {
            return false;
        }
        mLocHisHelper.setLastReadIndex(newest.index);
        return true;
    }

    /** Whether the last query was answered. */
    public boolean getFinishQueryNewest() {
        return mFinishQueryNewest;
    }

    /** Sends the query again while the history page shows, or while only the newest is wanted and not come. */
    public void doControlCmd() {
        if (!mLeaveHistoryPage || (mOnlyQueryNewest && !mFinishQueryNewest)) {
            startQueryHistory();
        }
    }

    public synchronized void saveAllHistories() {
        RfCommHistoryItem newest = newest();
        if (newest != null) {
            mLocHisHelper.setLastIndex(newest.index);
        }
        mLocHisHelper.saveHistory(new ArrayList<>(mDataSource));
    }

    public void release() {
        saveAllHistories();
        mDataSource.clear();
    }

    public void deleteHistory() {
        mDataSource.clear();
        mLocHisHelper.deleteHistory();
    }

    public HutlonHttpHistoryManager.LocalHisSummary getLocalSummary() {
        RfCommHistoryItem newest = newest();
        return new HutlonHttpHistoryManager.LocalHisSummary(mDataSource.size(), newest == null ? 0 : newest.timestamp);
    }

    /** Newest first, as the newer kind gives them. */
    public synchronized List<RfCommHistoryItem> getAllHistories() {
        List<RfCommHistoryItem> list = new ArrayList<>(mDataSource);
        Collections.reverse(list);
        return list;
    }
}
