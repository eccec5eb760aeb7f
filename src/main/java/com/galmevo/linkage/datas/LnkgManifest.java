/*
 * Holds a parsed linkage manifest and screens its raw JSON before parsing. checkJson rejects an
 * object whose top-level keys are not all lower-cased JsonKey names. It then prunes entries from
 * the three lists when they fail their own key checks. After parsing, the find methods look up
 * list entries by prime key. setDefValues fills a missing set_value in a module's if and then
 * digests from the matching manifest items. downloadImage and printDevice walk the lists, and the
 * isSupport and isHandleNetwork flags are kept out of serialization.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * 联动清单，解析时丢弃含未知字段的数据
 * 
 */
public class LnkgManifest {
    enum JsonKey {
        /**
         * Order matters: getKeyString indexes jsonkeys by ordinal, and each lower-cased name is
         * the JSON key, so GLOBAL_CONFIG maps to "global_config".
         */
        FILE_VERSION, MIN_ANDROID_VERSION, MIN_IPHONE_VERSION, GLOBAL_CONFIG, DEV_COMM_CTRL_LIST, DEV_CTRL_LIST
    }

    /**
     * Built once when the class loads, in enum order.
     */
    private static ArrayList<String> jsonkeys = initKeys();
    public ArrayList<LnkgConfigItem> global_config;
    public ArrayList<LnkgConfigItem> dev_comm_ctrl_list;
    public ArrayList<LnkgManifestDevice> dev_ctrl_list;
    public String min_android_version;
    public String min_iphone_version;
    public String file_version;

    /**
     * By default the manifest counts as supported and the network as not handled.
     */
    protected boolean isSupport = true;
    @JSONField(serialize = false)
    protected boolean isHandleNetwork = false;

    public static boolean checkJson(JSONObject json) {
        // A rejected object is left untouched; an accepted one is pruned in place.
        if (containUnknownKey(json)) {
            return false;
        } else {
            discardUnkownMember(json);
            return true;
        }
    }

