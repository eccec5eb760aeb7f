package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * A rule made from a module template, as the cloud keeps it:
 * {module_id, module_name, desc, desc_delimiter, if:[{device, if_result, if_sn}],
 * then:[{device, then_result, then_sn}]}.
 */
public class LnkgRule extends LnkgRuleBase {
    public int module_id;
    public String module_name;
    public String desc;
    public String desc_delimiter;
    public ArrayList<DeviceValues> if_devices = new ArrayList<DeviceValues>();
    public ArrayList<DeviceValues> then_devices = new ArrayList<DeviceValues>();

    /** A device of the rule: its kind, the config values and the sns of the chosen devices. */
    public static class DeviceValues implements java.io.Serializable {
        public String device;
        public ArrayList<LnkgConfigItemDigest> result = new ArrayList<LnkgConfigItemDigest>();
        public ArrayList<Long> sn = new ArrayList<Long>();

        DeviceValues(JSONObject json, String area) {
            device = json.getString("device");
            JSONArray values = json.getJSONArray(area + "_result");
            for (int i = 0; values != null && i < values.size(); i++) {
                LnkgConfigItemDigest digest = new LnkgConfigItemDigest();
                digest.config_name = values.getJSONObject(i).getString("config_name");
                digest.setSet_value(values.getJSONObject(i).get("set_value"));
                result.add(digest);
            }
            JSONArray sns = json.getJSONArray(area + "_sn");
            for (int i = 0; sns != null && i < sns.size(); i++) {
                sn.add(sns.getLong(i));
            }
        }
    }

    /** Throws for a rule of another kind (custom, shortcut): it has no trigger devices. */
    public LnkgRule(JSONObject o) {
        if (o.getJSONArray("if") == null || o.getJSONArray("if").isEmpty()) {
            throw new IllegalArgumentException("not a module rule: " + o);
        }
        module_id = o.getIntValue(getKeyString(JsonKey.MODULE_ID));
        module_name = o.getString(getKeyString(JsonKey.MODULE_NAME));
        desc = o.getString(getKeyString(JsonKey.DESC));
        desc_delimiter = o.getString(getKeyString(JsonKey.DESC_DELIMITER));
        readDevices(if_devices, o.getJSONArray("if"), "if");
        readDevices(then_devices, o.getJSONArray("then"), "then");
    }

    private static void readDevices(ArrayList<DeviceValues> out, JSONArray array, String area) {
        for (int i = 0; array != null && i < array.size(); i++) {
            out.add(new DeviceValues(array.getJSONObject(i), area));
        }
    }
}
