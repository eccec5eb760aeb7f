/*
 * Parses and serves the custom linkage manifest. Validated JSON supplies global, then-extra,
 * device-common and per-device configuration items, device categories and a compatibility key
 * list. checkJson runs on the raw JSON: it records compatibility keys in a static set shared by
 * all instances, rejects unknown top-level keys and prunes invalid array entries in place. Lookup
 * methods search the lists by name or logo id, and the Export variants wrap results into export
 * objects bound to this manifest. downloadImage fetches the icon zip through LinkageCache, and
 * unzipping records the icon version and unzip state in Config.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.detect.ZipHelper;
import com.galmevo.linkage.datas.LinkageCache;
import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgManifest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomManifest extends LnkgManifest implements LinkageCache.CacheRegister {

    enum JsonKey {
        /** 文件版本 */
        FILE_VERSION,
        /** 支持Android App的最小版本 */
        MIN_ANDROID_VERSION,
        /** 支持iphone App的最小版本 */
        MIN_IPHONE_VERSION,
        /** 自定义Icon的url */
        ICON_URL,
        /** 自定义Icon版本 */
        ICON_VERSION,
        /** 兼容的Key列表 */
        COMPATIBILITY_KEYS,
        /** 通用配置项-联动条件 */
        GLOBAL_CONFIG,
        /** 场景追加配置项-执行轮廓 */
        THEN_EXTRA_ACTIONS,
        /** 设备独立配置项-联动条件 */
        DEV_COMM_CONFIG,
        /** 设备分类 */
        DEV_CATEGORY,
        /** 设备控制列表 */
        DEV_CTRL_LIST
    }
    /** json key */
    private static ArrayList<String> jsonkeys = initKeys();

    /** 兼容的json key */
    private static Set<String> sCompatibilityKeys = new HashSet<>();

    public String icon_url;
    /**
     * Compared with the version stored in Config to decide whether existing icons are stale. It is
     * written to Config when unzipping starts.
     */
    public Integer icon_version;
    // 兼容的json key
    public ArrayList<String> compatibility_keys;
    /** 通用配置项-联动条件 */
    public ArrayList<LnkgCustomConfigItem> global_config;
    /** 场景追加配置项-执行轮廓 */
    public ArrayList<LnkgCustomConfigItem> then_extra_actions;
    /** 设备独立配置项-联动条件 */
    public ArrayList<LnkgCustomConfigItem> dev_comm_config;
    /** 设备分类 */
    public ArrayList<LnkgCustomCategory> dev_category;
    /** 设备控制列表 */
    public ArrayList<LnkgCustomManifestDevice> dev_ctrl_list;

    /**
     * 验证json的合法性
     *
     * @param json json串
     * @return 返回true表示json合法，否则不合法
     */
    public static boolean checkJson(JSONObject json) {
        // json must be non-null because it is dereferenced here, before containUnknownKey's null
        // check. Compatibility keys are loaded before the unknown-key test so a manifest can
        // declare its own extra top-level keys. They go into a static set that nothing in this
        // class clears, so keys from one manifest stay accepted for later checks.
        JSONArray jsonArray = json.getJSONArray(getKeyString(JsonKey.COMPATIBILITY_KEYS));
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                sCompatibilityKeys.add(jsonArray.getString(i));
            }
        }
        // Any top-level key outside the enum names and the compatibility set rejects the whole
        // manifest. Invalid entries inside the arrays are only dropped.
        if (containUnknownKey(json)) {
            return false;
        }
        // Mutates json in place, so the entries removed here are gone from the caller's object.
        discardUnkownMember(json);
        return true;
    }

    /**
     * 验证json的合法性
     *
     * @param json json串
     * @return 返回true表示不支持的key存在，否则不存在
     */
    private static boolean containUnknownKey(JSONObject json) {
        if (json == null) {
            return false;
        }

        Set<String> keys = json.keySet();
        if (keys != null) {
            for (String key : keys) {
                // No manifest instance is involved here; acceptance comes only from the static
                // enum list and the compatibility set.
                if (isUnknownKey(key)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 丢弃不认识的jsonObject结构体(不合法的配置)
     */
    private static void discardUnkownMember(JSONObject config) {
        if (config == null) {
            return;

        }

        // Each array is scanned by index, and after a removal i is decremented so the element that
        // shifted into slot i is checked next. Example: with entries a, b, c and b invalid, b is
        // removed at i = 1, i drops to 0, and the loop increments to 1 and checks c.
        JSONArray jsonArray = config.getJSONArray(getKeyString(JsonKey.GLOBAL_CONFIG));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (LnkgCustomConfigItem.containUnknownKey(jsonArray.getJSONObject(i))) {
                    jsonArray.remove(i);
                    i--;
                }
            }
        }

        jsonArray = config.getJSONArray(getKeyString(JsonKey.THEN_EXTRA_ACTIONS));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (LnkgCustomConfigItem.containUnknownKey(jsonArray.getJSONObject(i))) {
                    jsonArray.remove(i);
                    i--;
                }
            }
        }

        jsonArray = config.getJSONArray(getKeyString(JsonKey.DEV_COMM_CONFIG));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (LnkgCustomConfigItem.containUnknownKey(jsonArray.getJSONObject(i))) {
                    jsonArray.remove(i);
                    i--;
                }
            }
        }

        jsonArray = config.getJSONArray(getKeyString(JsonKey.DEV_CATEGORY));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                // Categories use their own unknown-key test, and an entry is dropped when that
                // test reports an unknown key.
                if (LnkgCustomCategory.containUnknownKey(jsonArray.getJSONObject(i))) {
                    jsonArray.remove(i);
                    i--;
                }
            }
        }

        jsonArray = config.getJSONArray(getKeyString(JsonKey.DEV_CTRL_LIST));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                // Device entries use the opposite predicate: checkJson returning false, not an
                // unknown key, marks the entry for removal.
                if (!LnkgCustomManifestDevice.checkJson(jsonArray.getJSONObject(i))) {
                    jsonArray.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * 获取Json的key string
     *
     * @param key {@link com.galmevo.linkagecustom.datas.LnkgCustomManifest.JsonKey}
     */
    public static String getKeyString(LnkgCustomManifest.JsonKey key) {
        // Indexes by ordinal, so the list built in initKeys must keep enum order. For example,
        // ICON_URL maps to icon_url.
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 初始化Json key
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (LnkgCustomManifest.JsonKey key : LnkgCustomManifest.JsonKey.values()) {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    /**
     * 判断json的key是否是兼容的key
     *
     * @param key connect的最新key
     * @return key如果不认识而且也不是兼容的key，将返回false
     */
    public static boolean isCompatibilityKey(String key) {
        // Checks only the static set filled by checkJson, not this instance's compatibility_keys
        // field.
        return sCompatibilityKeys.contains(key);
    }

    /**
     * 判断json的key是否支持
     *
     * @return 返回true表示不支持
     */
    public static boolean isUnknownKey(String key) {
        // A key is unknown when it is neither a lowercase enum name nor in the static
        // compatibility set.
        return !jsonkeys.contains(key) && !sCompatibilityKeys.contains(key);
    }

    /**
     * 判断是否是兼容的key
     *
     * @param key manifest文件中的key
     * @return 返回true则表示key是兼容的key，不会导致解析失败。
     */
    protected boolean compatibilityKey(String key) {
        // Reads this instance's parsed compatibility_keys; a null field means no key is
        // compatible. Item-level checks such as LnkgCustomDevSn.containUnknownKey call this.
        if (compatibility_keys != null) {
            return compatibility_keys.contains(key);
        }
        return false;
    }

    /**
     * Makes the stale-icon cleanup run at most once per manifest instance, even when downloadImage
     * is called again.
     */
    private boolean handleIcon = false;

    @Override
    protected void downloadImage() {
        Log.Activity.i("zzzccc start download image : url icon : " + icon_url + ",icon_version : "
                + icon_version);
        // Without an icon URL there is nothing to fetch, so network handling is cleared at once.
        if (TextUtils.isEmpty(icon_url)) {
            setHandleNetwork(false);
            return;
        }
        // A manifest icon_version above the locally stored one marks the icons stale. The unzip
        // flag is reset and all existing icons are deleted, which forces the branch below to unzip
        // again. Example: stored 2 and manifest 3 triggers a cleanup, while stored 3 and manifest
        // 3 does not.
        if (!handleIcon && icon_version > Config.getInstance().getLnkgCustomIconVersion()) {
            Config.getInstance().setLnkgCustomIconUnZip(false);
            LnkgCustomUtils.deleteAllLnkgCustomIcon();
            Log.Activity.i("zzzccc start download image : delete all.");
            handleIcon = true;
        }
        Log.Activity.i("zzzccc start download image : icon_version Local : "
                + Config.getInstance().getLnkgCustomIconVersion());

        // Passes this manifest as the cache register for the URL. An empty path returns without
        // clearing the network flag; updateImage is the method that unzips a path later reported
        // for icon_url.
        String zipFilePath = LinkageCache.getInstance(CLibApplication.getAppContext())
                .getCache(icon_url,
                        LinkageCache.TYPE.TYPE_FILE,
                        this, 0);
        if (TextUtils.isEmpty(zipFilePath)) {
            return;
        }

        // A cached zip is unzipped only when Config says the icons are not yet extracted.
        // Otherwise handling ends with the existing files.
        if (!Config.getInstance().getLnkgCustomIconUnZip()) {
            Log.Activity.i("zzzccc start download image : unzip direct.");
            doUnZip(zipFilePath);
        } else {
            Log.Activity.i("zzzccc start download image : the icon has been unzip.");
            setHandleNetwork(false);
        }
    }

    @Override
    public boolean update(String key, String data, int rspCode) {
        // Returns false for every key and does nothing else.
        return false;
    }

    @Override
    public void updateImage(String key, String data) {
        Log.Activity.i("zzzccc update image,url : " + key + ",imagePath = " + data);
        // Only a path reported for this manifest's own icon_url, with non-empty data, starts
        // unzipping.
        if (icon_url.equals(key)) {
            if (!TextUtils.isEmpty(data)) {
                Log.Activity.i("zzzccc update image,url : to do unzip");
                doUnZip(data);
            }
        }
    }

    private void doUnZip(final String imagePath) {
        Log.Activity.i("zzzccc do unzip the file : " + imagePath);
        // The version is stored before unzipping begins, so it is recorded even when onError fires
        // later. Only the unzip flag tells success from failure.
        Config.getInstance().setLnkgCustomIconVersion(icon_version);
        ZipHelper.unzip(imagePath,
                LnkgCustomUtils.getLnkgCustomIconRootPath().getAbsolutePath(),
                new ZipHelper.Callback() {
                    @Override
                    public void onStart() {
                        Log.Comm.i("zzzccc start to unzip icon : " + imagePath);
                    }

                    @Override
                    public void onSuccess(ZipHelper.ZipParams params) {
                        // Success and failure both clear network handling, so neither outcome
                        // leaves the manifest waiting.
                        Config.getInstance().setLnkgCustomIconUnZip(true);
                        setHandleNetwork(false);
                        Log.Activity.i("zzzccc do unzip the file successful ");
                    }

                    @Override
                    public void onError(int errno, String error) {
                        Config.getInstance().setLnkgCustomIconUnZip(false);
                        Log.Activity.i("zzzccc do unzip the file failed."
                                + errno + ",desc = " + error);
                        setHandleNetwork(false);
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
    }

    public ArrayList<LnkgCustomManifestDevice> getDev_ctrl_list() {
        return dev_ctrl_list;
    }

    public ArrayList<LnkgCustomConfigItem> getGlobal_config() {
        return global_config;
    }

    public void setDev_ctrl_list(ArrayList<LnkgCustomManifestDevice> dev_ctrl_list) {
        this.dev_ctrl_list = dev_ctrl_list;
    }

    public void setGlobal_config(ArrayList<LnkgCustomConfigItem> global_config) {
        this.global_config = global_config;
    }

    /**
     * 查找通用设备配置项
     *
     * @param logoId 设备唯一id
     * @param configName 配置名称。通用设备又分为原生设备通用、扩展设备通用，因此这两种通用设备之间配置项名称不能重叠
     * @return 如果找不到将返回null
     */
    protected LnkgCustomConfigItem findUnionConfig(String logoId, String configName) {
        LnkgCustomConfigItem config;
        // A null logoId searches only dev_comm_config. Any other logoId, including an empty one,
        // searches the device entry first and then falls back to dev_comm_config. So a
        // device-level item overrides a common item with the same name.
        if (logoId == null) {  // 原生设备通用
            config = findCommConfig(configName);
        } else {  // 扩展设备通用
            config = findDeviceConfig(logoId, configName);
            if (config == null) {
                config = findCommConfig(configName);
            }
        }
        return config;
    }

    @Override
    protected LnkgCustomConfigItem findGlobalConfig(String configName) {
        if (global_config != null) {
            for (LnkgCustomConfigItem config : global_config) {
                // Returns the first item whose sameConfig accepts the name, so with duplicate
                // names the earlier entry wins. The then-extra and common lookups below use the
                // same first-match rule.
                if (config.sameConfig(configName)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * 查找场景追加配置项
     *
     * @return 如果找不到将返回null
     */
    protected LnkgCustomConfigItem findThenExtraConfig(String configName) {
        if (then_extra_actions != null) {
            for (LnkgCustomConfigItem config : then_extra_actions) {
                if (config.sameConfig(configName)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * 查找设备独立配置项
     *
     * @return 如果找不到将返回null
     */
    protected LnkgCustomConfigItem findCommConfig(String configName) {
        if (dev_comm_config != null) {
            for (LnkgCustomConfigItem config : dev_comm_config) {
                if (config.sameConfig(configName)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * 查找通用设备配置项
     *
     * @param logoId 设备唯一id
     * @return 如果找不到将返回null
     */
    protected LnkgCustomConfigItem findDeviceConfig(String logoId, String configName) {
        if (!LnkgCustomUtils.isEmpty(dev_ctrl_list)) {
            for (LnkgCustomManifestDevice device : dev_ctrl_list) {
                // Only the first device matching logoId is consulted. Its findConfig result is
                // returned even when null, and later matching devices are not searched.
                if (!device.isCorrespondDeviceConfig(logoId)) {
                    continue;
                }
                return device.findConfig(configName);
            }
        }
        return null;
    }

    /**
     * 根据设备唯一id查找设备配置项
     *
     * @return 如果找不到将返回null
     */
    protected LnkgCustomManifestDevice findDeviceConfig(String logoId) {
        // A null list or a null or empty logoId yields null. Otherwise the first matching device
        // is returned.
        if (dev_ctrl_list == null || TextUtils.isEmpty(logoId)) {
            return null;
        }

        for (LnkgCustomManifestDevice device : dev_ctrl_list) {
            if (!device.isCorrespondDeviceConfig(logoId)) {
                continue;
            }
            return device;
        }
        return null;
    }

    /**
     * 查找通用配置项，并给build之后的对象
     *
     * @param configName 配置名称
     * @return 如果找不到将返回null
     */
    public LnkgCustomConfigItemExport findGlobalConfigExport(String configName) {
        try {
            // A LnkgEditException while building the export is printed and turned into null, so
            // callers cannot tell a failed build from a missing item. The other single-item Export
            // lookups follow the same rule.
            LnkgCustomConfigItem config = findGlobalConfig(configName);
            if (config != null) {
                return new LnkgCustomConfigItemExport(config, this);
            }
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查找场景追加配置项，并给build之后的对象
     *
     * @return 如果找不到将返回null
     */
    protected LnkgCustomConfigItemExport findThenExtraConfigExport(String configName) {
        try {
            LnkgCustomConfigItem config = findThenExtraConfig(configName);
            if (config != null) {
                return new LnkgCustomConfigItemExport(config, this);
            }
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查找设备独立配置项，并给build之后的对象
     *
     * @return 如果找不到将返回null
     */
    protected LnkgCustomConfigItemExport findCommConfigExport(String configName) {
        try {
            LnkgCustomConfigItem config = findCommConfig(configName);
            if (config != null) {
                return new LnkgCustomConfigItemExport(config, this);
            }
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查找通用设备配置项，并给build之后的对象
     *
     * @param manifestDeviceLogiId 设备唯一id
     * @return 如果找不到将返回null
     */
    public LnkgCustomConfigItemExport findDeviceConfigExport(String manifestDeviceLogiId,
                                                       String configName) {
        try {
            LnkgCustomConfigItem config = findDeviceConfig(manifestDeviceLogiId, configName);
            if (config != null) {
                return new LnkgCustomConfigItemExport(config, this);
            }


        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    public LnkgCustomManifestDeviceExport findDeviceConfigExport(String manifestDeviceLogiId) {

        try {
            LnkgCustomManifestDevice config = findDeviceConfig(manifestDeviceLogiId);
            if (config != null) {
                return new LnkgCustomManifestDeviceExport(config, this);
            }

        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<LnkgCustomManifestDeviceExport> findTriggerManifestDevice() {
        // An empty or null device list yields null rather than an empty list; the three list
        // methods below behave the same way.
        if (LnkgCustomUtils.isEmpty(dev_ctrl_list)) {
            return null;
        }
        List<LnkgCustomManifestDeviceExport> innerList = new ArrayList<>(dev_ctrl_list.size());
        for (LnkgCustomManifestDevice item : dev_ctrl_list) {
            try {
                // Devices without custom_linkage are skipped. A device whose export fails is left
                // out while the loop continues.
                if (item.custom_linkage == null) {
                    continue;
                }
                int flag = item.custom_linkage.getDeviceFlag();
                // Accepts flags 1 and 3, the values with bit 0x0001 set.
                if (flag == 1 || flag == 3) {
                    innerList.add(new LnkgCustomManifestDeviceExport(item, this));
                }
            } catch (LnkgEditException e) {
                e.printStackTrace();
            }
        }

        return innerList;
    }

    public List<LnkgCustomManifestDeviceExport> findExecuteManifestDevice() {
        if (LnkgCustomUtils.isEmpty(dev_ctrl_list)) {
            return null;
        }
        List<LnkgCustomManifestDeviceExport> innerList = new ArrayList<>(dev_ctrl_list.size());
        for (LnkgCustomManifestDevice item : dev_ctrl_list) {
            try {
                if (item.custom_linkage == null) {
                    continue;
                }
                int flag = item.custom_linkage.getDeviceFlag();
                // Accepts flags 2 and 3, the values with bit 0x0002 set.
                if (flag == 2 || flag == 3) {
                    innerList.add(new LnkgCustomManifestDeviceExport(item, this));
                }
            } catch (LnkgEditException e) {
                e.printStackTrace();
            }
        }

        return innerList;
    }

    public List<LnkgCustomConfigItemExport> findAllThenExtraConfigs() {
        if (LnkgCustomUtils.isEmpty(then_extra_actions)) {
            return null;
        }
        List<LnkgCustomConfigItemExport> innerList = new ArrayList<>(then_extra_actions.size());
        for (LnkgCustomConfigItem item : then_extra_actions) {
            try {
                // An item whose export fails is printed and skipped, so the result can be shorter
                // than then_extra_actions.
                innerList.add(new LnkgCustomConfigItemExport(item, this));
            } catch (LnkgEditException e) {
                e.printStackTrace();
            }
        }

        return innerList;
    }

    public List<LnkgCustomManifestDeviceExport> findAllManifestDevice() {
        if (LnkgCustomUtils.isEmpty(dev_ctrl_list)) {
            return null;
        }
        List<LnkgCustomManifestDeviceExport> innerList = new ArrayList<>(dev_ctrl_list.size());
        for (LnkgCustomManifestDevice item : dev_ctrl_list) {
            try {
                // Uses the same skip rule, so the result holds only devices whose export builds.
                innerList.add(new LnkgCustomManifestDeviceExport(item, this));
            } catch (LnkgEditException e) {
                e.printStackTrace();
            }
        }

        return innerList;
    }

    public LnkgCustomCategory findDeviceCategory(int categoryPosition) {
        if (dev_category != null) {
            int count = dev_category.size();
            // Out-of-range positions, including negative ones, and a null category list return
            // null instead of throwing.
            if (categoryPosition >= 0 && categoryPosition < count) {
                return dev_category.get(categoryPosition);
            }
        }
        return null;
    }
}
