/*
 * Parses a custom rule from its cloud JSON field by field, then checks every key against the
 * custom manifest. The check covers the top-level keys, each global config, the if-condition and
 * each action device. If any check fails, or no manifest is loaded, the rule's ability is
 * DELETE_NEED_UPDATE instead of ALL. ruleJsonString writes the object itself back with fastjson
 * and does not use the manifest it is given.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgManifest;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A custom rule as the cloud keeps it: {module_id, module_name, rule_version, global_config,
 * if_condition:{trigger_relation, triggers}, then_condition}. A rule whose keys the custom
 * manifest does not know can only be deleted until the manifest or app is updated.
 */
public class LnkgCustomRule extends LnkgRuleBase {
    private static final List<String> KEYS = Arrays.asList("module_id", "module_name", "rule_version",
            "global_config", "if_condition", "then_condition");

    /**
     * This is the default for rules built empty. The JSON constructor overwrites it.
     */
    public int module_id = CUSTOM_MODULE_ID;
    public String module_name;
    public int rule_version;
    public ArrayList<LnkgCustomGlobalRuleConfigItem> global_config;
    public LnkgCustomIfCondition if_condition;
    public ArrayList<LnkgCustomRuleDeviceItem> then_condition;

    private LnkgModuleExport.ABILITY editable = LnkgModuleExport.ABILITY.ALL;

    public LnkgCustomRule() {}

    public LnkgCustomRule(JSONObject o) {
        // getIntValue gives 0 for a missing key, so a missing module_id or rule_version reads as
        // 0.
        module_id = o.getIntValue("module_id");
        module_name = o.getString("module_name");
        rule_version = o.getIntValue("rule_version");
        JSONArray globals = o.getJSONArray("global_config");
        if (globals != null) {
            // A missing array leaves the field null, not empty.
            global_config = new ArrayList<>(globals.toJavaList(LnkgCustomGlobalRuleConfigItem.class));
        }
        if_condition = o.getObject("if_condition", LnkgCustomIfCondition.class);
        JSONArray thens = o.getJSONArray("then_condition");
        if (thens != null) {
            then_condition = new ArrayList<>(thens.toJavaList(LnkgCustomRuleDeviceItem.class));
        }
        // The check uses the manifest loaded at parse time: a rule parsed while none is loaded is
        // marked delete-only.
        if (!isKnown(o, LinkageManager.getInstance().getCustomManifest())) {
            editable = LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE;
        }
    }

    private static boolean isKnown(JSONObject o, LnkgCustomManifest manifest) {
        if (manifest == null) {
            return false;
        }
        for (String key : o.keySet()) {
            // Besides KEYS, keys that the manifest lists as compatible are let through.
            if (!KEYS.contains(key) && !manifest.compatibilityKey(key)) {
                return false;
            }
        }
        JSONArray globals = o.getJSONArray("global_config");
        for (int i = 0; globals != null && i < globals.size(); i++) {
            if (LnkgCustomRuleConfigItem.containUnknownKey(globals.getJSONObject(i), manifest)) {
                return false;
            }
        }
        JSONObject ifs = o.getJSONObject("if_condition");
        if (ifs != null && !LnkgCustomIfCondition.checkJson(ifs, manifest)) {
            return false;
        }
        JSONArray thens = o.getJSONArray("then_condition");
        for (int i = 0; thens != null && i < thens.size(); i++) {
            if (!LnkgCustomRuleDeviceItem.checkJson(thens.getJSONObject(i), manifest, true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * serialize = false keeps the ability out of the JSON that ruleJsonString writes.
     */
    @JSONField(serialize = false)
    public LnkgModuleExport.ABILITY getEditable() {
        return editable;
    }

    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        return JSON.toJSONString(this);
    }
}
