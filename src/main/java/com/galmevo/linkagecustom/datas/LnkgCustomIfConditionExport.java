/*
 * Turns a rule's stored if-condition into one the screens can edit. The relation is copied through
 * its setter, and each stored trigger is wrapped with the manifest. Any wrapped item not in
 * trigger mode is switched to it and its selected group chosen again.
 */
package com.galmevo.linkagecustom.datas;

import com.galmevo.linkage.datas.LnkgEditException;

import java.io.Serializable;
import java.util.ArrayList;

/** The triggers of a custom rule for the screens, and whether all ("and") or any ("or") must fire. */
public class LnkgCustomIfConditionExport implements Serializable {
    public ArrayList<LnkgCustomRuleDeviceItemExport> triggers = new ArrayList<>();
    /**
     * Stays "and" when the stored relation is null or anything but "and" or "or", because the
     * setter ignores such values.
     */
    private String trigger_relation = "and";

    public LnkgCustomIfConditionExport() {}

    public LnkgCustomIfConditionExport(LnkgCustomIfCondition inner, LnkgCustomManifest manifest)
            throws LnkgEditException {
        if (inner == null || manifest == null) {
            throw new LnkgCustomInValidParamException("create LnkgCustomIfConditionExport fail, inner = "
                    + inner + ", manifest = " + manifest);
        }
        // The result is ignored, so an unknown relation leaves the default.
        setTriggerRelation(inner.trigger_relation);
        if (inner.triggers != null) {
            for (LnkgCustomRuleDeviceItem item : inner.triggers) {
                LnkgCustomRuleDeviceItemExport trigger = new LnkgCustomRuleDeviceItemExport(item, manifest);
                // a device that can act too was read as an action: it is a trigger here
                if (!trigger.getConfigTrigger()) {
                    trigger.setConfigTrigger(true);
                    // The selected group is recomputed after the flag changes, since the one
                    // picked while the item was read as an action may not fit a trigger.
                    trigger.current_select_group = trigger.checkCurrentSelectGroup(true);
                }
                triggers.add(trigger);
            }
        }
    }

    public String getTriggerRelation() {
        return trigger_relation;
    }

    /** Only "and" and "or" are taken. */
    public boolean setTriggerRelation(String relation) {
        if ("and".equals(relation) || "or".equals(relation)) {
            trigger_relation = relation;
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LnkgCustomIfConditionExport)) {
            return false;
        }
        LnkgCustomIfConditionExport that = (LnkgCustomIfConditionExport) o;
        // trigger_relation is never null, as only the two literals are assigned. Triggers compare
        // in order, so the same triggers reordered are unequal.
        return trigger_relation.equals(that.trigger_relation) && triggers.equals(that.triggers);
    }

    @Override
    public int hashCode() {
        return 31 * trigger_relation.hashCode() + triggers.hashCode();
    }
}
