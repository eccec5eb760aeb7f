package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A module rule for the screens and the editor: the module with the rule's values and devices.
 * Its JSON is the rule as the cloud keeps it (see {@link LnkgRule}).
 */
public class LnkgRuleExport extends LnkgRuleBase {
    public LnkgModuleExport config;

    public LnkgRuleExport(LnkgRule rule) {
        ruleId = rule.ruleId;
        enable = rule.enable;
        state = rule.state;
        last_exec_time = rule.last_exec_time;
        json = rule.json;
        config = new LnkgModuleExport(rule, LinkageManager.getInstance().getManifest());
    }

    /** A new rule from a template: no id yet (the cloud gives one), enabled. */
    public LnkgRuleExport(LnkgModuleExport module) {
        config = module;
        enable = true;
    }

    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        JSONObject o = new JSONObject(true);
        o.put(getKeyString(JsonKey.MODULE_ID), config.module_id);
        o.put(getKeyString(JsonKey.MODULE_NAME), config.module_name);
        o.put(getKeyString(JsonKey.DESC), config.desc);
        o.put(getKeyString(JsonKey.DESC_DELIMITER), config.desc_delimiter);
        JSONArray ifs = new JSONArray();
        for (LnkgModuleConfigExport trigger : config.triggers) {
            ifs.add(trigger.toRuleJson("if"));
        }
        JSONArray thens = new JSONArray();
        for (LnkgModuleConfigExport executive : config.executives) {
            thens.add(executive.toRuleJson("then"));
        }
        o.put(getKeyString(JsonKey.IF), ifs);
        o.put(getKeyString(JsonKey.THEN), thens);
        return o.toJSONString();
    }
}
