/*
 * Keeps the local name dictionary in step with the current linkage community. The first
 * updateDictOnce call for a community only sends queries. Later calls for the same community copy
 * the fetched entries into local storage when the event is 2163, and then query, once, the keys
 * for all Wi-Fi RF devices. queryUpdate sends one query per distinct key, covering stored keys and
 * the name key of each device type that DictCareTypeHelper supports. All state is static and
 * tracks one community at a time.
 */
package com.ixnezo.utils.dict;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.utils.Log;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgDicExport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DictUpdateHelper {
    /**
     * Sentinel before any community is seen, so the first updateDictOnce call takes the query
     * branch unless comId is -1.
     */
    private static final int INVALID_COMMUNITY_ID = -1;
    /** 当前社区id，只适用于一个社区处理 */
    private static int mCurCommunityId = INVALID_COMMUNITY_ID;
    /** 判断当前是否有更新社区 */
    private static boolean isUpdated = false;
    /** 记录所有已经请求的key字符串 */
    private static Set<String> mKeyStringSet = new HashSet<>();
    /** 标识是否更新过一次 */
    private static boolean updateOnce = false;


    /**
     * 是否是需要查询字典的设备类型
     *
     * @param subType 子类型
     * @param extType 扩展类型
     *
     * @return 是否需要查询字典
     */
    private static boolean isCareDevType(int subType, int extType) {
        DevTypeHelper helper = DictCareTypeHelper.getmInstance();
        return helper.isSupportDev(subType, extType);
    }

    /**
     * 统一查询字典接口，内部做查询是否查询过相同的Key
     *
     * @param devInfoList 需要查询字典的设备列表，传null表示不含设备信息
     */
    private static void queryUpdate(ArrayList<DevInfo> devInfoList) {
        // Cleared on each pass, so duplicates are skipped within one call only, not across calls.
        mKeyStringSet.clear();
        List<String> allKeys = CommonDict.getAllKeys();
        LinkageManager manager = LinkageManager.getInstance();
        for (String key : allKeys) {
            if (!mKeyStringSet.contains(key)) {
                Log.Dict.d("queryDict for " + key);
                // Stored keys are queried first, so names are refreshed even for devices missing
                // from the given list.
                manager.queryDictOfCommunity(mCurCommunityId, key.getBytes());
                mKeyStringSet.add(key);
            }
        }
        if (null != devInfoList) {
            for (DevInfo dev : devInfoList) {
                if (isCareDevType(dev.sub_type, dev.ext_type)) {
                    // The slave branch only logs reset counters and does not affect which keys are
                    // queried.
                    if (dev.is_slave) {
                        RFDevStatu devStatu = RFDevStatu.getRFDevStatus(dev.handle);
                        if (devStatu != null) {
                            Log.Activity.d("--debug dev.sn:" + dev.sn + ", reset_num_valid:" + devStatu.reset_num_valid + ", reset_num:" + devStatu.reset_num);
                        }
                    }
                    // Key has the form "<sn>_key_name". A device whose name is already stored
                    // locally was queried above and is skipped here.
                    String key = NameDict.getInstance().getNameKey(dev.sn);
                    if (!mKeyStringSet.contains(key)) {
                        Log.Dict.d("queryDict for " + key);
                        manager.queryDictOfCommunity(mCurCommunityId, key.getBytes());
                        mKeyStringSet.add(key);
                    }
                }
            }
        }
    }

    /**
     * 更新设备联动字典名字信息
     *
     * @param comId 需要更新的社区
     * @param event CLib库发送事件，更新本地
     */
    public static void updateDictOnce(int comId, int event) {
        Log.Dict.d("updateDict curComId:" + comId + ", event=" + event);
        /* 如果是同一个社区，直接查询字典信息 */
        isUpdated = (mCurCommunityId == comId);
        mCurCommunityId = comId;
        LinkageManager manager = LinkageManager.getInstance();
        if (isUpdated) {
            /* 更新同一社区的字典并存储到本地 */
            ArrayList<LnkgDicExport> dicExports = manager.getDictOfCommunity(mCurCommunityId);
            if (null != dicExports && !dicExports.isEmpty()) {
                // Only this event code copies the entries into local storage; other events for the
                // same community skip the copy.
                if (event == 2163) {
                    for (LnkgDicExport export : dicExports) {
                        CommonDict.update(new String(export.key), new String(export.value));
                    }
                }
            }
            // updateOnce is set only when the device list is non-empty, so the one-time query is
            // retried until devices appear; it is never reset, even when the community changes.
            if (!updateOnce) {
                ArrayList<DevInfo> wifiRfDevices = ListDataHelper.getInstance().getAllWifiRfDevs();
                if (null != wifiRfDevices && !wifiRfDevices.isEmpty()) {
                    updateOnce = true;
                    queryUpdate(wifiRfDevices);
                }
            }
        } else {
            // Different community: only queries are sent here, and their results are read on the
            // next call with the same comId.
            queryUpdate(ListDataHelper.getInstance().getAllWifiRfDevs());
        }
    }
}