    /**
     * 判断是否包含未知字段，如果包含，必须抛弃本条数据
     * 
     * @param json
     * @return true 包含未知字段，必须抛弃 false 无未知字段
     */
    private static boolean containUnknownKey(JSONObject json) {
        // null counts as having no unknown keys, so checkJson returns true for null.
        if (json == null) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (keys == null) {
            return false;
        }
        for (String key : keys) {
            if (isUnknownKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除未知字段
     * 
     * @param json
     */
    private static void discardUnkownMember(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray globalconfig = json.getJSONArray(getKeyString(JsonKey.GLOBAL_CONFIG));
        if (globalconfig != null) {
            // The i-- after remove re-checks the element that shifted into slot i. Without it, the
            // second of two adjacent bad entries would be skipped.
            for (int i = 0; i < globalconfig.size(); i++) {
                if (LnkgConfigItem.containUnknownKey(globalconfig.getJSONObject(i))) {
                    globalconfig.remove(i);
                    i--;
                }
            }
        }

        JSONArray commconfig = json.getJSONArray(getKeyString(JsonKey.DEV_COMM_CTRL_LIST));
        if (commconfig != null) {
            for (int i = 0; i < commconfig.size(); i++) {
                if (LnkgConfigItem.containUnknownKey(commconfig.getJSONObject(i))) {
                    commconfig.remove(i);
                    i--;
                }
            }
        }

        JSONArray devconfig = json.getJSONArray(getKeyString(JsonKey.DEV_CTRL_LIST));
        if (devconfig != null) {
            for (int i = 0; i < devconfig.size(); i++) {
                // Device entries use LnkgManifestDevice.checkJson, which also prunes their own
                // support_config in place.
                if (!LnkgManifestDevice.checkJson(devconfig.getJSONObject(i))) {
                    devconfig.remove(i);
                    i--;
                }
            }
        }
    }

    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    private static ArrayList<String> initKeys() {
        ArrayList<String> strings = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            // Locale.ENGLISH keeps the lower-casing the same under locales such as Turkish, where
            // "I" lowercases differently.
            strings.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return strings;
    }

    public static boolean isUnknownKey(String key) {
        // The match is case-sensitive, so "Global_Config" counts as unknown.
        return !jsonkeys.contains(key);
    }

    protected void downloadImage() {
        if (global_config != null) {
            for (LnkgConfigItem item : global_config) {
                item.downloadImage();
            }
        }
        if (dev_comm_ctrl_list != null) {
            for (LnkgConfigItem item : dev_comm_ctrl_list) {
                item.downloadImage();
            }
        }
        if (dev_ctrl_list != null) {
            for (LnkgManifestDevice dev : dev_ctrl_list) {
                dev.downloadImage();
            }
        }
    }

    /**
     * Returns the first entry that sameConfig matches, or null when the list is missing or nothing
     * matches.
     */
    protected LnkgConfigItem findGlobalConfig(String primeKey) {
        if (global_config == null) {
            return null;
        }
        for (LnkgConfigItem config : global_config) {
            if (config.sameConfig(primeKey)) {
                return config;
            }
        }
        return null;
    }

    LnkgManifestDevice findDeviceConfig(String primekey) {
        if (dev_ctrl_list == null) {
            return null;
        }
        for (LnkgManifestDevice config : dev_ctrl_list) {
            if (config.isCorrespondDeviceConfig(primekey)) {
                return config;
            }
        }
        return null;
    }

    LnkgConfigItem findCommConfig(String primekey) {
        if (dev_comm_ctrl_list == null) {
            return null;
        }
        for (LnkgConfigItem item : dev_comm_ctrl_list) {
            if (item.sameConfig(primekey)) {
                return item;
            }
        }
        return null;
    }

    void setDefValues(LnkgModule module) {
        if (module.if_config != null) {
            for (LnkgModuleDeviceConfig ifc : module.if_config) {
                setDefValues(ifc);
            }
        }
        if (module.then != null) {
            for (LnkgModuleDeviceConfig thc : module.then) {
                setDefValues(thc);
            }
        }

    }

    private void setDefValues(LnkgModuleDeviceConfig moduleconfig) {
        // Global digests take their values from global_config. Device digests take them from the
        // device's support_config followed by dev_comm_ctrl_list, so a device item wins over a
        // common item with the same prime key. If no device entry matches, the digests stay
        // unchanged.
        if (moduleconfig.isGlobalConfig()) {
            setDefValues(global_config, moduleconfig.fixed_config);
            setDefValues(global_config, moduleconfig.for_user_config);
        } else {
            LnkgManifestDevice lnkgManifestDevice = findDeviceConfig(moduleconfig.primeKey());
            if (lnkgManifestDevice != null) {
                ArrayList<LnkgConfigItem> items = new ArrayList<LnkgConfigItem>();
                if (lnkgManifestDevice.support_config != null) {
                    items.addAll(lnkgManifestDevice.support_config);
                }
                if (dev_comm_ctrl_list != null) {
                    items.addAll(dev_comm_ctrl_list);
                }
                setDefValues(items, moduleconfig.fixed_config);
                setDefValues(items, moduleconfig.for_user_config);
            }
        }
    }

    private void setDefValues(ArrayList<LnkgConfigItem> items, ArrayList<LnkgConfigItemDigest> digests) {
        if (digests == null || items == null) {
            return;
        }
        for (LnkgConfigItemDigest digest : digests) {
            for (LnkgConfigItem item : items) {
                // Only digests with a null set_value are filled, from the first item whose
                // primeKey is equal; existing values are not overwritten.
                if (digest.set_value == null && digest.primeKey().equals(item.primeKey())) {
                    digest.copySetValue(item);
                    break;
                }
            }
        }
    }

    /**
     * Keeps these flag accessors out of fastjson output.
     */
    @JSONField(serialize = false)
    protected boolean isAppSupport() {
        return isSupport;
    }

    @JSONField(serialize = false)
    protected void setAppSupport(boolean isSupport) {
        this.isSupport = isSupport;
    }

    @JSONField(serialize = false)
    protected boolean isHandleNetwork() {
        return isHandleNetwork;
    }

    @JSONField(serialize = false)
    protected void setHandleNetwork(boolean handle) {
        this.isHandleNetwork = handle;
    }

    public void printDevice() {
        Log.CLibService.d("lnkg manifest devices");
        if (dev_ctrl_list == null) {
            Log.CLibService.d("lnkg manifest device empty");
            return;
        }
        for (LnkgManifestDevice dev : dev_ctrl_list) {
            dev.print();
        }
    }
}
