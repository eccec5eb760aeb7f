/*
 * Keeps one device's history list, together with its sn, lastIndex, lastReadIndex and version, as
 * one fastjson JSON file named after the sn under files/history_set. The public constructor reads
 * and parses that file; a missing, empty or unparseable file gives a fresh empty HistoryItem
 * instead. Setters change only memory. Each save method runs filterHistories, which drops items
 * the listener rejects and trims to mMaxSaveCount, and then overwrites the whole file. The default
 * listener accepts every item. deleteFastHistory removes the cached helper, the file and the
 * transferred JSON for one sn.
 */
package com.galmevo.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.history.HistoryRecordAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class CommLocHisHelper<T extends Serializable> {
    /**
     * isHisValid decides which items survive a save. checkVersion is called once on the whole
     * HistoryItem after trimming, and its return value is ignored.
     */
    public interface OnCheckHisValidListener<T> {
        boolean isHisValid(T t);

        /** 实现然后返回是否成功 */
        boolean checkVersion(HistoryItem<T> item);
    }

    private static final String KEY_HIS_DEV = "historys";
    private static final String KEY_DEV_SN = "sn";
    private static final String KEY_LAST_INDEX = "lastIndex";
    private static final String KEY_LAST_READ_INDEX = "lastReadIndex";
    private static final String KEY_VERSION = "version";
    private static final String DEF_HIS_SAVE_DIR_NAME = "history_set";

    private static final int DEF_SAVE_COUNT = 200;

    private JSONObject mHisOldJson = new JSONObject();
    private JSONObject mHisCommOldJson = new JSONObject();

    private HistoryItem<T> mHistoryItem = null;

    private File mHisFile = null;
    private Class<T> mClass = null;
    private OnCheckHisValidListener<T> mCheckHisValidListener = null;
    private int mMaxSaveCount = DEF_SAVE_COUNT;
    /**
     * When true, trimming keeps the first mMaxSaveCount items instead of the last ones.
     */
    private boolean mSaveLeftItem = false;

    public CommLocHisHelper(Context ctx, long sn, Class<T> clazz) {
        // 判断是否有旧数据
        File parent = new File(ctx.getFilesDir().getAbsoluteFile(), DEF_HIS_SAVE_DIR_NAME);
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.Activity.e("zzzccc make dirs failed.");
        }
        String readJsonString = null;
        mClass = clazz;
        // The file name depends only on the sn, so both constructors and deleteHistory address the
        // same file.
        mHisFile = new File(parent, "his_" + String.valueOf(sn));
        if (mHisFile.exists()) {
            readJsonString = readHistoryItemStrFromFile();
        }
        // On a fresh item, sn comes from the argument; a parsed file instead keeps the sn stored
        // in its JSON.
        if (!parseJsonToModel(readJsonString)) {
            mHistoryItem = new HistoryItem<T>();
            mHistoryItem.sn = sn;
            mHistoryItem.lastIndex = 0;
            mHistoryItem.histories = new ArrayList<T>();
        }
        mCheckHisValidListener = new OnCheckHisValidListener<T>() {
            @Override
            public boolean checkVersion(HistoryItem<T> item) {
                return true;
            }

            @Override
            public boolean isHisValid(T t) {
                return true;
            }
        };
    }

    /**
     * Sets only the file path and leaves mHistoryItem null, so getters return defaults.
     * deleteFastHistory uses it just to delete the file.
     */
    private CommLocHisHelper(Context ctx, long sn) {
        File parent = new File(ctx.getFilesDir().getAbsoluteFile(), DEF_HIS_SAVE_DIR_NAME);
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.Activity.e("zzzccc make dirs failed.");
        }
        mHisFile = new File(parent, "his_" + String.valueOf(sn));
    }

    @SafeVarargs
    public final void addHistory(T... result) {
        // Null or empty varargs are ignored; otherwise the list form is called.
        if (result != null && result.length > 0) {
            addHistory(Arrays.asList(result));
        }
    }

    /** 添加历史 */
    public final void addHistory(List<T> result) {
        // Appends without removing duplicates or sorting, unlike addOrderHistory.
        if (mHistoryItem.histories == null) {
            mHistoryItem.histories = new ArrayList<T>();
        }
        if (result != null && !result.isEmpty()) {
            mHistoryItem.histories.addAll(result);
        }
    }

    /**
     * 插入有序的历史
     */
    public boolean addOrderHistory(List<T> result, Comparator<T> comparator) {
        boolean success = false;
        if (result != null && !result.isEmpty()) {
            // Merging through a HashSet drops items equal to ones already held, and the comparator
            // then restores an order. Null or empty input leaves the list untouched and returns
            // false.
            HashSet<T> hisSet = new HashSet<>(mHistoryItem.histories);
            hisSet.addAll(result);
            mHistoryItem.histories.clear();
            mHistoryItem.histories.addAll(hisSet);
            Collections.sort(mHistoryItem.histories, comparator);
            success = true;
        }
        return success;
    }

    public void deleteHistory() {
        if (mHisFile != null && mHisFile.exists()) {
            if (!mHisFile.delete()) {
                Log.Activity.e("zzzccc delete file failed.");
            }
        }
    }

    public synchronized List<T> getHistories() {
        if (mHistoryItem == null) {
            return new ArrayList<T>();
        }
        // Returns the live internal list, not a copy, so changes made by callers reach what is
        // saved.
        return mHistoryItem.histories != null ? mHistoryItem.histories : new ArrayList<T>();
    }

    public int getLastIndex() {
        return mHistoryItem != null ? mHistoryItem.lastIndex : 0;
    }

    /**
     * 取最新的一条数据
     * @param comparator 序比较器
     */
    public T getLastItem(Comparator<T> comparator) {
        T result = null;
        List<T> items = getHistories();
        if (!items.isEmpty()) {
            // Sorts the live stored list in place, so the stored order changes as a side effect.
            Collections.sort(items, comparator);
            result = items.get(items.size() - 1);
        }
        return result;
    }

    public int getLastReadIndex() {
        return mHistoryItem != null ? mHistoryItem.lastReadIndex : 0;
    }

    public int getMaxCount() {
        return mMaxSaveCount;
    }

    public int getVersion() {
        return mHistoryItem != null ? mHistoryItem.version : 0;
    }

    public boolean isHisFileExist() {
        return mHisFile != null && mHisFile.exists();
    }

    private boolean parseJsonToModel(String readJsonString) {
        boolean ret = false;
        try {
            // An empty or null string returns false without parsing. Missing numeric keys read as
            // 0, and a missing history array becomes an empty list.
            if (!TextUtils.isEmpty(readJsonString)) {
                JSONObject json = JSON.parseObject(readJsonString);
                mHistoryItem = new HistoryItem<T>();
                mHistoryItem.sn = json.getLongValue(KEY_DEV_SN);
                mHistoryItem.lastIndex = json.getIntValue(KEY_LAST_INDEX);
                mHistoryItem.lastReadIndex = json.getIntValue(KEY_LAST_READ_INDEX);
                mHistoryItem.version = json.getIntValue(KEY_VERSION);

                String str = json.getString(KEY_HIS_DEV);
                mHistoryItem.histories = JSON.parseArray(str, mClass);
                if (mHistoryItem.histories == null) {
                    mHistoryItem.histories = new ArrayList<T>();
                }
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private String readHistoryItemStrFromFile() {
        StringBuilder sb = new StringBuilder();
        FileInputStream fInput = null;
        try {
            fInput = new FileInputStream(mHisFile);
            // Reads the whole file in 4096-byte chunks. On an error, whatever was read so far is
            // returned, and parseJsonToModel may then reject it.
            byte[] temp = new byte[4096];

            int len = -1;
            while ((len = fInput.read(temp)) != -1) {
                sb.append(new String(temp, 0, len));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fInput != null) {
                try {
                    fInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    public synchronized boolean saveHistory(List<T> result) {
        // The caller's list is copied into the internal list, so the trimming during the write
        // does not touch the caller's list.
        setHistory(result);
        return saveHistoryItemToFile();
    }

    /**
     * 过滤无效历史，并裁剪到最大保存数
     */
    private synchronized void filterHistories(List<T> result) {
        Log.Comm.d("save history ,before size = " + result.size());
        // Decrementing i after a removal keeps the loop on the element that moved into slot i.
        for (int i = 0; i < result.size(); i++) {
            if (!mCheckHisValidListener.isHisValid(result.get(i))) {
                result.remove(result.get(i));
                i--;
            }
        }
        Log.Comm.d("remove invalid history , size = " + result.size());

        // 做一次裁减
        int resultSize = result.size();
        // Example: 250 items with a limit of 200 give startIndex 50, so items 50 to 249 are kept;
        // with mSaveLeftItem, items 0 to 199 are kept. With 150 items, all are kept.
        int startIndex = resultSize >= mMaxSaveCount ? (resultSize - mMaxSaveCount) : 0;
        List<T> keptList = new ArrayList<T>();
        if (mSaveLeftItem) {
            int endIndex = result.size() >= mMaxSaveCount ? mMaxSaveCount : resultSize;
            keptList.addAll(result.subList(0, endIndex));
        } else {
            keptList.addAll(result.subList(startIndex, resultSize));
        }
        Log.Comm.d("delete over length history , size = " + keptList.size());
        result.clear();
        result.addAll(keptList);

        mCheckHisValidListener.checkVersion(mHistoryItem);

        Log.Comm.d("save history , filter after size = " + result.size());
    }

    private boolean saveHistoryItemToFile() {
        boolean ret = false;
        FileOutputStream fOut = null;
        try {
            int oldSize = mHistoryItem == null ? 0 : mHistoryItem.sizeOfHis();
            Log.Activity.w("save Local history to file, old size = " + oldSize);
            // Filters the stored list itself, so the trim also changes what getHistories returns
            // afterwards.
            filterHistories(mHistoryItem.histories);
            int fixSize = mHistoryItem == null ? 0 : mHistoryItem.sizeOfHis();
            Log.Activity.w("save Local history to file, filter size = " + fixSize);
            if (HistoryRecordAgent.sDebugHistoryQuery) {
                AlertToast.showAlert(CLibApplication.getAppContext(), "I:" + oldSize + "->" + fixSize);
            }
            // The whole HistoryItem is serialized, and the file is overwritten, not appended to.
            String writeJsonStr = JSON.toJSONString(mHistoryItem);

            fOut = new FileOutputStream(mHisFile);
            fOut.write(writeJsonStr.getBytes());
            fOut.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public void setHistory(List<T> result) {
        if (mHistoryItem.histories == null) {
            mHistoryItem.histories = new ArrayList<T>();
        }
        // Clears before adding so that the internal list ends up equal to the given list.
        mHistoryItem.histories.clear();
        mHistoryItem.histories.addAll(result);
    }

    public void setLastIndex(int lastIndex) {
        if (mHistoryItem != null) {
            mHistoryItem.lastIndex = lastIndex;
        }
    }

    public void setLastReadIndex(int lastReadIndex) {
        if (mHistoryItem != null) {
            mHistoryItem.lastReadIndex = lastReadIndex;
        }
    }

    public void setMaxCount(int maxCount) {
        // Counts of 0 or less are ignored, and the previous limit stays.
        if (maxCount > 0) {
            mMaxSaveCount = maxCount;
        }
    }

    public void setOnCheckHisValidListener(OnCheckHisValidListener<T> listener) {
        if (listener != null) {
            mCheckHisValidListener = listener;
        }
    }

    /** 裁剪时保留列表前面的记录，去掉超出最大保存数的后面部分 */
    public void setSaveLeftItem(boolean saveLeftItem) {
        mSaveLeftItem = saveLeftItem;
    }

    public void setVersion(int version) {
        if (mHistoryItem != null) {
            mHistoryItem.version = version;
        }
    }

    public boolean saveLastReadIndex(int lastReadIndex) {
        // Each save method changes one field and then rewrites the whole file. The rewrite also
        // filters and trims the histories again.
        setLastReadIndex(lastReadIndex);
        return saveHistoryItemToFile();
    }

    public boolean saveVersion(int version) {
        setVersion(version);
        return saveHistoryItemToFile();
    }

    public boolean saveLastIndex(int lastIndex) {
        setLastIndex(lastIndex);
        return saveHistoryItemToFile();
    }

    public static void deleteFastHistory(Context context, long sn){
        // Clears the agent's cached helper only when the sn maps to a live Obj. The file is
        // deleted either way, and the transfer helper's JSON is removed only if its instance
        // exists.
        Obj obj = UserManager.sharedUserManager().findObjBySn(sn);
        if (obj != null) {
            HistoryRecordAgent.getInstance().clearHistoryHelper(obj.handle);
        }
        
        CommLocHisHelper<Serializable> helper = new CommLocHisHelper<Serializable>(context, sn);
        helper.deleteHistory();
        
        HistoryTransferHelper transformHelper = HistoryTransferHelper.getFastInstance();
        if (transformHelper != null) {
            transformHelper.deleteJsonBySn(sn);
        }
    }
}
