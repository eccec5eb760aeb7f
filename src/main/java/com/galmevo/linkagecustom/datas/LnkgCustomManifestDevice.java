package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A device kind of the custom manifest: which devices it covers (subtype with its ext types, lamp
 * types), its configs, its config groups as trigger and action, and its mutex table (row and
 * column: index in support_config; cell: the value of the row's config that excludes the column's).
 */
public class LnkgCustomManifestDevice {
    private static final List<String> KEYS = Arrays.asList("device", "show_name", "icon", "subtype", "exttype",
            "extra_type", "support_config", "custom_linkage", "mutex", "always_show");

    public String device;
    public String show_name;
    public String icon;
    public ArrayList<Integer> subtype;
    public ArrayList<ArrayList<Integer>> exttype;
    public ArrayList<Integer> extra_type;
    public ArrayList<LnkgCustomConfigItem> support_config;
    public LnkgCustomGroup custom_linkage;
    public ArrayList<ArrayList<Object>> mutex;
    /** Offered even when no device of the home is of this kind. */
    public boolean always_show;

    public LnkgCustomManifestDevice() {}

    /**
     * False for an unknown key that is not listed as compatible: the device is dropped. Configs
     * with unknown keys are removed from the json in place.
     */
    public static boolean checkJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        for (String key : json.keySet()) {
            if (!KEYS.contains(key) && !LnkgCustomManifest.isCompatibilityKey(key)) {
                return false;
            }
        }
        JSONArray configs = json.getJSONArray("support_config");
        for (int i = 0; configs != null && i < configs.size(); i++) {
            if (LnkgCustomConfigItem.containUnknownKey(configs.getJSONObject(i))) {
                configs.remove(i);
                i--;
            }
        }
        return true;
    }

    public boolean isCorrespondDeviceConfig(String logoId) {
        return device != null && device.equals(logoId);
    }

    public LnkgCustomConfigItem findConfig(String configName) {
        if (support_config != null) {
            for (LnkgCustomConfigItem config : support_config) {
                if (config.sameConfig(configName)) {
                    return config;
                }
            }
        }
        return null;
    }
}
