/*
 * Holds one if-condition of a custom linkage: a trigger relation string and a list of trigger
 * device items. It can be built from its export form. checkJson validates parsed JSON by accepting
 * trigger_relation, triggers or any key the manifest lists as compatible, then checking each
 * trigger entry.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomIfCondition{

    public String trigger_relation;
    public ArrayList<LnkgCustomRuleDeviceItem> triggers;

    public LnkgCustomIfCondition() {
    }

    public LnkgCustomIfCondition(LnkgCustomIfConditionExport export) {
        trigger_relation = export.getTriggerRelation();
        // When the export has no triggers, triggers stays null instead of becoming an empty list.
        if (LnkgCustomUtils.isEmpty(export.triggers)) {
            return;
        }
        triggers = new ArrayList<>(export.triggers.size());
        for (LnkgCustomRuleDeviceItemExport item : export.triggers) {
            triggers.add(new LnkgCustomRuleDeviceItem(item));
        }
    }

    public static boolean checkJson(JSONObject json, LnkgCustomManifest manifest) {
        // A null json or manifest counts as invalid here, whereas
        // LnkgCustomDevSn.containUnknownKey treats null as having no unknown key.
        if (json == null || manifest == null) {
            return false;
        }

        Set<String> keys = json.keySet();
        if (keys != null) {
            for (String key : keys) {
                if (isUnknownKey(key)) {
                    if (!manifest.compatibilityKey(key)) {
                        return false;
                    }

                }
            }
        } else {
            return false;
        }

        // A missing triggers array passes. Each present entry must pass the rule device item
        // check, and the first failure makes the whole condition invalid.
        JSONArray jsonArray = json.getJSONArray(getKeyString(JsonKey.TRIGGERS));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (!LnkgCustomRuleDeviceItem.checkJson(obj, manifest,false)) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * 获取Json的key string
     *
     * @param key {@link JsonKey}
     */
    static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 判断json的key是否支持
     *
     * @return 返回true表示不支持
     */
    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }
    enum JsonKey {
        TRIGGER_RELATION,
        TRIGGERS
    }
    /**
     * 初始化Json key
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (JsonKey key : JsonKey.values()) {
            // Each key is the enum constant in lowercase, stored at its ordinal: TRIGGER_RELATION
            // becomes trigger_relation at index 0.
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    /** json key */
    private static ArrayList<String> jsonkeys = initKeys();
}
