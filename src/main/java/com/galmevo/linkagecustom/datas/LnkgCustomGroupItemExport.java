/*
 * Builds a device's config group for the editor from the manifest's group. Each config name is
 * resolved in the manifest under the device's logo id and wrapped, and the prime config names are
 * copied. checkSameConfig then tells whether a rule device item's chosen configs all lie in this
 * group. A config matches by its own name or by its union config's name. existValidConfig is not
 * set here, so it starts true.
 */
package com.galmevo.linkagecustom.datas;

import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgUpdateExcption;

import java.util.ArrayList;

/** A config group of a device with its configs taken from the manifest. */
public class LnkgCustomGroupItemExport implements ILnkgCustomSerializable {
    public String name;
    public ArrayList<LnkgCustomConfigItemExport> configs = new ArrayList<>();
    public ArrayList<String> prime_config = new ArrayList<>();
    /** False when none of the group's configs suits the selected devices. */
    public boolean existValidConfig = true;

    LnkgCustomGroupItemExport(LnkgCustomGroupItem item, String logoId, LnkgCustomManifest manifest)
            throws LnkgEditException {
        if (item == null || manifest == null) {
            throw new LnkgCustomInValidParamException("create LnkgCustomGroupItemExport fail, inner = "
                    + item + ", manifest = " + manifest);
        }
        name = item.name;
        if (item.configs != null) {
            for (String configName : item.configs) {
                // A config missing from the manifest fails the whole group with LnkgUpdateExcption
                // instead of being skipped.
                LnkgCustomConfigItem config = manifest.findUnionConfig(logoId, configName);
                if (config == null) {
                    throw new LnkgUpdateExcption("config " + configName + " of " + logoId + " not in manifest");
                }
                configs.add(new LnkgCustomConfigItemExport(config, manifest, logoId));
            }
        }
        if (item.prime_config != null) {
            prime_config.addAll(item.prime_config);
        }
    }

    /** Whether a device item's configs all belong to this group. */
    public boolean checkSameConfig(ArrayList<LnkgCustomRuleConfigItemExport> ruleConfigs) {
        // Null or empty input gives false, not true.
        if (LnkgCustomUtils.isEmpty(ruleConfigs)) {
            return false;
        }
        for (LnkgCustomRuleConfigItemExport ruleConfig : ruleConfigs) {
            boolean found = false;
            // found is ORed over every config, so the loop never stops early. For example, a rule
            // config named like the union config of the group's second config is found.
            for (LnkgCustomConfigItemExport config : configs) {
                found |= ruleConfig.isSameConfig(config.config_name)
                        || config.union_config != null && ruleConfig.isSameConfig(config.union_config.config_name);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LnkgCustomGroupItemExport)) {
            return false;
        }
        LnkgCustomGroupItemExport that = (LnkgCustomGroupItemExport) o;
        // existValidConfig is not compared, so groups with the same name, configs and prime list
        // are equal whatever it holds.
        return (name == null ? that.name == null : name.equals(that.name)) && configs.equals(that.configs)
                && prime_config.equals(that.prime_config);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal groups hash alike.
        return 31 * (31 * (name == null ? 0 : name.hashCode()) + configs.hashCode()) + prime_config.hashCode();
    }
}
