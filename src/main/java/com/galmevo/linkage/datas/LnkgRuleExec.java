/*
 * Models a scene-panel rule whose trigger ("if") is a key press on a "linkage panel" device and
 * whose action ("then") is a list of other rule IDs to run. newHmRuleExec builds such a rule with
 * one trigger config and one then entry. findHmPanelKey matches a gateway SN, slave SN and key
 * against the trigger configs. delScenePanelRule scans every LnkgRuleExec in the current
 * community, removes a rule ID from its then list, and then deletes or re-submits that rule
 * through CLib. The ID helpers only read or write then.get(0), and isRefRuleVaild guards those
 * accesses.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 规则场景系列规则
 */
public class LnkgRuleExec extends LnkgRuleBase{

    static final String DEVICE_VAULE_SCENE_PANEL = "linkage panel";
    static final String CONFIG_NAME_KEY_PAD = "key_pad";
    Integer module_id;

    /**
     * Holds the lowercase names of the JsonKey constants in declaration order, so getKeyString can
     * index by ordinal: MODULE_ID gives "module_id" and THEN gives "then". Locale.ENGLISH keeps
     * lowercasing the same under any default locale; under a Turkish locale, "IF" would otherwise
     * become a dotless-i string.
     */
    private static ArrayList<String> jsonkeys = initKeys();
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (JsonKey k : JsonKey.values()) {
            keys.add(k.toString().toLowerCase(Locale.ENGLISH));
        }

