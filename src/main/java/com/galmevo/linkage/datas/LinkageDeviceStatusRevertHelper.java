package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Builds the config values of a rule's action from a device's present state. */
class LinkageDeviceStatusRevertHelper {
    /** {config_name, set_value}. */
    static JSONObject buildConfig(String configName, int value) {
        JSONObject config = new JSONObject(true);
        config.put("config_name", configName);
        config.put("set_value", value);
        return config;
    }

    static JSONArray buildJsonArray(JSONObject[] configs) {
        JSONArray array = new JSONArray();
        for (JSONObject config : configs) {
            array.add(config);
        }
        return array;
    }
}
