package com.ixnezo.utils.widget;

import java.io.Serializable;

/** One slot of the widget: a shortcut rule of the home; valid when the cloud named a rule. */
public class FastRules implements Serializable {
    public String rule_name;
    public int rule_id;
    public boolean isVaild;

    /** One entry of FastRuleListBean's list, ending in the "," that joins it to the next. */
    @Override
    public String toString() {
        return "{\"name\":\"" + rule_name + "\",\"rule_id\":" + rule_id + ",\"valid\":" + isVaild + "},";
    }
}