        return keys;
    }
    static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    /**
     * The comparison is case-sensitive, so "THEN" counts as unknown while "then" does not.
     */
    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    @Override
    boolean isRefOtherRule() {
        return true;
    }

    /**
     * fastjson maps this field to the JSON key "if", which a Java field cannot be named because it
     * is a keyword.
     */
    @JSONField(name = "if")
    public ArrayList<LnkgRuleTriggerDeviceConfig> if_devices;
    public ArrayList<LnkgRuleExecutiveExecrule> then;

    public Integer getModule_id() {
        return module_id;
    }

    /**
     * 添加一个新的手持面板规则
     *
     * @param masterSn   网关Sn
     * @param devSlaveSn 手持面板Sn
     * @param pads      手持面板需要执行的操作的键位
     * @param rule_ids  手持面板规则ID
     * @return 已经构造好的手持面板规则
     */
    public static LnkgRuleExec newHmRuleExec(long masterSn, long devSlaveSn, int pads, int[] rule_ids) {
        //手持面板
        LnkgRuleExec hm_new_rule = new LnkgRuleExec();
        hm_new_rule.enable = true;
        hm_new_rule.module_id = 0;
        hm_new_rule.if_devices = new ArrayList<LnkgRuleTriggerDeviceConfig>();
        LnkgRuleTriggerDeviceConfig hm_panel_config = new LnkgRuleTriggerDeviceConfig();
        // The trigger is a single panel config that holds one key_pad digest set to pads and one
        // slave SN, devSlaveSn.
        hm_panel_config.device = LnkgRuleExec.DEVICE_VAULE_SCENE_PANEL;
        hm_panel_config.if_result = new ArrayList<LnkgConfigItemDigest>();
        LnkgConfigItemDigest hm_digeset = new LnkgConfigItemDigest();
        hm_digeset.config_name = LnkgRuleExec.CONFIG_NAME_KEY_PAD;
        hm_digeset.set_value = pads;
        hm_panel_config.if_result.add(hm_digeset);
        hm_panel_config.if_sn = new ArrayList<Long>();
        hm_panel_config.if_sn.add(devSlaveSn);
        hm_new_rule.if_devices.add(hm_panel_config);


        hm_new_rule.then = new ArrayList<LnkgRuleExecutiveExecrule>();
        LnkgRuleExecutiveExecrule new_exec_rule = new LnkgRuleExecutiveExecrule();
        new_exec_rule.exec_rules = new ArrayList<Integer>();
        // A null rule_ids still adds an empty exec_rules list as then[0], so isRefRuleVaild is
        // true while isRefRuleEmpty is also true.
        if (rule_ids != null) {
            for (int rule_id : rule_ids) {
                new_exec_rule.exec_rules.add(rule_id);
            }
        }
        hm_new_rule.then.add(new_exec_rule);
        return hm_new_rule;
    }

    /**
     * 获得规则中封装的包含的手持面板Sn, 键位和rule_id
     *
     * @param devSn      网关Sn
     * @param devSlaveSn 手持面板Sn
     * @param keyPad     手持面板的键位
     * @return 匹配时返回当前规则, 否则返回null
     */
    public LnkgRuleExec findHmPanelKey(long devSn, long devSlaveSn, int keyPad) {
        // 场景手持面板规则组
        if (if_devices == null || if_devices.size() <= 0) {
            return null;
        }

        // Each non-null config is asked which master SN owns devSlaveSn. The rule matches only if
        // that master equals devSn and the same config also holds keyPad, and the first match
        // returns this rule.
        for (int index = 0; index < if_devices.size(); index++) {
            LnkgRuleTriggerDeviceConfig if_device = if_devices.get(index);
            if (if_device != null) {
                long group_sn = if_device.findRuleMasterSn(devSlaveSn);
                if (group_sn == devSn && if_device.findHmPanelKeyId(keyPad)) {
                    // 当前传入的子设备是当前的手持面板主人，并且在该手持面板中发现对应的键位，即传入的devSlaveSn键位由当前手持面板管理
                    return this;
                }
            }
        }
        return null;
    }

    /**
     * 从场景手持面板规则中清除指定的某条then规则
     *
     * @param rule_id 要清除的某条规则id
     */
    public void delScenePanelRule(int rule_id) {
        // This works on the current community's rule list, not on this instance's fields. If there
        // is no current community, nothing happens.
        LinkageCommunity community = LinkageManager.getInstance().findCommunityById(LinkageManager.getInstance().getCurrentCommunityId());
        if (community == null)
            return;

        boolean is_changed = false;
        for (LnkgRuleBase item_rule : community.rules) {
            if (item_rule instanceof LnkgRuleExec) {
                ArrayList<Integer> exec_rules = ((LnkgRuleExec) item_rule).getRulesId();
                if (exec_rules == null) {
                    continue;
                }

                // The flag is reset for each rule so that a change to one rule does not cause an
                // update of the next.
                is_changed = false;
                for (int item_rule_id : exec_rules) {
                    // 发现目标
                    if (item_rule_id == rule_id) {
                        is_changed = true;
                        // The (Integer) cast selects remove(Object) rather than remove(int index).
                        // The break is needed because going on with the for-each after a removal
                        // would throw ConcurrentModificationException, so only the first match is
                        // removed from each rule. exec_rules is the rule's own then[0] list, so
                        // the in-memory rule changes directly.
                        exec_rules.remove((Integer) item_rule_id);
                        break;
                    }
                }

                if (is_changed) {
                    int hanle = LinkageManager.getInstance().getCurrentCommunityHandle();
                    int community_idx = LinkageManager.getInstance().getCurrentCommunityId();
                    int exec_rule_id = item_rule.ruleId;

                    // 若then之后为空，则需删除该规则
                    if (exec_rules.size() == 0) {
                        // A rule whose then list is now empty is deleted by its ruleId. Otherwise,
                        // at 154, the whole rule is serialized again and submitted under the same
                        // ruleId with its current enable flag.
                        CLib.ClLkCommunityRuleDel(hanle, community_idx, exec_rule_id);
                    } else {
                        String item_json = JSON.toJSONString(item_rule);
                        CLib.ClLkCommunityRuleAdd(hanle, community_idx, exec_rule_id, item_json, item_rule.enable);
                    }
                }
            }
        }
    }

    @Override
    public String ruleJsonString(LnkgManifest minifest) throws Exception {
        return JSON.toJSONString(this);
    }

    /**
     * Returns the live then[0] list, not a copy, so callers such as delScenePanelRule change the
     * rule itself. Returns null when then is missing or malformed.
     */
    ArrayList<Integer> getRulesId() {
        return isRefRuleVaild() ? then.get(0).exec_rules : null;
    }

    /**
     * True when then is invalid or when then[0] holds no IDs.
     */
    boolean isRefRuleEmpty() {
        return !(isRefRuleVaild() && then.get(0).exec_rules.size() > 0);
    }

    boolean isRefRuleVaild() {
        return !(then == null || then.size() == 0 || then.get(0).exec_rules == null);
    }

    /**
     * Replaces the IDs in then[0] in place, and an empty array clears them. It does nothing when
     * then is invalid or rule_ids is null.
     */
    void setScenePanelRules(int[] rule_ids) {
        if (isRefRuleVaild() && rule_ids != null) {
            then.get(0).exec_rules.clear();
            for (int rule_id : rule_ids) {
                then.get(0).exec_rules.add(rule_id);
            }
        }
    }

    enum JsonKey {
        MODULE_ID,
        IF,
        THEN
    }
}
