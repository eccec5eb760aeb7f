/*
 * Editable form of a custom rule, holding module details, global settings, one if-condition and a
 * list of then actions. The no-argument constructor starts a new version-2 rule seeded with the
 * current manifest's global settings. The other constructor builds the edit form from a stored
 * LnkgCustomRule; when a conversion fails, it keeps the rule but lowers editable so the rule can
 * only be deleted. ruleJsonString works the other way, rebuilding a stored rule from these export
 * objects and serializing that.
 */
package com.galmevo.linkagecustom.datas;

import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgManifest;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleBase;
import com.galmevo.linkage.datas.LnkgUpdateExcption;

import java.util.ArrayList;

public class LnkgCustomRuleExport extends LnkgRuleBase {
    private static final long serialVersionUID = 222222222222222222L;
    /**
     * Stays ALL unless the conversion constructor catches an error.
     */
    private LnkgModuleExport.ABILITY editable = LnkgModuleExport.ABILITY.ALL;

    public Long ruleUid = 0L;
    public int rule_version = 1;
    public int module_id;
    public String module_name;
    public ArrayList<LnkgCustomGlobalRuleConfigItemExport> global_config;
    public LnkgCustomIfConditionExport if_condition;
    public ArrayList<LnkgCustomRuleDeviceItemExport> then_condition;

    public LnkgCustomRuleExport() {
        module_id = CUSTOM_MODULE_ID;
        module_name = "";
        global_config = new ArrayList<>();
        if_condition = new LnkgCustomIfConditionExport();
        then_condition = new ArrayList<>();
        // 首先初始化成新版本
        rule_version = 2;
        // The manifest comes from LinkageManager, so if it is missing the new rule starts with an
        // empty global_config.
        initDefaultGlobalConfig();
    }

    public LnkgCustomRuleExport(LnkgCustomRule innser, LnkgCustomManifest manifest) throws LnkgCustomInValidParamException {
        if (null == innser || null == manifest) {
            throw new LnkgCustomInValidParamException("create LnkgCustomRuleExport fail,inner = " + innser + ",manifest = " + manifest);
        }

        // Base fields are copied before the try, so they remain set even when a later conversion
        // fails.
        this.setBaseRuleInfo(innser);
        try {
            this.module_id = innser.module_id;
            this.rule_version = innser.rule_version;
            this.module_name = innser.module_name;
            this.editable = innser.getEditable();
            // In this constructor an empty source leaves the list null, whereas the no-argument
            // constructor leaves empty lists.
            if (!LnkgCustomUtils.isEmpty(innser.global_config)) {
                global_config = new ArrayList<>();
                for (LnkgCustomGlobalRuleConfigItem itemInner : innser.global_config) {
                    global_config.add(new LnkgCustomGlobalRuleConfigItemExport(itemInner, manifest));
                }
            }

            if (null != innser.if_condition) {
                if_condition = new LnkgCustomIfConditionExport(innser.if_condition, manifest);
            }

            if (null != innser.then_condition && !innser.then_condition.isEmpty()) {
                then_condition = new ArrayList<>();
                for (LnkgCustomRuleDeviceItem itemInner : innser.then_condition) {
                    then_condition.add(new LnkgCustomRuleDeviceItemExport(itemInner, manifest));
                }
            }
        } catch (LnkgUpdateExcption e) {
            e.printStackTrace();
            editable = LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE;
        } catch (LnkgEditException e1) {
            e1.printStackTrace();
            editable = LnkgModuleExport.ABILITY.DELETE_ONLY;
        } catch (Exception e1) {
            e1.printStackTrace();
            editable = LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE;
        }
    }

    private void initDefaultGlobalConfig() {
        try {
            LnkgCustomManifest manifest = LinkageManager.getInstance().getCustomManifest();
            if (null != manifest && null != manifest.global_config) {
                for (LnkgCustomConfigItem item : manifest.global_config) {
                    this.global_config.add(new LnkgCustomGlobalRuleConfigItemExport(item, manifest));
                }
            }
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
    }

    private void setBaseRuleInfo(LnkgRuleBase inner) {
        this.ruleId = inner.ruleId;
        this.enable = inner.enable;
        this.state = inner.state;
        this.last_exec_time = inner.last_exec_time;
        this.json = inner.json;
    }

    public LnkgModuleExport.ABILITY getAbility() {
        return editable;
    }

    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        // Always writes rule_version 2, whatever this rule's own version is. An empty
        // global_config or then_condition leaves the stored list unset. Each action goes through
        // LnkgCustomRuleDeviceItem, which drops mutex settings and unchecked settings that are not
        // primary.
        LnkgCustomRule inner = new LnkgCustomRule();

        inner.module_id = this.module_id;
        inner.module_name = this.module_name;
        inner.rule_version = 2;

        if (!LnkgCustomUtils.isEmpty(global_config)) {
            inner.global_config = new ArrayList<LnkgCustomGlobalRuleConfigItem>(global_config.size());

            for (LnkgCustomGlobalRuleConfigItemExport itemExp : global_config) {
                inner.global_config.add(new LnkgCustomGlobalRuleConfigItem(itemExp));
            }
        }

        inner.if_condition = new LnkgCustomIfCondition(if_condition);

        if (!LnkgCustomUtils.isEmpty(then_condition)) {
            inner.then_condition = new ArrayList<LnkgCustomRuleDeviceItem>(then_condition.size());
            for (LnkgCustomRuleDeviceItemExport itemExp : then_condition) {
                inner.then_condition.add(new LnkgCustomRuleDeviceItem(itemExp));
            }
        }

        return inner.ruleJsonString(manifest);
    }

    @Override
    public boolean equals(Object o) {
        // Does not call super and leaves out editable, ruleUid and the base rule fields, so two
        // rules with the same content but different ids compare equal; hashCode uses the same six
        // fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomRuleExport that = (LnkgCustomRuleExport) o;

        if (module_id != that.module_id) return false;
        if (rule_version != that.rule_version) return false;
        if (module_name != null ? !module_name.equals(that.module_name) : that.module_name != null)
            return false;
        if (global_config != null ? !global_config.equals(that.global_config) : that.global_config != null)
            return false;
        if (if_condition != null ? !if_condition.equals(that.if_condition) : that.if_condition != null)
            return false;
        return then_condition != null ? then_condition.equals(that.then_condition) : that.then_condition == null;
    }

    @Override
    public int hashCode() {
        int result = module_id;
        result = 31 * result + rule_version;
        result = 31 * result + (module_name != null ? module_name.hashCode() : 0);
        result = 31 * result + (global_config != null ? global_config.hashCode() : 0);
        result = 31 * result + (if_condition != null ? if_condition.hashCode() : 0);
        result = 31 * result + (then_condition != null ? then_condition.hashCode() : 0);
        return result;
    }
}
