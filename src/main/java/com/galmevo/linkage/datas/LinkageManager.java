/*
 * Keeps the app-side model of linkage communities in step with the native CLib library and hands
 * it to the UI. Native events come in through clibEventCallback, which chooses a handler by event
 * number. The handlers pull fresh data from CLibService into linkageInfo and then rebuild the
 * exportCommunitys snapshot, which most public getters read under that list's own lock. While
 * download tasks counted in downTaskCount are pending, handlers that return false put their event
 * in clibEventQueue. When the last task finishes, AsyncDownloadHandler rebuilds the snapshot and
 * resends the queued events through CLib.sendEvent. Public community, rule, label, dictionary and
 * user calls go to CLib for the active community and, on a zero result, patch the snapshot
 * locally; custom rules are edited in two time-keyed caches between the new or edit calls and the
 * finish calls.
 */
package com.galmevo.linkage.datas;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LanUserInfo;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.LnkgRuleLog;
import com.ixnezo.clib.LnkgRuleLogItem;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.WidgetConfig;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.dict.DictUpdateHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.R;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomDevSn;
import com.galmevo.linkagecustom.datas.LnkgCustomGlobalRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomIfConditionExport;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRule;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Obtained through getInstance. The asyncHandler field initializer uses Handler's no-argument
 * constructor, which binds to the creating thread's Looper, so the first getInstance call has to
 * come from a thread that has one.
 */
public class LinkageManager {
    /**
     * Result codes of the linkage layer. Of these, only LA_APP_VER_IS_TOO_SMALL is compared in the
     * shown code, against the error argument of event 2151.
     */
    public static final int LA_PHONE_ALL_SESSION_OFFLINE = 0X2;
    public static final int LA_NET_TIMEOUT = 0x0B;
    public static final int LA_ERR_OTHER_HOME = 0;
    public static final int LA_APP_VER_IS_TOO_SMALL = 99;
    public static final int LA_HOME_DEL_FAILED_DEF = 0x09;
    public static final int LA_HOME_REG_SESSION_IS_OFFLINE = 0x0A;
    public static final int LA_PHONE_LOGIN_FAILED_LOGINED = 0X3;
    public static final int LA_PHONE_NOT_EXIST = 0X4;
    public static final int LA_PHONE_ACOUNT_EXIST = 0X1;
    public static final int LA_PHONE_CREATE_FAILED_EXIST = 0X5;
    public static final int LA_PHONE_REPLACE_FAILED = 0X6;
    public static final int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE = 0X7;
    public static final int LA_PHONE_LOGIN_PASSWD_ERR = 0X8;

    /**
     * Message codes for AsyncDownloadHandler: WHAT_CLEAR resets the pending download count,
     * WHAT_ADD raises it by one, and WHAT_CUT lowers it by one and may replay the queued events.
     */
    public static final int WHAT_CLEAR = 0;
    public static final int WHAT_ADD = 1;
    public static final int WHAT_CUT = 2;

    /**
     * Both custom caches are trimmed once they hold more than MAX_CACHE_SIZE entries; each trim
     * removes MAX_CACHE_SIZE * RATE_CLEAR_CACHE = 20 of the smallest keys.
     */
    private static final int MAX_CACHE_SIZE = 100;
    private static final float RATE_CLEAR_CACHE = 0.2F;

    /**
     * Milliseconds that delayPass waits before resending event 2151 when its error equals
     * LA_APP_VER_IS_TOO_SMALL.
     */
    private static final long DEF_VERSION_OLD_DELAY = 5000;
    /**
     * Count passed by queryRuleLogDigest together with start index 0, so a digest request asks
     * CLib for a single item.
     */
    private static final int RULE_LOG_QUERY_DIGEST = 1;
    /**
     * Upper bound on the count that queryRuleLog asks for in one ClLkCommunityRuleLogQuery call.
     */
    private static final int RULE_LOG_QUERY_COUNT = 50;
    /**
     * Cap on kept rule log entries in doCommunityRuleLogUpdate, on the unread count in
     * getUnreadRuleLogCount, and part of the completeness test in isLogComplete.
     */
    private static final int RULE_LOG_MAX = 200;
    static final long DELAY_INNER_TO_EXPORT = 3000;

    /**
     * Language codes sent to CLib. langMap only produces ES or EN; CN appears only as the fallback
     * when ClLkGetLanguage returns a negative value.
     */
    static final byte LA_LANG_CN = 1;
    static final byte LA_LANG_EN = 2;
    static final byte LA_LANG_ES = 3;

    /**
     * Limits returned by getDictMax and getLabelMax for callers to apply; nothing in this class
     * checks them.
     */
    public static final int DICT_MAX = 64;
    public static final int LABLE_MAX = 255;

    public static final int RULE_ALL = 0;

    /**
     * Sentinel meaning "no active community". Lookups that find nothing return it, and
     * doCommunityChanged and trySetActiveCommunity treat it as unset and replace it.
     */
    public static final int DANGLING_COMMUNITY_ID = 0;

    public static final String BROADCAST_INTENT_FLAG_WHETHER_HAS_RULE = "broadcast_whether_has_rule";

    /**
     * Results of isLinkageReady. The numeric values do not follow the order in which that method
     * checks the conditions: downloading is tested first but has the value 2.
     */
    public static final byte READY_OK = 0;
    public static final byte READY_MAINFEST_ERR = 1;
    public static final byte READY_MAINFEST_CUSLINK_ERR = 3;
    public static final byte READY_DOWNLOADING = 2;
    public static final byte READY_DOWNLOADING_CUSLINK = 4;

    /**
     * A community counts as likely in likelyCommunityId only when its devInLanRatio is strictly
     * greater than this value.
     */
    private static final double LIKELY_COMMUNITY_RATIO = 0.5;

    static final String MODULE_PATH_ROOT = "module";
    static final String TRIGGER_IMG_ROOT = "/trigger_img";
    static final String EXECUTIVE_IMG_ROOT = "/executive_img";
    static final String TRIIGER_IMG_PREFIX = "trigger";
    static final String EXECUTIVE_IMG_PREFIX = "executive";
    static final String IMG_FORMAT_PNG = ".png";

    // handles of devices whose lan user info has already been set
    private HashSet<Integer> lanUserSet = new HashSet<Integer>();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LinkageManager _instance = null;

    /**
     * Inner model built from the CLib data by doUserChanged. It is null before the first user
     * event and after CLibService reports no linkage info, so the methods that use it check for
     * null first.
     */
    private LinkageInfo linkageInfo;

    /**
     * Raw structure from CLibService. doManifestChanged and doUpdateUserName have CLib fill it in
     * place before copying the parts they need into linkageInfo and Config.
     */
    private CLibLinkageInfo cLibLinkageInfo;

    /**
     * Set by doUserKicked and cleared only by doUserLoginSuccess.
     */
    private boolean isUserKicked = false;

    /**
     * Loaded from Config in the constructor and written back to Config each time a community is
     * made active.
     */
    private int activeCommunityId = 0;

    /**
     * UI-facing copies of the communities. All access synchronizes on this list. innertoExport
     * rebuilds it completely from linkageInfo, so local patches made after a successful CLib call
     * last only until the next rebuild.
     */
    private ArrayList<LinkageCommunityExport> exportCommunitys = new ArrayList<LinkageCommunityExport>();

    /**
     * downTaskCount is changed directly by addDownTask and through asyncHandler messages;
     * isDownTaskFinish reads both.
     */
    private AsyncDownloadHandler asyncHandler = new AsyncDownloadHandler();
    private int downTaskCount = 0;

    /**
     * Events whose handler returned false, held in arrival order without duplicates until popEvent
     * resends them.
     */
    ArrayList<ClibEventMsg> clibEventQueue = new ArrayList<ClibEventMsg>();

    /**
     * String-keyed caches filled by putModule and putManifest; each map is guarded by its own
     * monitor.
     */
    private HashMap<String, LnkgModule> modules = new HashMap<String, LnkgModule>();
    private HashMap<String, LnkgManifest> manifests = new HashMap<String, LnkgManifest>();

    /**
     * Set when event 2151 reports LA_APP_VER_IS_TOO_SMALL and read through isAppVersionLow.
     */
    private boolean appVersionLow = false;

    /**
     * Set by the login failure and password error handlers, cleared by a successful login or by a
     * user update that carries no user name.
     */
    private boolean userLoginFailed = false;
    private boolean userPwdErr = false;

    /**
     * Read once from Config in the constructor; the custom-linkage getters return null or skip
     * their work when it is false.
     */
    private boolean support_custom_linkage = false;

    /**
     * Four default labels, one per appliance type; getDefLabels refills their names and members on
     * every call and returns this same list.
     */
    private ArrayList<LnkgLabelExport> defLabels = new ArrayList<LnkgLabelExport>();

    /**
     * Rule log helpers keyed by community id; setCurrentCommunity creates one the first time an
     * online community becomes active.
     */
    private HashMap<Integer, CommLocHisHelper<LnkgRuleLogItem>> ruleLogs = new HashMap<Integer, CommLocHisHelper<LnkgRuleLogItem>>();

    // record custom rule config item.
    // key is the config uid.
    private Map<Long,LnkgCustomRuleDeviceItemExport> mCustomRuleConfigMap = new HashMap<>();

    // record custom rule.
    // key is the rule uid.
    private Map<Long,LnkgCustomRuleExport> mCustomRuleMap = new HashMap<>();

    /**
     * Flags that are only stored and read here; customReloadInfo can only be set when custom
     * linkage is supported.
     */
    private boolean reloadInfo = false;
    private boolean customReloadInfo = false;

    /**
     * Runs once, from getInstance. It restores the last active community id and builds the default
     * labels.
     */
    private LinkageManager() {
        activeCommunityId = Config.getInstance(CLibApplication.getAppContext()).getCurLinkageCommunityId();

        // appliance types of the default labels
        int[] appliTypes = new int[] {
            2,
            1,
            3,
            4
        };
        // Names are attached later by getDefLabels, which pairs labels with the resource array by
        // position, so the order of appliTypes fixes which name each type receives.
        for (int i = 0; i < appliTypes.length; ++i) {
            defLabels.add(new LnkgLabelExport(appliTypes[i], null));
        }

        // Read once; changing the Config value later has no effect on this instance.
        support_custom_linkage = Config.getInstance(CLibApplication.getAppContext()).is_support_custom_linkage;
    }

    /**
     * On the first linkage run, logs in the preferred phone user or adds the locally stored devices
     */
    private boolean addLocalDevOnce() {
        // Runs its body only on the first linkage run; later calls return at once.
        Config config = Config.getInstance(CLibApplication.getAppContext());
        if (!config.isLinakgeFirstRun()) {
            return false;
        }
        // The first-run mark is written before any login or add, so even if those fail this body
        // never runs a second time.
        config.setLinkageFirstRun();

        SQLiteHelper sqlHelper = SQLiteHelper.getInstance();
        // The phone-user preference is cleared before the login, so it is consumed by this one
        // attempt.
        if (config.isPrefPhoneUser()) {
            config.setPrefPhoneUser(false);
            UserInfo user = sqlHelper.get_current_user(CLibApplication.getAppContext());
            // Logs in only when a stored user exists and has a non-empty password.
            if (user != null && !TextUtils.isEmpty(user.password)) {
                CLib.ClUserLogin(user, user.username, user.password, 0);
            }
        } else {
            // Otherwise each locally stored device is added to UserManager under its local_devsn
            // and password.
            ArrayList<UserInfo> localDevs = sqlHelper.getLocalDevType(CLibApplication.getAppContext());
            if (localDevs != null && localDevs.size() > 0) {
                for (int i = 0; i < localDevs.size(); ++i) {
                    UserManager.sharedUserManager().addUser(
                        String.valueOf(localDevs.get(i).local_devsn),
                        localDevs.get(i).password);
                }
            }
            // Calls doCommunityDevChanged with event 2105 for the current handle so the added
            // devices reach the community model without waiting for a native event.
            int handle = getCurrentCommunityHandle();
            doCommunityDevChanged(2105, handle, 0);
        }
        // Always false; the callers ignore the result.
        return false;
    }

    /**
     * Check the local existence of the device, if the device corresponding to the device class does not exist, it cannot be selected
     * @param typeList List of devices to be validated
     * @param onlineOnly Is it for online devices only
     */
    private void checkAndDeleteUnExistDeviceType(List<LnkgCustomManifestDeviceExport> typeList, boolean onlineOnly) {
        if (LnkgCustomUtils.isEmpty(typeList)) {
            return;
        }

        // Reads the active community from the export snapshot. With no devices the whole list is
        // cleared, including types marked always-shown.
        List<DevInfo> curCommunityDevs = getCurCommunityDevs();
        if (LnkgCustomUtils.isEmpty(curCommunityDevs)) {
            typeList.clear();
            return;
        }

        for (DevInfo device : curCommunityDevs) {
            // On-line screening
            if (onlineOnly && (!device.isSupportLa() || !device.isDevOnline())) {
                continue;
            }

            // Exhaustive existence and exclusion
            modifyDeviceTypeFlag(typeList, device.sub_type, device.ext_type, -1);

            // Devices without objects have no slaves to check.
            if (device.objs == null || device.objs.length <= 0) {
                continue;
            }

            for (Obj obj : device.objs) {
                // Only Slave objects that belong to a gateway are considered.
                if (!(obj instanceof Slave) || !obj.slaveBelongsGateway()) {
                    continue;
                }

                Slave slave = (Slave) obj;

                // second screening
                if (onlineOnly && (!slave.isSupportLa() || slave.status != Slave.STATUS_NORMAL)) {
                    continue;
                }

                // Exhaustive existence and exclusion
                modifyDeviceTypeFlag(typeList, slave.dev_type, slave.ext_type,
                        slave.getRfLightLampType());
            }
        }

            // Walks by index and moves i back after a removal so the element that shifts into slot
            // i is examined too. Types marked always-shown stay even when no real device matched
            // them.
            for (int i = 0; i < typeList.size(); ++i) {
                LnkgCustomManifestDeviceExport dev = typeList.get(i);

                if (!dev.isAlwayShowDevice() && !dev.existRealDevice) {
                    typeList.remove(i);
                    --i;
                }
        }
    }

