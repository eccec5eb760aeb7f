package com.galmevo.linkagecustom.datas;

/** A global condition of a custom rule as the rule stores it: {config_name, set_value}, times in UTC. */
public class LnkgCustomGlobalRuleConfigItem extends LnkgCustomMutexItem {
    public String config_name;

    public LnkgCustomGlobalRuleConfigItem() {}

    /** Takes the chosen value (local time on screen), or the config's default when none is chosen. */
    public LnkgCustomGlobalRuleConfigItem(LnkgCustomGlobalRuleConfigItemExport exp) {
        config_name = exp.config_name.config_name;
        if (!LnkgCustomUtils.isEmpty(exp.set_value)) {
            LnkgCustomMutexItem value = new LnkgCustomMutexItem(exp.set_value.get(0));
            value.convertLocalToUtc(exp.config_name.ui_type);
            set_value = value.getSet_value();
        } else {
            setSet_value(exp.config_name.set_value);
        }
    }
}
