package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLibLinkageRule;
import com.galmevo.linkagecustom.datas.LnkgCustomDeepCloneBase;
import com.galmevo.linkagecustom.datas.LnkgCustomRule;

import java.io.Serializable;
import java.util.Locale;

/**
 * A rule of a home, whatever its kind: a module rule ({@link LnkgRule}), a custom rule
 * ({@link LnkgCustomRule}), a scene-panel rule that runs other rules ({@link LnkgRuleExec}) or a
 * rule run only from a shortcut ({@link LnkgShortcutRuleExport}). The library's id, state and
 * text ride along; they are not part of the rule's JSON.
 */
public class LnkgRuleBase implements Serializable {
    /** Module id of the custom rules. */
    public static final int CUSTOM_MODULE_ID = 0x70000000;

    @JSONField(serialize = false)
    public int ruleId;
    @JSONField(serialize = false)
    public boolean enable;
    @JSONField(serialize = false)
    public int state;
    @JSONField(serialize = false)
    public int last_exec_time;
    @JSONField(serialize = false)
    public String json;

    public LnkgRuleBase() {}

    /** The rule as the cloud keeps it: its JSON text. */
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        return json;
    }

    boolean isRefOtherRule() {
        return false;
    }

    public void setClibRuleInfo(CLibLinkageRule r) {
        ruleId = r.rule_id;
        enable = r.enable;
        state = r.state;
        last_exec_time = r.last_exec_time;
        json = r.rule;
    }

    /** A copy through Java serialization; null if it fails. */
    public LnkgRuleBase deepCloneToNewObject() {
        return (LnkgRuleBase) LnkgCustomDeepCloneBase.copyOf(this);
    }

    /**
     * Reads a rule of the library by its JSON: custom rules carry rule_version or their
     * conditions, scene-panel rules run exec_rules, shortcut rules have actions but no trigger,
     * module rules have a module id and triggers. Null only for a text that is none of these.
     */
    static LnkgRuleBase generateLnkgRule(CLibLinkageRule r) throws Exception {
        JSONObject o = JSONObject.parseObject(r.rule);
        if (o == null) {
            return null;
        }
        LnkgRuleBase rule = null;
        JSONArray then = o.getJSONArray(getKeyString(JsonKey.THEN));
        JSONArray ifs = o.getJSONArray(getKeyString(JsonKey.IF));
        JSONObject firstThen = then == null || then.isEmpty() ? null : then.getJSONObject(0);
        if (o.containsKey(getKeyString(JsonKey.RULE_VERSION))
                || o.containsKey(getKeyString(JsonKey.IF_CONDITION))
                || o.containsKey(getKeyString(JsonKey.THEN_CONDITION))) {
            rule = new LnkgCustomRule(o);
        } else if (firstThen != null && firstThen.containsKey(getKeyString(JsonKey.EXEC_RULES))) {
            LnkgRuleExec exec = JSON.toJavaObject(o, LnkgRuleExec.class);
            exec.module_id = o.getInteger(getKeyString(JsonKey.MODULE_ID));
            rule = exec;
        } else if (firstThen != null && (ifs == null || ifs.isEmpty())) {
            rule = new LnkgShortcutRuleExport(o);
        } else if (o.containsKey(getKeyString(JsonKey.MODULE_ID)) && ifs != null) {
            rule = new LnkgRule(o);
        }
        if (rule != null) {
            rule.setClibRuleInfo(r);
        }
        return rule;
    }

    public static String getKeyString(JsonKey key) {
        return key.toString().toLowerCase(Locale.ENGLISH);
    }

    /** Lower-cased, the names are the rule JSON keys. */
    enum JsonKey {
        MODULE_ID,
        MODULE_NAME,
        DESC,
        DESC_DELIMITER,
        IF,
        THEN,
        EXEC_RULES,
        RULE_VERSION,
        IF_CONDITION,
        THEN_CONDITION
    }
}