    /**
     * Keys are System.currentTimeMillis stamps, so sorting them in ascending order puts the oldest
     * first, and the loop removes the first 20 (i runs from 0 to 19 against 20.0). For example,
     * 101 entries become 81. It is called before each put, so the map can hold 101 entries until
     * the next trim.
     */
    private void checkCustomConfigSize() {
        if (mCustomRuleConfigMap.size() > MAX_CACHE_SIZE) {
            Set<Long> keys = mCustomRuleConfigMap.keySet();
            ArrayList<Long> keyList = new ArrayList<Long>(keys.size());
            keyList.addAll(keys);
            Collections.sort(keyList);
            for (int i = 0; i < MAX_CACHE_SIZE * RATE_CLEAR_CACHE; ++i) {
                mCustomRuleConfigMap.remove(keyList.get(i));
            }
        }
    }

    /**
     * Same trimming as checkCustomConfigSize, applied to the rule cache: over 100 entries, the 20
     * oldest time keys are removed.
     */
    private void checkCustomRuleSize() {
        if (mCustomRuleMap.size() > MAX_CACHE_SIZE) {
            Set<Long> keys = mCustomRuleMap.keySet();
            ArrayList<Long> keyList = new ArrayList<Long>(keys.size());
            keyList.addAll(keys);
            Collections.sort(keyList);
            for (int i = 0; i < MAX_CACHE_SIZE * RATE_CLEAR_CACHE; ++i) {
                mCustomRuleMap.remove(keyList.get(i));
            }
        }
    }

    /**
     * Delegates to the active inner community; does nothing when there is none.
     */
    private void delScenePanelRefRule(int ruleId) {
        LinkageCommunity curCmy = findCommunityById(activeCommunityId);
        if (curCmy != null) {
            curCmy.delScenePanelRefRule(ruleId);
        }
    }

