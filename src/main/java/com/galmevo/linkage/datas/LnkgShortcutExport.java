/*
 * Export form of LnkgShortcut: it copies all four of its fields and adds ruleSns, the slave device
 * SNs tied to the bound rule. setRuleSn replaces the list contents, and a null argument just
 * empties it.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 导出的快捷提取规则
 */
public class LnkgShortcutExport {
    public boolean isLastExecute;
    public boolean isBound;     // 是否绑定了规则，若false，则bindRuleId无效
    public int bindRuleId;      // 绑定的规则id
    public String name;         // 快捷键名称
    public ArrayList<Long> ruleSns = new ArrayList<>();       // 绑定的子设备sn

    LnkgShortcutExport(LnkgShortcut shortcut) {
        isBound = shortcut.isBound;
        name = shortcut.name;
        bindRuleId = shortcut.bindRuleId;
        isLastExecute = shortcut.isLastExecute;
    }

    void setRuleSn(ArrayList<Long> serials) {
        ruleSns.clear();
        if (serials != null) {
            ruleSns.addAll(serials);
        }
    }
}
