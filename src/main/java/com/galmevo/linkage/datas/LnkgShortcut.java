/*
 * Copies a shortcut key's bound flag, name and bound rule ID from a CLib shortcut record; the
 * constructor leaves isLastExecute false.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgShortcut;

/**
 * 快捷键信息
 */
public class LnkgShortcut {
    public boolean isLastExecute;
    public boolean isBound;     // 是否绑定了规则，若false，则bindRuleId无效
    public int bindRuleId;      // 绑定的规则id
    public String name;         // 快捷键名称

    public LnkgShortcut(ClibLnkgShortcut clib) {
        isBound = clib.valid;
        name = clib.name;
        bindRuleId = clib.rule_id;
    }
}
