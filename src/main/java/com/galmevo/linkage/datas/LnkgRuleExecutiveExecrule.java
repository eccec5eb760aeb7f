package com.galmevo.linkage.datas;

import java.util.ArrayList;

/** The action of a scene-panel rule: the ids of the rules it runs. */
public class LnkgRuleExecutiveExecrule {
    public ArrayList<Integer> exec_rules;

    public LnkgRuleExecutiveExecrule() {}
}
