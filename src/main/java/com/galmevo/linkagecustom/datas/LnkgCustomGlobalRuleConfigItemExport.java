/*
 * Turns a rule's stored global condition into one the screens can edit, and back. The first
 * constructor finds the rule's config by name in the manifest and keeps its value converted from
 * UTC to local time. The second starts with no value, which means the config's default applies.
 * LnkgCustomGlobalRuleConfigItem(export) reads the first value back, turning it into UTC, or falls
 * back to that default.
 */
package com.galmevo.linkagecustom.datas;

import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgUpdateExcption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A global condition of a custom rule for the screens: the manifest's config and the chosen value (local time). */
public class LnkgCustomGlobalRuleConfigItemExport implements Serializable {
    public LnkgCustomConfigItemExport config_name;
    /**
     * Holds at most one value here: the rule's constructor adds one, and an empty list means the
     * default applies.
     */
    public List<LnkgCustomMutexItem> set_value = new ArrayList<>();

    /** The rule's value; throws LnkgUpdateExcption when the manifest lacks the config. */
    public LnkgCustomGlobalRuleConfigItemExport(LnkgCustomGlobalRuleConfigItem inner, LnkgCustomManifest manifest)
            throws LnkgEditException {
        if (inner == null || manifest == null) {
            throw new LnkgCustomInValidParamException("create LnkgCustomGlobalRuleConfigItemExport fail, inner = "
                    + inner + ", manifest = " + manifest);
        }
        LnkgCustomConfigItem config = manifest.findGlobalConfig(inner.config_name);
        if (config == null) {
            throw new LnkgUpdateExcption("global config " + inner.config_name + " not in manifest");
        }
        config_name = new LnkgCustomConfigItemExport(config, manifest);
        // The conversion works on a copy, so inner keeps its value in UTC as the rule stores it.
        LnkgCustomMutexItem value = new LnkgCustomMutexItem(inner);
        // The manifest config's ui type decides the conversion, and only list values are changed.
        value.convertUtcToLocal(config_name.ui_type);
        set_value.add(value);
    }

    /** A new rule's condition: no value chosen yet, the config's default applies. */
    public LnkgCustomGlobalRuleConfigItemExport(LnkgCustomConfigItem config, LnkgCustomManifest manifest)
            throws LnkgEditException {
        config_name = new LnkgCustomConfigItemExport(config, manifest);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LnkgCustomGlobalRuleConfigItemExport)) {
            return false;
        }
        LnkgCustomGlobalRuleConfigItemExport that = (LnkgCustomGlobalRuleConfigItemExport) o;
        // A null config equals only a null config, and the values compare in order.
        return (config_name == null ? that.config_name == null : config_name.equals(that.config_name))
                && set_value.equals(that.set_value);
    }

    @Override
    public int hashCode() {
        return 31 * (config_name == null ? 0 : config_name.hashCode()) + set_value.hashCode();
    }
}