    /**
     * Resends the event through CLib.sendEvent after delayMillis. The Handler is created on the
     * calling thread and needs that thread's Looper. Returns false, which clibEventCallback
     * handles like any other false result.
     */
    private boolean delayPass(final int event, final int handle, final int error,
                              long delayMillis) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CLib.sendEvent(0, event, handle, error);
            }
        }, delayMillis);
        return false;
    };

    /**
     * Refreshes one community from CLibService, may adopt it as the active community, rebuilds the
     * snapshot and may run the first-run device setup.
     */
    private boolean doCommunityChanged(int event, int handle, int error) {
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity data = CLibService.getInstance().getClibLinkageCommunity(handle);
            if (data != null) {
                community.clibDataTrans(data);
                // With no active community, the first community that changes and is accepted by
                // ClLkCommunitySetActive becomes the active one.
                if (activeCommunityId == DANGLING_COMMUNITY_ID) {
                    if (CLib.ClLkCommunitySetActive(community.id) == 0) {
                        activeCommunityId = community.id;
                        // Stores the first of the user's ids from findLanUserSetUid as the app
                        // user id, then persists the new community id.
                        Config.getInstance().setAppUserId(findLanUserSetUid());
                        Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(
                            activeCommunityId);
                    }
                }
                // UserManager is refreshed only for changes to the active community.
                if (community.id == activeCommunityId) {
                    UserManager.sharedUserManager().updateLinkageDev();
                }
                innertoExport();
            }
        }

        // addLocalDevOnce only runs once the active community is online, so the first-run login or
        // device adds happen against a reachable community.
        if (isCommunityOnline()) {
            addLocalDevOnce();
        }

        // Returns false while downloads are pending, so the event is queued and replayed after the
        // last download finishes.
        return isDownTaskFinish();
    }

    /**
     * Replaces the device list of the community with this handle. It always returns true, so the
     * event is never queued, even when the handle is unknown.
     */
    private boolean doCommunityDevChanged(int event, int handle, int error) {
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity datas = CLibService.getInstance().getClibLinkageCommunity(community.handle);
            if (datas != null) {
                community.updateDevs(datas);
            }
            if (community.id == activeCommunityId) {
                UserManager.sharedUserManager().updateLinkageDev();
            }
            innertoExport();
        }
        return true;
    }

    /**
     * Copies rule state from CLib into the community and rebuilds the snapshot; unknown handles
     * are ignored.
     */
    private boolean doCommunityRuleExecSuccess(int event, int handle, int error) {
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity clibLinkageCommunity = CLibService.getInstance()
                    .getClibLinkageCommunity(handle);
            if (clibLinkageCommunity != null) {
                community.updateRuleState(clibLinkageCommunity);
            }
            innertoExport();
        }
        return true;
    }

    /**
     * A pushed rule log only updates the last log index of the community
     * @param event
     * @param handle
     * @param error the last log index
     * @return
     */
    private boolean doCommunityRuleLogPush(int event, int handle, int error) {
        // For this event the error argument carries the newest remote log index; only the helper's
        // last index moves, and no items are fetched here.
        final int logLastIndex = error;
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            final int commId = community.id;
            CommLocHisHelper<LnkgRuleLogItem> logHelper = getRuleLogHelper(commId);
            // The helper is missing for communities that have never been made active while online
            // in setCurrentCommunity.
            if (logHelper == null) {
                Log.CLibService.e("doCommunityRuleLogPush, cannot find loghelper, community id = "
                        + commId);
            } else {
                logHelper.setLastIndex(logLastIndex);
            }
        }
        return true;
    }

    /**
     * 需要和原记录合并
     */
    private boolean doCommunityRuleLogUpdate(int event, int handle, int cmyId) {
        // cmyId receives the error argument of event 2169, so that argument is treated as a
        // community id, not a handle.
        CommLocHisHelper<LnkgRuleLogItem> logHelper = getRuleLogHelper(cmyId);
        if (logHelper == null) {
            Log.CLibService.e("doCommunityRuleLogUpdate, cannot find loghelper, community id = "
                    + cmyId);
        } else {
            // Fetches the log batch from CLib; its latestIndex becomes the helper's last index
            // even when the batch is empty.
            LnkgRuleLog plainLogs = CLib.ClLkCommunityRuleLogGet(cmyId);
            logHelper.setLastIndex(plainLogs.latestIndex);
            if (plainLogs.plog != null && plainLogs.plog.length > 0) {
                // Sorted by LnkgRuleLogItem's natural order; the other log methods read index 0 as
                // the newest entry.
                Arrays.sort(plainLogs.plog);
                List<LnkgRuleLogItem> cacheLogs = logHelper.getHistories();
                // With cached entries, the cached and new entries are merged; otherwise they are
                // appended directly.
                if (cacheLogs.size() > 0) {
                    // The HashSet drops duplicates according to LnkgRuleLogItem's equals and
                    // hashCode but loses ordering, hence the later re-sort.
                    HashSet<LnkgRuleLogItem> needSave = new HashSet<LnkgRuleLogItem>();
                    needSave.addAll(cacheLogs);
                    needSave.addAll(Arrays.asList(plainLogs.plog));

                    // toArray() without an argument returns Object[], so items are copied into a
                    // typed array one by one before sorting.
                    Object[] items = needSave.toArray();
                    LnkgRuleLogItem[] needSaveItems = new LnkgRuleLogItem[items.length];
                    for (int i = 0; i < needSaveItems.length; ++i) {
                        needSaveItems[i] = (LnkgRuleLogItem) items[i];
                    }
                    Arrays.sort(needSaveItems);

                    List<LnkgRuleLogItem> needSaveLogItems = Arrays.asList(needSaveItems);
                    // Keeps only the first RULE_LOG_MAX entries after sorting. For example, 180
                    // cached plus 50 new distinct entries give 230, and 200 are kept.
                    if (needSaveLogItems.size() <= RULE_LOG_MAX) {
                        logHelper.setHistory(needSaveLogItems);
                    } else {
                        logHelper.setHistory(needSaveLogItems.subList(0, RULE_LOG_MAX));
                    }
                } else {
                    logHelper.addHistory(plainLogs.plog);
                }
            }
        }
        return true;
    }

    /**
     * Refreshes the share code of the community with this handle and rebuilds the snapshot.
     */
    private boolean doCommunityShareReqSuccess(int event, int handle, int error) {
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity datas = CLibService.getInstance().getClibLinkageCommunity(handle);
            if (datas != null) {
                community.updateShareCode(datas);
            }
            innertoExport();
        }
        return true;
    }

    /**
     * No state changes for this event; always true.
     */
    private boolean doCommunityShareSuccess(int event, int handle, int error) {
        return true;
    }

    /**
     * Rebuilds the snapshot, which also drops any local patches made to the export objects since
     * the last rebuild.
     */
    private boolean doFailed(int event, int handle, int error) {
        innertoExport();
        return true;
    }

    /**
     * Calls filterSlave on every device of every community before the inner model is built from
     * them; a null array is ignored.
     */
    private void doFilterAllCommunitiesSlaves(@Nullable CLibLinkageCommunity[] communities) {
        if (communities == null)
            return;

        for (CLibLinkageCommunity community : communities) {
            if (community.dev != null)
                for (DevInfo dev : community.dev)
                    dev.filterSlave();
        }
    }

    /**
     * Marks the login as failed but still refreshes the user name from CLib.
     */
    private boolean doLoginFailed(int event, int handle, int error) {
        userLoginFailed = true;
        return doUpdateUserName(event, handle, error);
    }

    /**
     * Has CLib fill cLibLinkageInfo with the manifest, then copies the manifest and user id into
     * linkageInfo. It always returns false, so event 2152 is always queued.
     */
    private boolean doManifestChanged(int event, int handle, int error) {
        if (cLibLinkageInfo != null && CLib.ClLkUpdateManifest(cLibLinkageInfo) == 0) {
            if (linkageInfo != null) {
                linkageInfo.updateManifest(cLibLinkageInfo);
                linkageInfo.updateUserId(cLibLinkageInfo.user_id);
            }
        }
        return false;
    }

    private boolean doNothing() {
        return true;
    }

    /**
     * Sends the lan user info for each online community; setLanUserInfo skips devices already
     * done.
     */
    private void doSetLanUserInfo(int event, int handle, int error) {
        if (linkageInfo != null) {
            ArrayList<LinkageCommunity> communities = linkageInfo.communities;
            if (communities != null && !communities.isEmpty()) {
                for (LinkageCommunity community : communities) {
                    if (community.online) {
                        setLanUserInfo(community.id);
                    }
                }
            }
        }
    }

    /**
     * Hands the active community id and the event to DictUpdateHelper.
     */
    private void doUpdateDict(int event) {
        DictUpdateHelper.updateDictOnce(activeCommunityId, event);
    }

    /**
     * The user name reaches Config even when linkageInfo is null, as long as ClLkUserGetName
     * returns 0.
     */
    private boolean doUpdateUserName(int event, int handle, int error) {
        if (cLibLinkageInfo != null && CLib.ClLkUserGetName(cLibLinkageInfo) == 0) {
            if (linkageInfo != null) {
                linkageInfo.setUserName(cLibLinkageInfo.user_name);
            }
            Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(cLibLinkageInfo.user_name);
        }
        return true;
    }

    /**
     * Main rebuild path: fetches the linkage info, rebuilds or updates linkageInfo, fixes the
     * active community, refreshes UserManager and the snapshot, and may run the first-run setup.
     */
    private boolean doUserChanged(int event, int handle, int error) {
        cLibLinkageInfo = CLibService.getInstance().getClibLinkageInfo();
        // No linkage info: linkageInfo and the snapshot are emptied and the event passes unqueued.
        if (cLibLinkageInfo == null) {
            Log.CLibService.d("xxxddd linkage clean linkageInfo");
            linkageInfo = null;
            synchronized (exportCommunitys) {
                exportCommunitys.clear();
            }
            return true;
        }
        // Slaves are filtered before the data is copied into linkageInfo, so the model only ever
        // holds filtered device lists.
        doFilterAllCommunitiesSlaves(cLibLinkageInfo.communities);

        // The first call builds the model; later calls update the existing object in place.
        if (linkageInfo == null) {
            linkageInfo = new LinkageInfo(cLibLinkageInfo);
        } else {
            linkageInfo.clibDataTrans(cLibLinkageInfo);
        }

        // no user name: clear the login failure flags
        if (getUserName() == null) {
            userLoginFailed = false;
            userPwdErr = false;
        }

        // 若有活跃联动域  但是 活跃联动域不存在的话  尝试重新设置活跃联动域
        trySetActiveCommunity();

        // Runs after trySetActiveCommunity so UserManager picks up the devices of the possibly new
        // active community.
        UserManager.sharedUserManager().updateLinkageDev();

        innertoExport();

        if (isCommunityOnline()) {
            addLocalDevOnce();
        }

        // Returns false while downloads are pending, so the event is queued and replayed after the
        // last download finishes.
        return isDownTaskFinish();
    }

    /**
     * Marks the user as kicked and empties both the inner model and the snapshot; the flag stays
     * set until a successful login.
     */
    private boolean doUserKicked(int event, int handle, int error) {
        isUserKicked = true;
        if (linkageInfo != null) {
            linkageInfo.clean();
        }
        synchronized (exportCommunitys) {
            if (exportCommunitys != null) {
                exportCommunitys.clear();
            }
        }
        return true;
    }

    /**
     * Resets the three status flags and refreshes the user name.
     */
    private boolean doUserLoginSuccess(int event, int handle, int error) {
        // a successful login clears the kicked and failure flags
        isUserKicked = false;
        userLoginFailed = false;
        userPwdErr = false;
        return doUpdateUserName(event, handle, error);
    }

    /**
     * A password error counts as a login failure too, so both flags are set.
     */
    private boolean doUserPwdError(int event, int handle, int error) {
        userLoginFailed = true;
        userPwdErr = true;
        return true;
    }

    /**
     * Searches the inner model; null when it does not exist or has no match.
     */
    private LinkageCommunity findCommunityByHandle(int handle) {
        if (linkageInfo != null) {
            return linkageInfo.findCommunityByHandle(handle);
        }
        return null;
    }

    /**
     * Linear search over the queue comparing event, handle and error; -1 when nothing matches.
     */
    private int findEventInQueue(int event, int handle, int error) {
        if (clibEventQueue != null) {
            for (int i = 0; i < clibEventQueue.size(); ++i) {
                if (clibEventQueue.get(i).isSame(event, handle, error)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Searches the snapshot under its lock; null when no export community has this handle.
     */
    private LinkageCommunityExport findExportCommunityByHandle(int handle) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                if (community.handle == handle) {
                    return community;
                }
            }
            return null;
        }
    }

    /**
     * Same search as findExportCommunityByHandle, but by community id.
     */
    private LinkageCommunityExport findExportCommunityById(int cmyId) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport comunity : exportCommunitys) {
                if (comunity.id == cmyId) {
                    return comunity;
                }
            }
            return null;
        }
    }

    /**
     * The first entry of myUserId, or 0 when the model or the list is missing or empty.
     */
    private int findLanUserSetUid() {
        if (linkageInfo != null && linkageInfo.myUserId != null
                && !linkageInfo.myUserId.isEmpty()) {
            return linkageInfo.myUserId.get(0);
        } else {
            return 0;
        }
    }

    /**
     * Get the singleton LinkageManager
     *
     * @return
     */
    public static LinkageManager getInstance() {
        // Lazily creates the instance on the first call; later calls return the same object.
        if (_instance == null) {
            _instance = new LinkageManager();
        }
        return _instance;
    }

    /**
     * 将linkageinfo转换为exportCommunitys
     */
    private void innertoExport() {
        // Clears and refills the snapshot under its lock, so readers never see a half-built list.
        synchronized (exportCommunitys) {
            exportCommunitys.clear();
            if (linkageInfo == null || linkageInfo.communities == null) {
                return;
            }
            for (LinkageCommunity community : linkageInfo.communities) {
                // Each export object is given the download-finished state at the time it is built.
                LinkageCommunityExport item = new LinkageCommunityExport(community,isDownTaskFinish());
                // A default-home community is inserted at the front, so getFirstCommunityId
                // returns it; if several are marked, the last one processed ends up first.
                if (item.is_def_home) {
                    exportCommunitys.add(0, item);
                } else {
                    exportCommunitys.add(item);
                }
            }
        }
    }

    /**
     * Marks only the first type in the list that matches both the type pair and the extra light
     * type, then stops.
     */
    private void modifyDeviceTypeFlag(List<LnkgCustomManifestDeviceExport> typeList, int sub_type, int ext_type, int lightType) {
        for (LnkgCustomManifestDeviceExport type : typeList) {
            if (type.isSameDeviceType(sub_type, ext_type)) {
                if (type.isSameDeviceExtraType(lightType)) {
                    type.existRealDevice = true;
                    break;
                }
            }
        }
    }

    /**
     * Resends every queued event in queue order through CLib.sendEvent and then empties the queue.
     */
    private void popEvent() {
        ClibEventMsg msg = null;
        for (int i = 0; i < clibEventQueue.size(); i++) {
            msg = clibEventQueue.get(i);
            CLib.sendEvent(0, msg.event, msg.handle, msg.error);
            Log.CLib.d("xxxddd send delayed event = " + msg.event + " handle = " + msg.handle);
        }

        clibEventQueue.clear();
    }

    /**
     * Slave handles update the slave inside its master device; other handles replace the whole
     * master device from CLibService's user info.
     */
    private void procClibEvent(int handle) {
        if (MyUtils.isSlaveHandle(handle)) {
            Slave slave = CLibService.getInstance().getSlaveInfo(handle);
            if (slave != null) {
                DevInfo dev = findDevByHandle(handle);
                if (dev != null) {
                    dev.ReplaceSlave(slave);
                }
            }
        } else {
            UserInfo info = CLibService.getInstance().getUserInfo(handle);
            if (info != null) {
                DevInfo devInfo = info.getMasterDeviceInfo();
                replaceDevByDevInfo(devInfo);
            }
        }
    }

    /**
     * Filters the device's slaves and records its type before storing it, so both models receive
     * the same prepared object.
     */
    private void replaceDevByDevInfo(DevInfo dev) {
        if (dev != null) {
            dev.filterSlave();
            DevLocalInfoUtil.getInstance().setDevType(dev);

            synchronized (exportCommunitys) {
                for (LinkageCommunityExport community : exportCommunitys) {
                    // Only the first export community that accepts the device is updated; the
                    // inner model gets the same treatment below.
                    if (community.replaceDev(dev)) {
                        break;
                    }
                }
            }

            if (linkageInfo != null) {
                for (LinkageCommunity community : linkageInfo.communities) {
                    if (community.replaceDev(dev)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends the lan user info, built from the user id and the phone description, to each
     * logged-in, online RFGWS3 device of an online community.
     */
    private void setLanUserInfo(int cmyId) {
        LinkageCommunity community = findCommunityById(cmyId);
        if (community == null || !community.online || community.dev == null) {
            return;
        }
        for (int i = 0; i < community.dev.length; i++) {
            DevInfo dev = community.dev[i];
            if (dev == null || !dev.is_login || !dev.is_online) {
                continue;
            }

            if (!RFGWS3Dev.isRFGWS3Dev(dev)) {
                continue;
            }

            int laUid = findLanUserSetUid();
            String model = DevUtils.getPhoneDesc();

            Log.Activity.d("xxxddd linkage setLanUserInfo laUid:" + laUid);
            Log.Activity.d("xxxddd linkage setLanUserInfo model" + model);
            Log.Activity.d("xxxddd linkage setLanUserInfo sn：" + dev.sn);

            // set only once per device handle
            if (!lanUserSet.contains(dev.handle)) {
                Log.Activity.i("xxxddd linkage cal ClLanuserSetUerInfo");
                // The handle is recorded only on a zero result, so a failed call is tried again on
                // a later event.
                if (CLib.ClLanuserSetUerInfo(dev.handle, new LanUserInfo(laUid, model)) == 0) {
                    lanUserSet.add(dev.handle);
                }
            }
        }
    }

    /**
     * Expects linkageInfo to be set; doUserChanged calls it after building the model.
     */
    private void trySetActiveCommunity() {
        if (linkageInfo.communities.size() > 0) {
            // A stored id that no longer exists, or the dangling id, falls back to the first
            // community of the model.
            if (linkageInfo.findCommunityById(activeCommunityId) == null ||
                    activeCommunityId == DANGLING_COMMUNITY_ID)
                activeCommunityId = linkageInfo.communities.get(0).id;
            // The choice is kept and persisted only when CLib accepts it; otherwise the active id
            // becomes dangling.
            if (CLib.ClLkCommunitySetActive(activeCommunityId) == 0) {
                Config.getInstance().setAppUserId(findLanUserSetUid());
                Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(
                        activeCommunityId);
            } else {
                activeCommunityId = DANGLING_COMMUNITY_ID;
            }
        }
    }

    /**
     * Writes UserManager's master device list into whichever community is active at the time of
     * the call.
     */
    private void updateUsermanagerDev() {
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community != null) {
            community.dev = UserManager.sharedUserManager().getAllMasterDevInfo();
        }
    }

    /**
     * Adds delta to the count of pending download tasks
     */
    public void addDownTask(int delta) {
        // Changes the count directly rather than through asyncHandler, so reaching zero here
        // neither rebuilds the snapshot nor replays queued events.
        downTaskCount = downTaskCount + delta;
        Log.CLib.d("xxxddd add count = " + downTaskCount);
    }

    /**
     * Binds the device to the given labels within the active community.
     */
    public int bindDevToLabels(long devSn, short[] labels) {
        return CLib.ClLaBindDevToLabel(activeCommunityId, devSn, labels);
    }

    /**
     * True only when the active inner community has a device array and every sn in the list is
     * either a master sn or found by findObjBySn in a master; a null list gives false and an empty
     * list gives true.
     */
    boolean checkRuleSn(ArrayList<Long> ruleSns) {
        if (ruleSns == null) {
            return false;
        }

        Iterator<Long> iter = null;
        DevInfo[] devs = getCurInnerCommunityDevs();
        if (devs != null) {
            iter = ruleSns.iterator();
            while (iter.hasNext()) {
                int ret = 0; // 1:master; 2:slave
                long sn = iter.next();

                // The device loop stops at the first device that claims the sn.
                for (DevInfo dev : devs) {
                    if (dev.sn == sn) {
                        if (ret == 2) {
                            return false;
                        } else {
                            ret = 1;
                        }
                    } else {
                        if (dev.findObjBySn(sn) != null) {
                            if (ret == 1) {
                                return false;
                            } else {
                                ret = 2;
                            }
                        }
                    }

                    if (ret != 0) {
                        break;
                    }
                }

                // An sn that no device claims fails the whole check.
                if (ret == 0) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Internal method: Clear custom linkage protocol lists
     */
    void clearCustomManifest() {
        // Empties the custom manifest of the model so it can be queried again; does nothing
        // without a model.
        if (null == linkageInfo) {
            return;
        }
        linkageInfo.clearCustomManifest();
    }

    public void clearDownTask() {
        // Resets the count through asyncHandler, so it applies only when that message is handled;
        // queued events are not replayed.
        asyncHandler.sendEmptyMessage(WHAT_CLEAR);
    }

    /**
     * Internal method: Clear linkage rule protocol lists
     */
    void clearManifest() {
        // Empties the standard manifest of the model; does nothing without a model.
        if (null == linkageInfo) {
            return;
        }
        linkageInfo.clearManifest();
    }

    /**
     * Entry point for native events. Each case runs its handler and takes its result; false puts
     * the event into clibEventQueue for replay after the downloads finish. The result is also
     * returned to the caller.
     */
    public boolean clibEventCallback(int event, int handle, int error) {
        boolean needSaveEvent = false;

        Log.CLib.d("---xxxddd linkage event = " + event + " handle = " + handle
                                         + " errro = " + error);
        // Event 2101 also triggers the widget broadcast before its handler runs.
        if(event == 2101)
        	sendWidgetUpdateNotes();
        
        switch (event) {
        // Event 3 sends lan user info only when its device is an RFGWS3 device; it always passes.
        case 3: {
            DevInfo dev = MyUtils.getDevByHandle(handle, false);
            if (dev != null && RFGWS3Dev.isRFGWS3Dev(dev)) {
                doSetLanUserInfo(event, handle, error);
            }
            needSaveEvent = true;
            break;
        }
        // These events rebuild the whole model and then update the dictionary.
        case 2101:
        case 2121:
        case 2139:
            needSaveEvent = doUserChanged(event, handle, error);
            doUpdateDict(event);
            break;

        case 2132:
            needSaveEvent = doUserKicked(event, handle, error);
            break;

        // Community changes also send pending lan user info and update the dictionary.
        case 2102:
        case 2140:
        case 2142:
        case 2144:
        case 2159:
        case 2161:
        case 2163:
        case 2164:
        case 2166:
        case 2167:
            needSaveEvent = doCommunityChanged(event, handle, error);
            doSetLanUserInfo(event, handle, error);
            doUpdateDict(event);
            break;
        // Device list changes of one community, followed by a dictionary update.
        case 2104:
        case 2105:
        case 2106:
            needSaveEvent = doCommunityDevChanged(event, handle, error);
            doUpdateDict(event);
            break;

        // Passed on without any local change.
        case 2103:
        case 2118:
        case 2119:
        case 2141:
        case 2143:
        case 2145:
        case 2160:
        case 2162:
        case 2165:
        case 2168:
        case 2171:
        case 2172:
            needSaveEvent = true;
            break;
        case 2107:
            needSaveEvent = doCommunityShareSuccess(event, handle, error);
            break;
        // Failure events only rebuild the snapshot.
        case 2108:
        case 2109:
        case 2110:
        case 2111:
        case 2112:
            needSaveEvent = doFailed(event, handle, error);
            break;
        case 2113:
            needSaveEvent = doCommunityShareReqSuccess(event, handle, error);
            break;
        case 2114:
            needSaveEvent = doCommunityDevChanged(event, handle, error);
            break;
        case 2115:
            needSaveEvent = doCommunityRuleExecSuccess(event, handle, error);
            break;

        case 2173:
            needSaveEvent = doCommunityRuleLogPush(event, handle, error);
            break;
        case 2169:
            needSaveEvent = doCommunityRuleLogUpdate(event, handle, error);
            break;

        // No local change; these always pass.
        case 2130:
        case 2131:
        case 2133:
        case 2150:
            needSaveEvent = doNothing();
            break;

        case 2122:
            needSaveEvent = doLoginFailed(event, handle, error);
            break;

        case 2123:
        case 2129:
            needSaveEvent = doUserLoginSuccess(event, handle, error);
            break;

        case 2120:
        case 2124:
        case 2125:
        case 2126:
        case 2127:
        case 2128:
            needSaveEvent = doUpdateUserName(event, handle, error);
            break;

        case 2152:
            needSaveEvent = doManifestChanged(event, handle, error);
            break;
        case 2154:
            needSaveEvent = doUserPwdError(event, handle, error);
            break;

        // Only the LA_APP_VER_IS_TOO_SMALL error marks the app version as low and schedules a
        // delayed resend; other errors pass unchanged.
        case 2151:
            if (error == LA_APP_VER_IS_TOO_SMALL) {
                appVersionLow = true;
                needSaveEvent = delayPass(event, handle, error, DEF_VERSION_OLD_DELAY);
            } else {
                needSaveEvent = doNothing();
            }
            break;
        // Stores the widget key and name fetched from CLib in Config.
        case 2174 :
            WidgetConfig widgetConfig = CLib.ClGetWidgetInfo();
            Config.getInstance().setWidgetKey(widgetConfig.key);
            Config.getInstance().setWidgetDoname(widgetConfig.doname);
            needSaveEvent = true;
            break;
        default:
            // Device refresh events outside the linkage range update the stored device first.
            if (!MyUtils.isLaEvent(event)) {
                if (MyUtils.isDevInfoRefreshEvent(event)) {
                    procClibEvent(handle);
                    DevInfo devInfo = findDevByHandle(handle);
                    if (devInfo == null) {
                        // a device outside the linkage homes: passed on unchanged
                        return true;
                    }
                }
            }
            needSaveEvent = true;
            break;
        }

        // Queues the event once; a repeat is moved to the end, so popEvent resends each distinct
        // event once, in the order of its latest arrival.
        if (!needSaveEvent) {
            int pos = findEventInQueue(event, handle, error);
            if (pos < 0) {
                clibEventQueue.add(clibEventQueue.size(), new ClibEventMsg(event, handle, error));
            } else {
                // find, put the record to end
                ClibEventMsg tmp = clibEventQueue.get(pos);
                clibEventQueue.remove(pos);
                clibEventQueue.add(tmp);
            }
        }

        Log.CLib.d("xxxddd pastEvent = " + needSaveEvent);
        return needSaveEvent;
    }

    /**
     * SDK UI add device to community
     *
     * @param devSns
     * @return
     */
    public int communityAddDev(long[] devSns) {
        // Returns 2 without an active export community; on a zero CLib result the sns are also
        // added to the export object so the UI sees them before the next rebuild.
        LinkageCommunityExport export = findExportCommunityById(activeCommunityId);
        if (null == export) {
            return 2;
        }

        int ret = CLib.ClLkCommunityAddDev(export.handle, export.id, devSns);
        if (ret == 0) {
            export.addLocalDev(devSns);
        }

        return ret;
    }

    /**
     * Passes the handle and sns directly to CLib.
     */
    public int communityAutoLogin(int handle, long[] listSn) {
        return CLib.ClLkCommunityAutoLogin(handle, listSn);
    }

    /**
     * The new export object is added to the snapshot only when ClLkCommunityCreate returns 0.
     */
    public int communityCreate(String name) {
        LinkageCommunityExport community = new LinkageCommunityExport(name);
        int ret = CLib.ClLkCommunityCreate(community, name);
        if (ret == 0) {
            synchronized (exportCommunitys) {
                exportCommunitys.add(community);
            }
        }
        return ret;
    }

    /**
     * Returns 2 for an unknown id. On success the community leaves the snapshot, and if it was
     * active the active id becomes dangling.
     */
    public int communityDel(int cmyId) {
        LinkageCommunityExport community = findExportCommunityById(cmyId);
        if (community == null) {
            return 2;
        }

        Log.CLibService.d("xxxddd del community, handle = " + community.handle + " id = "
                + community.id);
        int ret = CLib.ClLkCommunityDel(community.handle, community.id);
        if (ret == 0) {
            synchronized (exportCommunitys) {
                exportCommunitys.remove(community);
            }
            if (community.id == activeCommunityId) {
                activeCommunityId = DANGLING_COMMUNITY_ID;
            }
        }
        return ret;
    }

    /**
     * Returns 2 without an active export community. UserManager is refreshed whatever CLib
     * returns.
     */
    public int communityDelDev(long[] sn, byte type) {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        if (community == null) {
            return 2;
        }
        int ret = CLib.ClLkCommunityDelDev(community.handle, community.id, sn, type);
        if (ret == 0) {
            community.delLocalDev(sn);
        }

        UserManager.sharedUserManager().updateLinkageDev();

        return ret;
    }

    /**
     * Uses the inner model, not the snapshot, to find the community; 2 when the handle is unknown.
     */
    public int communityEventConfig(int handle, int id, int eventId) {
        LinkageCommunity community = findCommunityByHandle(handle);
        return community == null ? 2 : CLib.ClLkCommunityConfigEvent(
                community.handle, id, community.id, eventId);
    }

    /**
     * Queries modules of the active community; 2 when it has no export entry.
     */
    public int communityModuleQuery() {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        return community == null ? 2 : CLib.ClLkCommunityModulesQuery(community.handle, community.id);
    }

    /**
     * Same as communityModuleQuery() but for the given community id.
     */
    public int communityModuleQuery(int id) {
        LinkageCommunityExport community = findExportCommunityById(id);
        return community == null ? 2 : CLib.ClLkCommunityModulesQuery(community.handle, community.id);
    }

    /**
     * The export object takes the new name only after CLib accepts it.
     */
    public int communityNameEdit(int handle, String name) {
        LinkageCommunityExport community = findExportCommunityByHandle(handle);
        if (community == null) {
            return 2;
        }
        int ret = CLib.ClLkCommunityEdit(community.handle, community.id, name);
        if (ret == 0) {
            community.setLocalName(name);
        }

        return ret;
    }

    /**
     * On success the rule is removed from the active export community as well.
     */
    public int communityRuleDel(int ruleId) {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        if (community == null) {
            return 2;
        }
        int ret = CLib.ClLkCommunityRuleDel(community.handle, community.id, ruleId);
        if (ret == 0) {
            community.removeLocalRule(ruleId);
        }

        return ret;
    }

    /**
     * Enables or disables a rule of the active community; 2 when it has no export entry.
     */
    public int communityRuleEnable(int id, boolean enable) {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        return community == null ? 2 : CLib.ClLkCommunityRuleEnable(community.handle, community.id, id, enable);
    }

    public int communityRuleExec(int ruleId) {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        return community == null ? 2 : CLib.ClLkCommunityRuleExec(community.handle, community.id, ruleId);
    }

    public int communityRuleQuery(int ruleId) {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        return community == null ? 2 : CLib.ClLkCommunityRuleQuery(community.handle, community.id, ruleId);
    }

    /**
     * Returns 2 without an active export community and -1 when converting the rule to JSON throws;
     * otherwise the CLib result.
     */
    public int communityRuleSet(LnkgRuleBase rule) {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        if (community == null) {
            return 2;
        }

        int ret = -1;
        try {
            String ruleJson;
            // Custom rules are serialized against the custom manifest, all others against the
            // standard manifest.
            if (rule instanceof LnkgCustomRuleExport) {
                ruleJson = rule.ruleJsonString(getCustomManifest());
            } else {
                ruleJson = rule.ruleJsonString(getManifest());
            }
            Log.CLibService.d("rule json = " + ruleJson);
            ret = CLib.ClLkCommunityRuleAdd(community.handle, community.id, rule.ruleId, ruleJson, true);
            if (ret == 0) {
                Log.CLibService.d("set rule ok, id = " + rule.ruleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.CLibService.e("convert rule to json error, e = " + e);
        }

        return ret;
    }

    /**
     * On success the member is removed from the export community too.
     */
    public int communityShareDel(int handle, int uid) {
        LinkageCommunityExport community = findExportCommunityByHandle(handle);
        if (community == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityShareDel(community.handle, community.id, uid);
        if (ret == 0) {
            community.removeLocalUser(uid);
        }
        return ret;
    }

    /**
     * On success the member name is updated in the export community too.
     */
    public int communityShareEdit(int handle, int memberId, byte memberLev, String memberName) {
        LinkageCommunityExport community = findExportCommunityByHandle(handle);
        if (community == null) {
            return 2;
        }

        int ret = CLib.ClLkCommunityShareEdit(community.handle, community.id, memberId, memberLev,
                memberName);
        if (ret == 0) {
            community.setMemberName(memberId, memberName);
        }

        return ret;
    }

    /**
     * An unknown handle registers with handle 0 and id 0 instead of failing.
     */
    public int communityShareJoin(int handle, String shareCode, String pwd) {
        LinkageCommunityExport community = findExportCommunityByHandle(handle);
        int ret;
        if (community == null) {
            ret = CLib.ClLkCommunityShareRegister(0, 0, shareCode, pwd);
        } else {
            Log.CLib.d("xxxddd join share = " + community.shareCode);
            ret = CLib.ClLkCommunityShareRegister(community.handle, community.id, shareCode, pwd);
        }
        return ret;
    }

    /**
     * Returns 2 for an unknown handle; otherwise the CLib result.
     */
    public int communityShareQuery(int handle) {
        LinkageCommunityExport community = findExportCommunityByHandle(handle);
        return community == null ? 2 : CLib.ClLkCommunityShareQuery(community.handle, community.id);
    }

    /**
     * Returns 2 for an unknown handle; otherwise the CLib result.
     */
    public int communityShareRequest(int handle) {
        LinkageCommunityExport community = findExportCommunityByHandle(handle);
        return community == null ? 2 : CLib.ClLkCommunityShareRequest(community.handle, community.id);
    }


    /**
     * Configure custom relations
     * @param thenUid
     * @param configs
     * @return Exist successful return true, exist failed return false
     */
    public boolean configCustomAction(long thenUid, LnkgCustomRuleConfigItemExport... configs) {
        // Rejects a null or empty argument list before touching the cache.
        if (null == configs || configs.length <= 0) {
            return false;
        }

        LnkgCustomRuleDeviceItemExport item = peekCustomConfig(thenUid);
        // Only cached items of TYPE_CONFIG accept actions.
        if (null == item || LnkgCustomRuleDeviceItemExport.TYPE_CONFIG != item.getItemType()) {
            return false;
        }


        // The previous configs are replaced, not merged.
        item.configs = new ArrayList<>();
        item.configs.addAll(Arrays.asList(configs));
        return true;
    }

    /**
     * To configure custom then delay
     * @param thenUid
     * @param delay
     * @return Exist successful return true, exist failed return false
     */
    public boolean configCustomDelay(long thenUid, int delay) {
        // A delay of zero or less is rejected; only TYPE_DELAY items accept it.
        if (delay <= 0) {
            return false;
        }

        LnkgCustomRuleDeviceItemExport item = peekCustomConfig(thenUid);
        if (null == item || LnkgCustomRuleDeviceItemExport.TYPE_DELAY != item.getItemType()) {
            return false;
        }


        item.delay = delay;
        return true;
    }

    /**
     * Configuring custom equipment handling
     * @param thenUid If the current one is relationship, then configure  the rule of device Uid of 'then'
     * @param sns If it's a rule of trigger relations, then configure the rule of device Uid of 'if' trigger, instead just configure 'then'
     * @return Exist successful return true, exist failed return false
     */
    public boolean configCustomDeviceSn(long thenUid, LnkgCustomDevSn... sns) {
        if (null == sns || sns.length <= 0) {
            return false;
        }

        LnkgCustomRuleDeviceItemExport item = peekCustomConfig(thenUid);
        if (null == item || LnkgCustomRuleDeviceItemExport.TYPE_CONFIG != item.getItemType()) {
            return false;
        }

        // Replaces the sn list, then lets the item check its configs against the new selection.
        item.sn = new ArrayList<>();
        item.sn.addAll(Arrays.asList(sns));
        // Runs after the sn list is replaced so the check sees the new devices.
        item.checkSelectDeviceForConfigs();
        return true;
    }

    /**
     * Configuration of a custom exist device type
     * @param thenUid
     * @param deviceType
     * @return Exist successful return true, exist failed return false
     */
    public boolean configCustomDeviceType(long thenUid, LnkgCustomManifestDeviceExport deviceType) {
        // A null device type is rejected before the cache lookup.
        if (null == deviceType) {
            return false;
        }

        LnkgCustomRuleDeviceItemExport item = peekCustomConfig(thenUid);
        if (null == item || LnkgCustomRuleDeviceItemExport.TYPE_CONFIG != item.getItemType()) {
            return false;
        }

        // Selected sns are cleared first, since they belong to the previous device type.
        item.clearSelectSn();
        item.setConfigDevice(deviceType);
        return true;
    }

    /**
     * Configure global variables
     * @param ruleUid The rule ID to be configured
     * @param globals Global variables
     */
    public boolean configCustomRuleGlobalConfig(Long ruleUid, LnkgCustomGlobalRuleConfigItemExport... globals) {
        // Rejects a null or empty argument list before the rule lookup.
        if (null == globals || globals.length == 0) {
            return false;
        }

        // Search for the current rule
        LnkgCustomRuleExport rule = peekCustomRule(ruleUid);
        // A rule without global_config cannot take values, so it fails here.
        if (null == rule || LnkgCustomUtils.isEmpty(rule.global_config)) {
            return false;
        }

        // Each given value goes to the first existing entry with the same config name; unmatched
        // names are ignored and the call still returns true.
        for (LnkgCustomGlobalRuleConfigItemExport global : globals) {
            for (LnkgCustomGlobalRuleConfigItemExport exist : rule.global_config) {
                if (global.config_name.config_name.equals(exist.config_name.config_name)) {
                    exist.set_value = global.set_value;
                    break;
                }
            }
        }

        return true;
    }

    /**
     *Configure custom rule names
     * @param ruleUid The rule ID to be configured
     * @param module_name name
     */
    public boolean configCustomRuleName(Long ruleUid, String module_name) {
        // Fails for an unknown rule or an empty name.
        LnkgCustomRuleExport rule = peekCustomRule(ruleUid);
        if (null == rule || TextUtils.isEmpty(module_name)) {
            return false;
        }

        rule.module_name = module_name;
        return true;
    }

    /**
     *Configure the logical relationship of a custom trigger
     * @param ruleUid  The rule ID to be configured
     * @param relation logical
     */
    public boolean configCustomRuleTriggerRelation(Long ruleUid, String relation) {
        // Fails for an unknown rule or an empty relation.
        LnkgCustomRuleExport rule = peekCustomRule(ruleUid);
        if (null == rule || TextUtils.isEmpty(relation)) {
            return false;
        }

        rule.if_condition.setTriggerRelation(relation);
        return true;
    }

    /**
     * To configure the logical relationship of a custom device trigger
     * @param thenUid the ThenID of the current device type in a rule
     * @param relation logical
     * @return
     */
    public boolean configCustomTriggerDeviceRelation(Long thenUid, String relation) {
        // Unlike the other config setters, this accepts any item type and does not check the
        // relation.
        LnkgCustomRuleDeviceItemExport item = peekCustomConfig(thenUid);
        if (null == item) {
            return false;
        }

        item.setTriggerRelation(relation);
        return true;
    }

    /**
     * Removes the dictionary entry for the key in the given community.
     */
    public int delDictOfCommunity(int curId, byte[] key) {
        return CLib.ClLaDictDel(curId, key);
    }

    /**
     * Deletes the label from the active community.
     */
    public int delLableOfCurCommunity(short id) {
        return CLib.ClLaLabelDel(activeCommunityId, id);
    }

    /**
     * Delete the configuration of custom devices
     * @param ruleUid
     * @param config
     * @return Successful or not
     */
    public boolean deleteCustomConfig(Long ruleUid, LnkgCustomRuleDeviceItemExport config) {
        // Removes the config from the trigger list or the then list by equals; returns true for
        // any cached rule, even when nothing was removed.
        LnkgCustomRuleExport rule = peekCustomRule(ruleUid);
        if (null == rule) {
            return false;
        }

        boolean isTrigger = config.getConfigTrigger();
        if (isTrigger) {
            rule.if_condition.triggers.remove(config);
        } else {
            rule.then_condition.remove(config);
        }

        return true;
    }

    /**
     * Edit a custom rule equipment configuration
     * @param config
     * @return The ThenUid, which fails to return 0
     */
    public Long editCustomConfig(LnkgCustomRuleDeviceItemExport config) {
        // Returns 0 for a null config; otherwise the new time key under which a copy is cached.
        long ThenUid = 0;

        if (null != config) {
            // Generate ThenUid, and replace the old cache
            ThenUid = System.currentTimeMillis();
            checkCustomConfigSize();
            // The uid is written to the caller's object before cloning, so the clone carries it
            // and finishCustomConfig can match it later.
            config.configUid = ThenUid;
            // Caching a deep copy detaches later edits from the caller's object; if cloning fails,
            // the caller's object itself is cached.
            LnkgCustomRuleDeviceItemExport cloniedObj = config.deepCloneToNewObject();
            if (cloniedObj == null) {
                Log.Activity.e("Edit custom rule config and deep clone object failed.");
            } else {
                config = cloniedObj;
            }

            mCustomRuleConfigMap.put(ThenUid, config);
        }

        return ThenUid;
    }

    /**
     * Edit an existing custom rule
     * Note: This method is only for the equipment trigger type of relationship, other types of relationships are invalid!
     * @param ruleId
     * @return 0 failed
     */
    public Long editCustomRule(final int ruleId) {
        long ruleUid = 0;

        try {
            // Get the current community first
            LinkageCommunity curCmy = findCommunityById(activeCommunityId);
            if (null == curCmy) {
                return ruleUid;
            }

            LnkgCustomRule findRule = null;
            // Searches the inner active community by rule id.
            Iterator<LnkgRuleBase> itr = curCmy.rules.iterator();
            while (itr.hasNext()) {
                LnkgRuleBase rule = itr.next();
                if (rule.ruleId == ruleId) {
                    // A rule that is not an LnkgCustomRule throws here, before a uid is made, so
                    // the catch leaves the result at 0.
                    findRule = (LnkgCustomRule) rule;
                    break;
                }
            }

            // The cached export is built against the custom manifest and stored under a fresh time
            // key.
            if (null != findRule) {
                LnkgCustomRuleExport exportRule = new LnkgCustomRuleExport(findRule, getCustomManifest());
                ruleUid = System.currentTimeMillis();
                exportRule.ruleUid = ruleUid;
                checkCustomRuleSize();
                mCustomRuleMap.put(ruleUid,  exportRule);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ruleUid;
    }

    /**
     * Edit a custom linkage rules, such as  already deserialization data
     * Note: This method is only for device trigger type relationship, other type of relationship are invalid!
     * @param rule
     * @return 0 failed
     */
    public Long editCustomRule(LnkgCustomRuleExport rule) {
        // Returns 0 for a null rule; otherwise the time key of the cached copy.
        long ruleUid = 0;

        if (null != rule) {
            ruleUid = System.currentTimeMillis();
            checkCustomRuleSize();
            // The uid is set on the caller's object before cloning, so the clone carries it.
            rule.ruleUid = ruleUid;
            // If cloning fails, the caller's object itself is cached.
            LnkgCustomRuleExport cloniedObj = (LnkgCustomRuleExport) rule.deepCloneToNewObject();
            if (cloniedObj == null) {
                Log.Activity.e("Edit custom rule and deep clone object failed.");
            } else {
                rule = cloniedObj;
            }
            mCustomRuleMap.put(ruleUid, rule);
        }

        return ruleUid;
    }

    /**
     * 根据ID查找联动域
     */
    public LinkageCommunityExport findCommmunityById(int cmyId) {
        // Snapshot lookup under its lock; findCommunityById below searches the inner model
        // instead.
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                if (community.id == cmyId) {
                    return community;
                }
            }
            return null;
        }
    }

    /**
     * Null when there is no model or no match.
     */
    public LinkageCommunity findCommunityById(int id) {
        LinkageCommunity community = null;
        if (linkageInfo != null) {
            community = linkageInfo.findCommunityById(id);
        }
        return community;
    }

    /**
     * Device handle or ID searches for devices
     */
    public DevInfo findDevByHandle(int handle) {
        // Asks each export community's findDev in turn and returns the first hit.
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                DevInfo dev = community.findDev(handle);
                if (dev != null) {
                    return dev;
                }
            }
            return null;
        }
    }

    /**
     * Searches master devices only; slaves are found through findObjBySn.
     */
    public DevInfo findDevBySn(long sn) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                DevInfo dev = community.findMasterDev(sn);
                if (dev != null) {
                    return dev;
                }
            }
            return null;
        }
    }

    /**
     * Searches the inner model's device arrays for a master with this sn; DANGLING_COMMUNITY_ID
     * when none is found.
     */
    public int findDevCommunity(long sn) {
        if (linkageInfo != null && linkageInfo.communities != null
                && linkageInfo.communities.size() != 0) {
            for (LinkageCommunity community : linkageInfo.communities) {
                if (community.dev != null && community.dev.length > 0) {
                    for (DevInfo dev : community.dev) {
                        if (dev.sn == sn) {
                            return community.id;
                        }
                    }
                }
            }
        }
        return DANGLING_COMMUNITY_ID;
    }

    /**
     * Module lookup in the active inner community; null without one.
     */
    LnkgModule findInnerModule(int moduleId) {
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community == null) {
            return null;
        } else {
            return community.findModule(moduleId);
        }
    }

    /**
     * sn of device may be master sn or slave sn
     */
    public long findMaster(long slaveSn) {
        // Returns the sn itself when it belongs to a master. Otherwise it returns the master of
        // the first matching slave in STATUS_NORMAL, then the first master whose matching slave
        // has status 3, then 0.
        ArrayList<DevInfo> devs = getCurCommunityDevs();
        if (devs == null) {
            return 0;
        }

        ArrayList<Long> offLineSn = new ArrayList<Long>();

        for (DevInfo devInfo : devs) {
            if (devInfo.sn == slaveSn) {
                return slaveSn;
            } else if (devInfo.num_objs > 0 && devInfo.objs != null) {
                for (int i = 0; i < devInfo.num_objs; ++i) {
                    if (devInfo.objs[i] instanceof Slave) {
                        Slave slave = (Slave) (devInfo.objs[i]);
                        if (slave.sn == slaveSn) {
                            // a master with the slave online takes priority
                            if (slave.status == Slave.STATUS_NORMAL) {
                                return devInfo.sn;
                            } else if (slave.status == 3) {
                                offLineSn.add(devInfo.sn);
                            }
                        }
                    }
                }
            }
        }

        // For example, a slave seen under master A with status 3 and then under master B in normal
        // status gives B; with only A, it gives A.
        return (!offLineSn.isEmpty()) ? offLineSn.get(0) : 0;
    }

    /**
     * Null without an active export community or a matching master.
     */
    public DevInfo findMasterInCurCommunity(long sn) {
        ArrayList<DevInfo> devs = getCurCommunityDevs();
        if (devs == null) {
            return null;
        }

        for (DevInfo dev : devs) {
            if (dev != null && dev.sn == sn) {
                return dev;
            }
        }

        return null;
    }

    /**
     * Looks up a device or slave by handle in all communities
     *
     * @param handle
     * @return
     */
    public Obj findObjByHandle(int handle) {
        // Searches each export community in turn; the first object found wins.
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                Obj obj = community.FindObjByHandle(handle);
                if (obj != null) {
                    return obj;
                }
            }
            return null;
        }
    }

    /**
     * Same as findObjByHandle, but by sn.
     */
    public Obj findObjBySn(long sn) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                Obj obj = community.FindObjBySn(sn);
                if (obj != null) {
                    return obj;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first Slave with this sn among the active community's masters.
     */
    public Slave findSlaveInCurCommunity(long sn) {
        ArrayList<DevInfo> devs = getCurCommunityDevs();
        if (devs == null) {
            return null;
        }

        for (DevInfo dev : devs) {
            if (dev.num_objs > 0 && dev.objs != null) {
                for (int i = 0; i < dev.num_objs; ++i) {
                    if (dev.objs[i] != null && dev.objs[i] instanceof Slave) {
                        Slave slave = (Slave) (dev.objs[i]);
                        if (slave.sn == sn) {
                            return slave;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Complete the configuration of custom devices
     * @param ruleUid
     * @param ThenUid
     * @return Successful or not
     */
    public boolean finishCustomConfig(Long ruleUid, long ThenUid) {
        boolean ret = false;

        // Get the configuration information of this device
        LnkgCustomRuleDeviceItemExport config = removeCustomConfig(ThenUid);
        // The config is taken out of its cache before the rule is checked, so if the rule is
        // missing the config is dropped.
        LnkgCustomRuleExport rule = peekCustomRule(ruleUid);
        if (null != config && null != rule) {

            // To save the current configuration information to the main
            // Judging whether to save to the trigger or execution
            boolean isTrigger = config.getConfigTrigger();
            if (isTrigger) {
                if (rule.if_condition == null) {
                    rule.if_condition = new LnkgCustomIfConditionExport();
                }
                if (rule.if_condition.triggers == null) {
                    rule.if_condition.triggers = new ArrayList<>();
                }

                // Search for the current trigger
                boolean find = false;
                int index = -1;
                // Finds the position of a trigger with the same configUid; index ends at that
                // position when find is set.
                for (LnkgCustomRuleDeviceItemExport trigger : rule.if_condition.triggers) {
                    ++index;
                    if (trigger.configUid == ThenUid) {
                        find = true;
                        break;
                    }
                }

                // Find the replacement, or add a new
                if (find) {
                    rule.if_condition.triggers.set(index, config);
                } else {
                    rule.if_condition.triggers.add(config);
                }
            } else {
                if (rule.then_condition == null) {
                    rule.then_condition = new ArrayList<>();
                }

                boolean find = false;
                int index = -1;
                // Same search in the then list.
                for (LnkgCustomRuleDeviceItemExport then : rule.then_condition) {
                    ++index;
                    if (then.configUid == ThenUid) {
                        find = true;
                        break;
                    }
                }

                if (find) {
                    rule.then_condition.set(index, config);
                } else {
                    rule.then_condition.add(config);
                }
            }

            // True whenever both the config and the rule were found.
            ret = true;
        }

        return ret;
    }

    /**
     * Complete the editing of a custom linkage rule, such as a cache of an already custom-linked rule
     * @param ruleUid
     * @return null failed
     */
    public LnkgCustomRuleExport finishCustomRule(Long ruleUid) {
        // Takes the rule out of the cache; null for an unknown uid. Later peekCustomRule calls for
        // this uid return null.
        return mCustomRuleMap.remove(ruleUid);
    }

    public void finishDownTask() {
        // Lowers the count through asyncHandler; the last one to finish rebuilds the snapshot and
        // replays queued events.
        asyncHandler.sendEmptyMessage(WHAT_CUT);
    }

    /**
     * Builds an empty export rule from a module of the active community; null when the community
     * or module is missing or the export build throws.
     */
    public LnkgRuleExport generateEmptyRule(int moduleId) {
        LnkgRuleExport result = null;

        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community != null) {
            LnkgModule module = community.findModule(moduleId);
            if (module != null) {
                try {
                    LnkgModuleExport eModule = new LnkgModuleExport(module, getManifest());
                    result = new LnkgRuleExport(eModule);
                } catch (Exception e) {
                    Log.CLib.e("generate export rule from module " + moduleId + " failed\n"
                            + "errmsg: " + e.getMessage());
                }
            }

        }

        return result;
    }

    /**
     * Name, id and handle of each export community, in snapshot order.
     */
    public ArrayList<LnkgCommunityDigestExport> getCommunityDigests() {
        ArrayList<LnkgCommunityDigestExport> result = new ArrayList<LnkgCommunityDigestExport>();
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                LnkgCommunityDigestExport item = new LnkgCommunityDigestExport();
                item.name = community.name;
                item.id = community.id;
                item.handle = community.handle;
                result.add(item);
            }
            return result;
        }
    }

    /**
     * Number of communities in the snapshot.
     */
    public int getCommunityNum() {
        synchronized (exportCommunitys) {
            return exportCommunitys.size();
        }
    }

    /**
     * Devices of the current community
     *
     * @return
     */
    public ArrayList<DevInfo> getCurCommunityDevs() {
        // Null without an active export community.
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        if (community == null) {
            return null;
        } else {
            ArrayList<DevInfo> result = new ArrayList<DevInfo>();
            // A new list holds the same DevInfo objects, so callers can reorder the list but edits
            // to a device reach the snapshot.
            result.addAll(community.dev);
            return result;
        }
    }

    /**
     * Default labels first, then the community's own labels; null without an active export
     * community.
     */
    public ArrayList<LnkgLabelExport> getCurCommunityLabels() {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        if (community == null) {
            return null;
        } else {
            ArrayList<LnkgLabelExport> result = new ArrayList<LnkgLabelExport>();
            result.addAll(getDefLabels());
            result.addAll(community.labels);
            return result;
        }
    }

    /**
     * Like getCurCommunityLabels, but without the default labels.
     */
    public ArrayList<LnkgLabelExport> getCurCommunityLabelsNoDef() {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        if (community == null) {
            return null;
        } else {
            ArrayList<LnkgLabelExport> result = new ArrayList<LnkgLabelExport>();
            result.addAll(community.labels);
            return result;
        }
    }

    /**
     * Devices of the current inner community
     *
     * @return
     */
    public DevInfo[] getCurInnerCommunityDevs() {
        // Returns the community's own array rather than a copy; null without an active inner
        // community.
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community == null) {
            return null;
        } else {
            return community.dev;
        }
    }

    /**
     * Returns 2 when the active community has no export entry.
     */
    public int getCurrentCommunityHandle() {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        if (community == null) {
            return 2;
        } else {
            return community.handle;
        }
    }

    public int getCurrentCommunityId() {
        return activeCommunityId;
    }

    /**
     * Gets the list of custom equipment that can be used as an execution entity
     * @return
     */
    public List<LnkgCustomManifestDeviceExport> getCustomExecuteDevices() {
        // Execute devices are checked against all devices, online or not.
        List<LnkgCustomManifestDeviceExport> list = null;

        if (support_custom_linkage && linkageInfo != null && linkageInfo.customManifest != null) {
            list = linkageInfo.customManifest.findExecuteManifestDevice();
            checkAndDeleteUnExistDeviceType(list, false);
        }

        return list;
    }

    /**
     *Query the list of additional configurations available for the current custom device
     * @return
     */
    public List<LnkgCustomConfigItemExport> getCustomExtraThenConfigs() {
        // Null when custom linkage is off or no custom manifest exists yet.
        LnkgCustomManifest manifest = getCustomManifest();
        if (null == manifest) {
            return null;
        }

        return manifest.findAllThenExtraConfigs();
    }

    /**
     * Null when custom linkage is off or no model exists.
     */
    public LnkgCustomManifest getCustomManifest() {
        if (!support_custom_linkage) {
            return null;
        }

        LnkgCustomManifest manifest = null;
        if (linkageInfo != null) {
            return linkageInfo.customManifest;
        }

        return manifest;
    }

    /**
     * Gets a single copy of a rule in the current community
     * @param ruleId
     * @return
     */
    public LnkgCustomRuleExport getCustomRuleCopy(final int ruleId) {
        // Null when the active community or the rule is missing, or when the rule is not an
        // LnkgCustomRule and the cast throws.
        try {
            LinkageCommunity curCmy = findCommunityById(activeCommunityId);
            if (curCmy != null && !LnkgCustomUtils.isEmpty(curCmy.rules)) {
                LnkgRuleBase findRule = null;
                for (LnkgRuleBase iter : curCmy.rules) {
                    if (iter.ruleId == ruleId) {
                        findRule = iter;
                        break;
                    }
                }

                if (null != findRule) {
                    return new LnkgCustomRuleExport((LnkgCustomRule) findRule, getCustomManifest());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get the custom rules under the current community
     * @return
     */
    public ArrayList<LnkgCustomRuleExport> getCustomRules() {
        // Returns the live list of the active export community, or null when custom linkage is off
        // or there is no active community.
        ArrayList<LnkgCustomRuleExport> list = null;

        if (support_custom_linkage) {
            LinkageCommunityExport curCmy = findExportCommunityById(activeCommunityId);
            if (curCmy != null) {
                list = curCmy.rules_custom;
            }
        }

        return list;
    }

    /***
     * Get a list of custom devices that can be used as a trigger
     * @return
     */
    public List<LnkgCustomManifestDeviceExport> getCustomTriggerDevices() {
        // Trigger devices are checked against online, linkage-capable devices only.
        List<LnkgCustomManifestDeviceExport> list = null;

        if (support_custom_linkage && linkageInfo != null && linkageInfo.customManifest != null) {
            list = linkageInfo.customManifest.findTriggerManifestDevice();
            checkAndDeleteUnExistDeviceType(list, true);
        }

        return list;
    }

    /**
     * Rebuilds the shared default labels in place on each call and returns the same list object.
     */
    public ArrayList<LnkgLabelExport> getDefLabels() {
        String[] defNames = CLibApplication.getAppContext().getResources().getStringArray(
                R.array.lnkg_def_labels);
        // Pairs names with labels by position and empties each label's members before refilling
        // them below.
        for (int i = 0; i < defLabels.size() && i < defNames.length; ++i) {
            LnkgLabelExport label = defLabels.get(i);
            label.name = defNames[i];
            label.clearDev();
        }

        ArrayList<DevInfo> curDevs = getCurCommunityDevs();
        if (curDevs != null) {
            for (DevInfo dev : curDevs) {
                // master dev appear in a type label
                WuDev wdev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (wdev != null) {
                    int appli = wdev.getAppliType();
                    for (LnkgLabelExport label : defLabels) {
                        // A device goes into the first label whose appliance type matches.
                        if (label.isSameAppliType(appli)) {
                            label.addDev(dev.sn);
                            break;
                        }
                    }
                }

                // gw slave dev appear in a type label
                if (dev.objs != null) {
                    for (int i = 0; i < dev.objs.length; ++i) {
                        if (dev.objs[i] != null && dev.objs[i] instanceof Slave) {
                            Slave slave = (Slave) dev.objs[i];
                            // Skips the object that repeats the master's own sn, and slaves that
                            // are not gateway slaves.
                            if (slave.sn != dev.sn && slave.slaveBelongsGateway()) {
                                wdev = ShareData.getDevTypeCallback().getDevTypeClass(
                                        slave.dev_type, slave.ext_type);
                                if (wdev != null) {
                                    int appli = wdev.getAppliType();
                                    for (LnkgLabelExport label : defLabels) {
                                        if (label.isSameAppliType(appli)) {
                                            label.addDev(slave.sn);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return defLabels;
    }

    public int getDictMax() {
        return DICT_MAX;
    }

    /**
     * The live dictionary list of the export community; null when the id is unknown.
     */
    public ArrayList<LnkgDicExport> getDictOfCommunity(int curId) {
        LinkageCommunityExport community = findExportCommunityById(curId);
        return (community == null) ? null : community.dicts;
    }

    /**
     * The first snapshot entry, which is a default-home community when one exists; 0 when the
     * snapshot is empty.
     */
    public int getFirstCommunityId() {
        synchronized (exportCommunitys) {
            if (exportCommunitys.size() > 0) {
                return exportCommunitys.get(0).id;
            } else {
                return 0;
            }
        }
    }

    /**
     * Rules bound to a scene panel key in the active inner community; null without one.
     */
    public ArrayList<Integer> getHmScenePanelKeyRules(long masterSn, long slaveSn, int keyIndx) {
        LinkageCommunity cmy = findCommunityById(activeCommunityId);
        return cmy == null ? null : cmy.getRefRule(masterSn, slaveSn, keyIndx);
    }

    public int getLabelMax() {
        return LABLE_MAX;
    }

    /**
     * The current SDK language
     *
     * @return
     */
    public byte getLanguage() {
        // A negative CLib result falls back to LA_LANG_CN.
        int ret = CLib.ClLkGetLanguage();
        return (byte) (ret < 0 ? LA_LANG_CN : ret);
    }

    /**
     * Id of the last snapshot entry, or 0 when it is empty.
     */
    public int getLastCommunityId() {
        synchronized (exportCommunitys) {
            return (exportCommunitys.size() > 0) ? exportCommunitys.get(
                    exportCommunitys.size() - 1).id : 0;
        }
    }

    public String getLastUserName() {
        return Config.getInstance(CLibApplication.getAppContext()).getLinakgeUser();
    }

    /**
     * 0 when the active community has no log helper.
     */
    public int getLogLastIndex() {
        CommLocHisHelper<LnkgRuleLogItem> logHelper = ruleLogs.get(activeCommunityId);
        return logHelper == null ? 0 : logHelper.getLastIndex();
    }

    /**
     * Null when no model exists.
     */
    public LnkgManifest getManifest() {
        LnkgManifest manifest = null;
        if (linkageInfo != null) {
            manifest = linkageInfo.manifest;
        }
        return manifest;
    }

    /**
     * Cached manifest for this id, read under the manifests lock.
     */
    LnkgManifest getManifest(String manifestId) {
        synchronized (manifests) {
            return manifests.get(manifestId);
        }
    }

    /**
     * Returns the first non-zero master handle reported by an export community; 0 means none was
     * found.
     */
    public int getMasterHandle(int handle) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                int masterHandle = community.getMasterHandle(handle);
                if (masterHandle != 0) {
                    return masterHandle;
                }
            }
            return 0;
        }
    }

    /**
     * The member info of the current user in the given community
     *
     * @param cmyId
     * @return
     */
    public LinkageCommunityMemberExport getMemberInfoOfMe(int cmyId) {
        // Tries each of the user's ids in order and returns the first one that is a member; null
        // when none is or the community is unknown.
        LinkageCommunityExport community = findExportCommunityById(cmyId);
        LinkageCommunityMemberExport member = null;
        if (community == null) {
            return member;
        }
        if (linkageInfo != null && linkageInfo.myUserId != null) {
            for (int id : linkageInfo.myUserId) {
                member = community.getMember(id);
                if (member != null) {
                    break;
                }
            }
        }
        return member;
    }

    /**
     * Live module list of the active export community; null without one.
     */
    public ArrayList<LnkgModuleExport> getModuels() {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        return community == null ? null : community.modules;
    }

    /**
     * Cached module for this key, read under the modules lock.
     */
    LnkgModule getModule(String moduleKey) {
        synchronized (modules) {
            return modules.get(moduleKey);
        }
    }

    /**
     * Export copy of a module of the active community; null when it is missing or the build
     * throws.
     */
    public LnkgModuleExport getModule(int moduleId) {
        LnkgModuleExport result = null;

        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community != null) {
            LnkgModule module = community.findModule(moduleId);
            if (module != null) {
                try {
                    result = new LnkgModuleExport(module, getManifest());
                } catch (Exception e) {
                    Log.CLib.e("generate export rule from module " + moduleId + " failed\n"
                            + "errmsg: " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Query the current notify from CLib
     *
     * @return
     */
    public LinkageNotify getNotify() {
        // Reads the current notification straight from CLib.
        return CLib.ClLkGetNotify();
    }

    /**
     * Wraps the community's rule export in an LnkgRuleExport; null when the community or rule is
     * missing.
     */
    public LnkgRuleExport getRuleCopy(int ruleId) {
        LnkgRuleExport result = null;

        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community != null) {
            LnkgRule copy = community.generateRuleExport(ruleId);
            if (copy != null) {
                result = new LnkgRuleExport(copy);
            }
        }

        return result;
    }

    /**
     * The log list of the active community's helper, or null without a helper.
     */
    public List<LnkgRuleLogItem> getRuleLog() {
        CommLocHisHelper<LnkgRuleLogItem> logHelper = ruleLogs.get(activeCommunityId);
        return logHelper == null ? null : logHelper.getHistories();
    }

    CommLocHisHelper<LnkgRuleLogItem> getRuleLogHelper(int cmyId) {
        return ruleLogs.get(cmyId);
    }

    /**
     * Live rule list of the active export community; null without one.
     */
    public ArrayList<LnkgRuleExport> getRules() {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        return community == null ? null : community.rules;
    }

    /**
     * Share code of the export community; null for an unknown handle.
     */
    public String getShareCode(int handle) {
        LinkageCommunityExport community = findExportCommunityByHandle(handle);
        return community == null ? null : community.shareCode;
    }

    /**
     * Gets a copy of the device sns of the shortcut at idx in the current community
     *
     * @param idx index of the shortcut
     * @return
     */
    public ArrayList<Long> getShortcutDevSnOfCurCommunity(int idx) {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        ArrayList<Long> result = null;
        // Returns a copy of the shortcut's sns, or null when the community, shortcut or list is
        // missing or idx is past the end.
        if (community != null && community.shortcuts != null && community.shortcuts.size() > idx) {
            LnkgShortcutExport shortcut = community.shortcuts.get(idx);
            if (shortcut != null && shortcut.ruleSns != null) {
                result = new ArrayList<Long>();
                result.addAll(shortcut.ruleSns);
            }
        }
        return result;
    }

    /**
     * Unread count is the last index minus the last read index, capped at RULE_LOG_MAX; for
     * example, 350 and 100 give 250, which is reported as 200.
     */
    public int getUnreadRuleLogCount() {
        CommLocHisHelper<LnkgRuleLogItem> helper = ruleLogs.get(activeCommunityId);
        if (helper == null) {
            return 0;
        } else {
            int num = helper.getLastIndex() - helper.getLastReadIndex();
            return (num > RULE_LOG_MAX) ? RULE_LOG_MAX : num;
        }
    }

    /**
     * The lan user id, or -1 if there is none
     *
     * @return
     */
    public int getUserId() {
        // Maps the 0 fallback of findLanUserSetUid to -1.
        int laUid = findLanUserSetUid();
        return laUid == 0 ? -1 : laUid;
    }

    public String getUserName() {
        return linkageInfo == null ? null : linkageInfo.userName;
    }

    /**
     * An empty or null id list deletes the existing key rule, or returns 0 when there is none.
     * Otherwise the key rule is created or updated, sent as JSON, and stored locally once CLib
     * accepts it.
     */
    public int hmScenePanelKeyBind(long masterSn, long slaveSn, int keyIndx, int[] ruleIds) {
        LinkageCommunity cmy = findCommunityById(activeCommunityId);
        if (cmy == null) {
            return 2;
        }

        int ret;
        LnkgRuleExec rule = cmy.findScenePanelRule(masterSn, slaveSn, keyIndx);
        if (ruleIds == null || ruleIds.length == 0) {
            if (rule == null) {
                ret = 0;
            } else {
                ret = CLib.ClLkCommunityRuleDel(cmy.handle, cmy.id, rule.ruleId);
                if (ret == 0) {
                    cmy.removeLocalRule(rule.ruleId);
                }
            }
        } else {
            if (rule == null) {
                // A new rule is built only when the key has none yet; an existing rule keeps its
                // ruleId and just gets the new ids.
                rule = LnkgRuleExec.newHmRuleExec(masterSn, slaveSn, keyIndx, ruleIds);
            } else {
                rule.setScenePanelRules(ruleIds);
            }

            // Serialized with fastjson; the same string is sent to CLib and stored locally on
            // success.
            String jsonStr = JSON.toJSONString(rule);
            System.out.println("--hhhh-ruleJson: "+jsonStr+",ruleIds len:"+ruleIds.length);
            ret = CLib.ClLkCommunityRuleAdd(cmy.handle, cmy.id, rule.ruleId, jsonStr, true);
            if (ret == 0) {
                cmy.setLocalRule(jsonStr);
            }
        }

        return ret;
    }

    public boolean isAppVersionLow() {
        return appVersionLow;
    }

    /**
     * Always true.
     */
    public boolean isCareEvent(int event) {
        return true;
    }

    /**
     * Returns whether the active community is online
     *
     * @return
     */
    public boolean isCommunityOnline() {
        // False when there is no active inner community.
        LinkageCommunity community = findCommunityById(activeCommunityId);
        return community != null ? community.online : false;
    }

    /**
     * Always true when custom linkage is off; otherwise a custom manifest has to exist and be
     * supported.
     */
    boolean isCustomManifestReady() {
        return !support_custom_linkage
                || (linkageInfo != null && linkageInfo.customManifest != null && linkageInfo
                .isCustomManifestSupported());
    }

    /**
     * A WHAT_ADD message still waiting in the handler counts as pending even when the count is
     * already zero.
     */
    public boolean isDownTaskFinish() {
        return downTaskCount == 0 && !asyncHandler.hasMessages(WHAT_ADD);
    }

    /**
     * True when any label of the active export community lists this sn.
     */
    public boolean isHaveLabel(long sn) {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        if (community == null || community.labels == null || community.labels.size() == 0) {
            return false;
        }

        Iterator<LnkgLabelExport> itLabel = community.labels.iterator();
        while (itLabel.hasNext()) {
            LnkgLabelExport label = itLabel.next();
            if (label.devMembers.contains(Long.valueOf(sn))) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @return whether the newest local log matches the remote last index
     */
    public boolean isLatestRuleLogDownloaded() {
        // True without a helper or when the remote last index is 0. Otherwise the newest local
        // entry, at index 0, has to carry the remote index; for example, remote 120 with local
        // head 118 gives false.
        boolean result = true;
        CommLocHisHelper<LnkgRuleLogItem> logHelper = getRuleLogHelper(activeCommunityId);
        if (logHelper != null) {
            int remoteLogIndex = logHelper.getLastIndex();
            if (remoteLogIndex != 0) {
                List<LnkgRuleLogItem> localLogs = logHelper.getHistories();
                if (localLogs.size() == 0) {
                    result = false;
                } else {
                    LnkgRuleLogItem localLastLog = localLogs.get(0);
                    result = localLastLog.index == remoteLogIndex;
                }
            }
        }
        return result;
    }

    /**
     * Whether the linkage data is ready for use
     *
     * @return
     */
    public byte isLinkageReady() {
        // A forced update tip returns READY_OK at once. Otherwise the checks run in order:
        // downloads pending, standard manifest missing, then, with custom linkage, custom manifest
        // missing or still busy on the network.
        byte result = READY_OK;
        if(linkageInfo != null && linkageInfo.force_tip_update) {
            return result;
        }

        if (!isDownTaskFinish()) {
            result = READY_DOWNLOADING;
        } else if (getManifest() == null) {
            result = READY_MAINFEST_ERR;
        } else {
            if (support_custom_linkage) {
                LnkgCustomManifest customManifest = getCustomManifest();
                if (customManifest == null) {
                    result = READY_MAINFEST_CUSLINK_ERR;
                } else if (customManifest.isHandleNetwork()) {
                    result = READY_DOWNLOADING_CUSLINK;
                }
            }
        }

        return result;
    }

    /**
     * @return whether the local rule logs are complete
     */
    public boolean isLogComplete() {
        // Complete means the newest local index equals the remote one, the local indices have no
        // gaps, and the list is full at RULE_LOG_MAX or reaches down to index 1. For example,
        // remote 120 with local 120 down to 1 is complete, and remote 500 with local 500 down to
        // 301 is complete at 200 entries.
        boolean result = false;
        CommLocHisHelper<LnkgRuleLogItem> logHelper = getRuleLogHelper(activeCommunityId);
        if (logHelper == null) {
            result = true;
        } else {
            int curCmyLogLastIndex = logHelper.getLastIndex();
            List<LnkgRuleLogItem> localLogs = logHelper.getHistories();
            int localIndexHead = (localLogs.size() > 0) ? localLogs.get(0).index : 0;
            int localIndexTail = (localLogs.size() > 0) ? localLogs.get(localLogs.size() - 1).index
                    : 0;
            result = localIndexHead == curCmyLogLastIndex
                    && localIndexHead - localIndexTail + 1 == localLogs.size()
                    && (localLogs.size() == RULE_LOG_MAX || localLogs.size() == curCmyLogLastIndex);
        }
        return result;
    }

    /**
     * Needs a model, a manifest, and the model's support flag.
     */
    boolean isManifestReady() {
        return linkageInfo != null && linkageInfo.manifest != null
                && linkageInfo.isManifestSupported();
    }

    /**
     * Whether the module list of the active community can be modified
     *
     * @return
     */
    public boolean isModuleEditable() {
        // Needs an online active community that has received its module list at least once.
        LinkageCommunity community = findCommunityById(activeCommunityId);
        return community != null && community.online && community.lastModuleTime > 0;
    }

    /**
     * Always false when custom linkage is off.
     */
    boolean isNeedCustomReloadInfo() {
        return support_custom_linkage ? customReloadInfo : false;
    }

    boolean isNeedReloadInfo() {
        return reloadInfo;
    }

    /**
     * Whether the linkage data is missing, forced to update or unsupported
     *
     * @return
     */
    public boolean isOutOfDate() {
        // Since && binds tighter than ||, the custom manifest check counts only when custom
        // linkage is supported.
        return linkageInfo == null
                || linkageInfo.force_tip_update
                || !linkageInfo.isManifestSupported()
                || support_custom_linkage
                    && !linkageInfo.isCustomManifestSupported();
    }

    /**
     * Whether the rule list of the active community can be modified
     *
     * @return
     */
    public boolean isRuleEditable() {
        // Needs an online active community that has received its rule list at least once.
        LinkageCommunity community = findCommunityById(activeCommunityId);
        return community != null && community.online && community.lastRuleTime > 0;
    }

    public boolean isSameUserPassword(String name) {
        return CLib.ClLkIsSameUserPwd(getUserName(), name);
    }

    /**
     * True only when the name matches the model's user, communities exist and the user is a member
     * of the active community; each failure is logged separately.
     */
    public boolean isUserInfoReady(String userName) {
        boolean result = false;
        if (userName != null && linkageInfo != null && linkageInfo.userName != null
                && linkageInfo.userName.equals(userName)) {
            if (linkageInfo.communities != null && linkageInfo.communities.size() != 0) {
                LinkageCommunityMemberExport member = getMemberInfoOfMe(activeCommunityId);
                if (member != null) {
                    result = true;
                } else {
                    Log.CLibService.d("xxxddd linkage member of me");
                }
            } else {
                Log.CLibService.d("xxxddd linkage community size");
            }
        } else {
            Log.CLibService.d("xxxddd linkage username");
        }
        return result;
    }

    public boolean isUserKicked() {
        return isUserKicked;
    }

    public boolean isUserLoginFailed() {
        return userLoginFailed;
    }

    public boolean isUserPwdErr() {
        return userPwdErr;
    }

    /**
     * LANG_ES maps to LA_LANG_ES; every other language maps to LA_LANG_EN.
     */
    public byte langMap(LanguageManager.LanguageId id) {
        byte ret;

        switch (id) {
        case LANG_ES:
            ret = LA_LANG_ES;
            break;

        default:
            ret = LA_LANG_EN;
            break;
        }

        return ret;
    }

    /**
     * Compares the LAN probe list with each export community and returns the first whose ratio is
     * above 0.5; DANGLING_COMMUNITY_ID when there are no probes or no match.
     */
    public int likelyCommunityId() {
        LanDevInfo[] probes = CLib.ClGetProbeList();
        if (probes != null && probes.length != 0) {
            synchronized (exportCommunitys) {
                for (LinkageCommunityExport community : exportCommunitys) {
                    if (community.devInLanRatio(probes) > LIKELY_COMMUNITY_RATIO) {
                        return community.id;
                    }
                }
            }
        }

        return DANGLING_COMMUNITY_ID;
    }

    /**
     * Create a custom rule equipment configuration
     * @param isFromManifest
     * @param isTrigger
     * @return
     */
    public Long newCustomConfig(boolean isFromManifest, boolean isTrigger) {
        long ThenUid = 0;
        // The first instance is replaced in both branches below.
        LnkgCustomRuleDeviceItemExport config = new LnkgCustomRuleDeviceItemExport(false);
        if (isFromManifest) {
            LnkgCustomManifest manifest = getCustomManifest();
            // The manifest-based constructor ignores isTrigger.
            config = new LnkgCustomRuleDeviceItemExport(0, manifest);
        } else {
            config = new LnkgCustomRuleDeviceItemExport(isTrigger);
        }

        // Generate ThenUid, and replace the old cache
        ThenUid = System.currentTimeMillis();
        checkCustomConfigSize();
        mCustomRuleConfigMap.put(ThenUid, config);
        return ThenUid;
    }

    /**
     * To create a instance of a custom script
     * Note: This method creates only the beginning of the custom rules of the virtual object!
     * @return 0 failed
     */
    public Long newCustomRule() {
        // Stores an empty custom rule under a fresh time key; the other custom methods reach it
        // through that key.
        long ruleUid = 0;
        LnkgCustomRuleExport rule = new LnkgCustomRuleExport();
        ruleUid = System.currentTimeMillis();
        checkCustomRuleSize();
        mCustomRuleMap.put(ruleUid,  rule);
        return ruleUid;
    }

    /**
     * Check the cached custom device configurations
     * @param ThenUid The ThenUid that the current configuration needs to cache
     */
    public LnkgCustomRuleDeviceItemExport peekCustomConfig(long ThenUid) {
        // Reads the cache without removing the entry; null for an unknown key.
        return mCustomRuleConfigMap.get(ThenUid);
    }

    /**
     * Check the cached custom rule
     * @param ruleUid The ruleUid that the current rule needs to cache
     */
    public LnkgCustomRuleExport peekCustomRule(Long ruleUid) {
        // Reads the cache without removing the entry; null for an unknown key.
        return mCustomRuleMap.get(ruleUid);
    }

    /**
     * Debug dump of the inner model followed by the module counts of the snapshot.
     */
    public void print() {
        Log.CLibService.d("xxxddd print communitys");
        if (linkageInfo != null && linkageInfo.communities != null) {
            Log.CLibService.d("xxxddd communitys num = " + linkageInfo.communities.size());
            for (LinkageCommunity community : linkageInfo.communities) {
                if (community.modules != null) {
                    Log.CLibService.d("xxxddd community  mode size = " + community.modules.size());
                }

                if (community.members != null) {
                    for (LinkageCommunityMember member : community.members) {
                        Log.CLibService.d("xxxddd community member");
                        if (member.desc != null) {
                            Log.CLibService.d("xxxddd community member desc = " + member.desc);
                        }
                    }
                }

                if (community.dev != null) {
                    for (DevInfo dev : community.dev) {
                        Log.CLibService.d("xxxddd community dev = " + dev.sn);
                    }
                }
            }
        }

        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                if (community.modules != null) {
                    Log.CLibService.d("xxxddd community export mode size = "
                            + community.modules.size());
                }
            }
        }
    }

    /**
     * Stores the manifest under the manifests lock.
     */
    void putManifest(String manifestId, LnkgManifest manifest) {
        synchronized (manifests) {
            manifests.put(manifestId, manifest);
        }
    }

    /**
     * Stores the module under the modules lock.
     */
    void putModule(String moduleKey, LnkgModule module) {
        synchronized (modules) {
            modules.put(moduleKey, module);
        }
    }

    /**
     * Replaces any helper already stored for this community.
     */
    void putRuleLogHelper(int curId, CommLocHisHelper<LnkgRuleLogItem> helper) {
        ruleLogs.put(curId, helper);
    }

    /**
     * Asks CLib for the dictionary entry of this key.
     */
    public int queryDictOfCommunity(int curId, byte[] key) {
        return CLib.ClLaDictQuery(curId, key);
    }

    /**
     * Query the next part of the rule log of the active community, at most RULE_LOG_QUERY_COUNT items
     * @return
     */
    public int queryRuleLog() {
        int ret;

        // Returns -2 without a helper, 1 when the logs are already complete, -1 when the remote
        // index is below the newest local one, and otherwise the CLib result of one query for at
        // most 50 entries.
        CommLocHisHelper<LnkgRuleLogItem> logHelper = getRuleLogHelper(activeCommunityId);
        if (logHelper == null) {
            ret = -2;
        } else {
            if (isLogComplete()) {
                // 日志已完整，不需要再次查询
                ret = 1;
            } else {
                int curCmyLogLastIndex = logHelper.getLastIndex();
                List<LnkgRuleLogItem> localLogs = logHelper.getHistories();
                int leftIndex = (localLogs.size() > 0) ? localLogs.get(0).index : 0;
                // The remote last index should never be older than the newest local entry.
                if (curCmyLogLastIndex < leftIndex) {
                    Log.CLibService.e("index error: lastIndex = " + curCmyLogLastIndex
                            + " curindex = " + leftIndex);
                    ret = -1;
                } else {
                    int remain = curCmyLogLastIndex - leftIndex;
                    // Local logs already hold the newest entry, so the query fills the first gap
                    // below it, or older entries when there is no gap.
                    if (curCmyLogLastIndex == leftIndex) {
                        // walk the contiguous head of the local logs to find the first gap
                        leftIndex++;
                        // For example, local 100, 99, 98, 90: leftIndex goes 101, 100, 99, 98,
                        // then stops at 90 with remain 8, so CLib is asked for start 98 and count
                        // 8.
                        for (int i = 0; i < localLogs.size(); i++) {
                            int index = localLogs.get(i).index;
                            if (leftIndex - index == 1) {
                                leftIndex = index;
                            } else {
                                remain = leftIndex - index;
                                break;
                            }
                        }

                        // No gap: start below the oldest entry. For example, remote 100 with local
                        // 100 down to 61 gives start 60 and remain 60, capped to 50.
                        if (remain == 0) {
                            leftIndex = curCmyLogLastIndex - localLogs.size();
                            if (curCmyLogLastIndex < RULE_LOG_MAX) {
                                remain = leftIndex;
                            } else {
                                remain = RULE_LOG_MAX - localLogs.size();
                            }
                        }
                    } else {
                        // Newer remote entries exist, so the query starts at the remote index with
                        // remain = remote minus newest local; for example, 130 and 100 give start
                        // 130 and count 30.
                        leftIndex = curCmyLogLastIndex;
                    }
                    remain = (remain > RULE_LOG_QUERY_COUNT) ? RULE_LOG_QUERY_COUNT : remain;

                    ret = CLib.ClLkCommunityRuleLogQuery(activeCommunityId, leftIndex, remain);
                }
            }
        }

        return ret;
    }

    /**
     * 查询日志摘要信息
     *
     * @return
     */
    public int queryRuleLogDigest() {
        // Start index 0 with count RULE_LOG_QUERY_DIGEST; the answer comes back through the rule
        // log events.
        return CLib.ClLkCommunityRuleLogQuery(activeCommunityId, 0, RULE_LOG_QUERY_DIGEST);
    }

    void reloadInfo() {
        // Pumps event 2101 into CLib with zero handle and error.
        CLib.pumpEvent(2101, 0, 0);
    }

    /**
     * Remove a cache of custom device instances
     * @param ThenUid
     * @return
     */
    public LnkgCustomRuleDeviceItemExport removeCustomConfig(long ThenUid) {
        // Removes and returns the cached config; null for an unknown key.
        return mCustomRuleConfigMap.remove(ThenUid);
    }

    public void saveRuleLog() {
        CommLocHisHelper<LnkgRuleLogItem> logHelper = ruleLogs.get(activeCommunityId);
        if (logHelper != null) {
            // Saves the active community's helper, when it has one, with version 0.
            logHelper.saveVersion(0);
        }
    }

    public void sendWidgetUpdateNotes() {
        Intent intent = new Intent();
        intent.setAction("android.fastrules.widgets.need.UPDATE");
        // Setting the package limits the broadcast to receivers in this app.
        intent.setPackage(CLibApplication.getAppContext().getPackageName());
        CLibApplication.getAppContext().sendBroadcast(intent);
    }
    /**
     * Sets the active community
     *
     * @param cmyId
     * @return 0 success; other, failed
     */
    public int setCurrentCommunity(int cmyId) {
        // Returns 2 for an id missing from the snapshot; otherwise the CLib result.
        int result;

        LinkageCommunityExport community = findExportCommunityById(cmyId);
        if (community == null) {
            System.out.println("------CurrentCommunity------return  community == null");
            return 2;
        }
        result = CLib.ClLkCommunitySetActive(cmyId);
        if (result == 0) {

            // Runs before activeCommunityId changes, so UserManager's device list is written into
            // the community being left.
            updateUsermanagerDev();

            activeCommunityId = cmyId;

            Config.getInstance().setAppUserId(findLanUserSetUid());
            Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(
                    activeCommunityId);

            UserManager.sharedUserManager().updateLinkageDev();

            // Only an online community gets a log helper and a digest query; the helper is created
            // once and kept in ruleLogs.
            LinkageCommunity cmy = findCommunityById(cmyId);
            if (cmy != null && cmy.online) {
                if (getRuleLogHelper(activeCommunityId) == null) {
                    CommLocHisHelper<LnkgRuleLogItem> logHelper = new CommLocHisHelper<LnkgRuleLogItem>(
                            CLibApplication.getAppContext(), activeCommunityId,
                            LnkgRuleLogItem.class);
                    logHelper.setSaveLeftItem(true);
                    putRuleLogHelper(activeCommunityId, logHelper);
                }
                queryRuleLogDigest();
            }
        }
        return result;
    }

    /**
     * Sets the custom reload flag, only when custom linkage is supported
     *
     * @param flag
     */
    void setCustomReloadInfo(boolean flag) {
        // Ignored when custom linkage is off, which keeps isNeedCustomReloadInfo false.
        if (support_custom_linkage) {
            customReloadInfo = flag;
        }
    }

    /**
     * Stores the value under the key in the given community.
     */
    public int setDictOfCommunity(int curId, byte[] key, byte[] value) {
        return CLib.ClLaDictSet(curId, key, value);
    }

    /**
     * An empty member list is sent to CLib as null rather than as an empty array.
     */
    public int setLabelOfCurCommunity(LnkgLabelExport label) {
        long[] members = null;
        if (label.devMembers.size() > 0) {
            members = new long[label.devMembers.size()];
            for (int i = 0; i < label.devMembers.size(); ++i) {
                members[i] = label.devMembers.get(i);
            }
        }
        return CLib.ClLaLabelSet(activeCommunityId, label.id, label.name, members);
    }

    public int setLanguage(LanguageManager.LanguageId id) {
        int res = 0;

        byte value = langMap(id);
        // Does nothing and returns 0 when CLib already uses this language.
        if (value == getLanguage()) {
            return res;
        }

        res = CLib.ClLkSetLanguage(value);
        if (res != 0) {
            Log.CLibService.e("set lang " + id.toString() + " failed");
        } else {
            // The manifests are cleared and queried again, and each community queries its modules,
            // so text is reloaded in the new language.
            clearManifest();
            Log.CLibService.d("xxxddd event query manifest");
            if (support_custom_linkage) {
                Log.CLibService.d("xxxddd event query custom manifest");
                clearCustomManifest();
                CLib.ClLkCustomManifestQuery();
            }
            CLib.ClLkManifestQuery();
            if (linkageInfo != null && linkageInfo.communities != null) {
                for (LinkageCommunity community : linkageInfo.communities) {
                    community.queryModule();
                }
            }
        }

        return res;
    }

    /**
     * Persists the user name to Config only.
     */
    public void setLastUserName(String username) {
        Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(username);
    }

    /**
     * Stores the flag read by isNeedReloadInfo.
     */
    void setReloadInfo(boolean flag) {
        reloadInfo = flag;
    }

    /**
     * Marks every log up to the current last index as read, bringing the unread count to 0.
     */
    public void setRuleLogRead() {
        CommLocHisHelper<LnkgRuleLogItem> helper = ruleLogs.get(activeCommunityId);
        if (helper != null) {
            helper.setLastReadIndex(helper.getLastIndex());
        }
    }

    /**
     * Sets a shortcut event of the current community
     *
     * @param idx
     * @param ruleName
     * @param rid
     * @param reserv
     * @return
     */
    public int setShortcutOfCurCommunity(int idx, String ruleName, int rid, String reserv) {
        // idx is narrowed to a byte, so only its low eight bits reach CLib; for example, 300
        // arrives as 44.
        return CLib.ClLaShortcutSet(activeCommunityId, (byte) idx, true, ruleName, rid, reserv);
    }

    /**
     * Activates the first export community that owns the sn; 2 when none does. setCurrentCommunity
     * takes the same list lock again, which Java monitors allow on the same thread.
     */
    public int switchToDevCommunity(long sn) {
        synchronized (exportCommunitys) {
            int ret = 2;
            for (LinkageCommunityExport comunity : exportCommunitys) {
                if (comunity.isMyDev(sn)) {
                    ret = setCurrentCommunity(comunity.id);
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Creates a linkage user
     *
     * @param name
     * @param pwd
     * @return
     */
    public int userCreate(String name, String pwd) {
        // Thin wrapper: passes the name and password straight to ClLkUserCreate and returns its
        // result.
        return CLib.ClLkUserCreate(name, pwd);
    }

    /**
     * Thin wrapper around ClLkUserDel.
     */
    public int userDel(String name) {
        return CLib.ClLkUserDel(name);
    }

    /**
     * Thin wrapper around ClLkUserLogin; the outcome arrives later as login events.
     */
    public int userLogin(String name, String pwd) {
        return CLib.ClLkUserLogin(name, pwd);
    }

    /**
     * Thin wrapper around ClLkUserLogout.
     */
    public int userLogout(String name) {
        return CLib.ClLkUserLogout(name);
    }

    /**
     * Thin wrapper around ClLkUserModify.
     */
    public int userModify(String name, String pwd) {
        return CLib.ClLkUserModify(name, pwd);
    }

    /**
     * Thin wrapper around ClLkUserSwitch.
     */
    public int userSwitch(String name) {
        return CLib.ClLkUserSwitch(name);
    }

    /**
     * Changes downTaskCount on its Looper's thread; the WHAT_CUT case holds the replay logic.
     */
    class AsyncDownloadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_CUT:
                // Rebuilds and replays only when this message brings the count to zero with no
                // WHAT_ADD still waiting.
                --downTaskCount;
                Log.CLib.d("xxxddd cut count = " + downTaskCount);
                if (isDownTaskFinish()) {
                    innertoExport();
                    popEvent();
                }
                break;

            case WHAT_ADD:
                ++downTaskCount;
                break;

            // Resets the count without rebuilding the snapshot or replaying the queue.
            case WHAT_CLEAR:
                downTaskCount = 0;
                break;
            }
        }

    }

    /**
     * One queued native event; two messages are the same event only when event, handle and error
     * all match.
     */
    class ClibEventMsg {
        int event;
        int handle;
        int error;

        ClibEventMsg(int event, int handle, int error) {
            this.event = event;
            this.handle = handle;
            this.error = error;
        }

        public boolean isSame(int event, int handle, int error) {
            return this.event == event && this.handle == handle && this.error == error;
        }
    }

}
