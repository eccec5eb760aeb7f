/*
 * Holds one device setting of a rule in its stored form: the setting name plus a set_value
 * inherited from LnkgCustomMutexItem, copied from the editable export item. It also checks
 * incoming JSON for unexpected keys. Known keys are the lowercased JsonKey names, built once into
 * jsonkeys; any other key is accepted only when the manifest reports it as compatible.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomRuleConfigItem extends LnkgCustomMutexItem {
    public String config_name;

    public LnkgCustomRuleConfigItem() {
    }

    public LnkgCustomRuleConfigItem(LnkgCustomRuleConfigItemExport exp) {
        this.config_name = exp.config_name.config_name;

        this.set_value = exp.getConfigValue();
    }

    /**
     * Returns true at the first key that is neither in jsonkeys nor accepted by
     * manifest.compatibilityKey. A null object or manifest yields false, so it counts as having no
     * unknown key.
     */
    public static boolean containUnknownKey(JSONObject json, LnkgCustomManifest manifest) {
        if (json == null || null == manifest) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (null == keys) {
            return false;
        }

        for (String key : keys) {
            if (isUnknownKey(key)) {
                if (!manifest.compatibilityKey(key)) {
                    return true;
                }
            }
        }

        return false;
    }

    enum JsonKey {
        SET_VALUE, CONFIG_NAME
    }

    /**
     * Built in JsonKey declaration order, so getKeyString can index it by ordinal: CONFIG_NAME
     * maps to "config_name".
     */
    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> keyList = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            keyList.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keyList;
    }

    static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

}
