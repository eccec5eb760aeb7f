/*
 * Builds the screen form of a module in one of two ways. From a template, each if and then device
 * becomes a LnkgModuleConfigExport checked against the manifest. From a stored rule, each device's
 * values are split into fixed and user configs by the template's fixed list. A failed manifest
 * match is caught and lowers the ability to DELETE_NEED_UPDATE, so callers read getAbility before
 * offering editing.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * A module template, or the module rule made from one, for the screens: its triggers and the
 * devices it acts on, each with the manifest's configs and their values.
 */
public class LnkgModuleExport {
    public enum ABILITY {
        ALL,
        DELETE_ONLY,
        DELETE_NEED_UPDATE
    }

    public int module_id;
    public String module_name;
    public String desc;
    public String desc_delimiter;
    public ArrayList<String> if_image;
    public ArrayList<String> then_image;
    public ArrayList<LnkgModuleConfigExport> triggers = new ArrayList<LnkgModuleConfigExport>();
    public ArrayList<LnkgModuleConfigExport> executives = new ArrayList<LnkgModuleConfigExport>();

    private ABILITY ability = ABILITY.ALL;

    /**
     * Throws only when the module or manifest is null. An unknown device or config is caught
     * instead: the devices built before it stay in the lists, and ability becomes
     * DELETE_NEED_UPDATE.
     */
    public LnkgModuleExport(LnkgModule module, LnkgManifest manifest) throws LnkgEditException {
        if (module == null || manifest == null) {
            throw new LnkgEditException("module " + module + " or manifest " + manifest + " missing");
        }
        setModuleInfo(module);
        if (!module.isSupport()) {
            ability = ABILITY.DELETE_NEED_UPDATE;
        }
        try {
            if (module.if_config != null) {
                for (LnkgModuleDeviceConfig dc : module.if_config) {
                    triggers.add(new LnkgModuleConfigExport(dc.device, dc.fixed_config,
                            dc.for_user_config, manifest));
                }
            }
            if (module.then != null) {
                for (LnkgModuleDeviceConfig dc : module.then) {
                    executives.add(new LnkgModuleConfigExport(dc.device, dc.fixed_config,
                            dc.for_user_config, manifest));
                }
            }
        } catch (Exception e) {
            ability = ABILITY.DELETE_NEED_UPDATE;
        }
    }

    /**
     * The module rule: its values and devices, with the names and images of its template when
     * the home still has it. Fails into an ability instead of throwing.
     */
    LnkgModuleExport(LnkgRule rule, LnkgManifest manifest) {
        // The template is looked up by id so its images come along. The rule's own id, name and
        // texts then overwrite what setModuleInfo copied.
        LnkgModule module = LinkageManager.getInstance().findInnerModule(rule.module_id);
        if (module != null) {
            setModuleInfo(module);
        }
        module_id = rule.module_id;
        module_name = rule.module_name;
        desc = rule.desc;
        desc_delimiter = rule.desc_delimiter;
        // Without a manifest no device can be resolved, so triggers and executives stay empty.
        if (manifest == null) {
            ability = ABILITY.DELETE_NEED_UPDATE;
            return;
        }
        try {
            // When the home no longer has the template, a null template list is passed, and every
            // config of the rule counts as the user's.
            addRuleDevices(triggers, rule.if_devices, module == null ? null : module.if_config, manifest);
            addRuleDevices(executives, rule.then_devices, module == null ? null : module.then, manifest);
        } catch (Exception e) {
            ability = ABILITY.DELETE_NEED_UPDATE;
        }
    }

    private void setModuleInfo(LnkgModule module) {
        module_id = module.module_id;
        module_name = module.module_name;
        desc = module.desc;
        desc_delimiter = module.desc_delimiter;
        if_image = module.if_image;
        then_image = module.then_image;
    }

    /** A rule's configs that the template fixes stay fixed; the others are the user's. */
    private static void addRuleDevices(ArrayList<LnkgModuleConfigExport> out,
                                       ArrayList<LnkgRule.DeviceValues> devices,
                                       ArrayList<LnkgModuleDeviceConfig> template,
                                       LnkgManifest manifest) throws LnkgUpdateExcption {
        for (int i = 0; i < devices.size(); i++) {
            LnkgRule.DeviceValues values = devices.get(i);
            ArrayList<LnkgConfigItemDigest> fixed = new ArrayList<LnkgConfigItemDigest>();
            ArrayList<LnkgConfigItemDigest> forUser = new ArrayList<LnkgConfigItemDigest>();
            // Rule devices are matched to template devices by position, not by device name. The
            // i-th rule device takes the i-th template entry, and any rule device past the
            // template's end gets none.
            LnkgModuleDeviceConfig dc = template != null && i < template.size() ? template.get(i) : null;
            for (LnkgConfigItemDigest digest : values.result) {
                boolean isFixed = false;
                if (dc != null && dc.fixed_config != null) {
                    for (LnkgConfigItemDigest f : dc.fixed_config) {
                        // A config is fixed when any fixed entry of the template device has the
                        // same name. For example, a template that fixes "power" puts the rule's
                        // "power" value in fixed and its "brightness" value in forUser.
                        isFixed |= f.config_name != null && f.config_name.equals(digest.config_name);
                    }
                }
                (isFixed ? fixed : forUser).add(digest);
            }
            LnkgModuleConfigExport export = new LnkgModuleConfigExport(values.device, fixed, forUser, manifest);
            // The constructor only resolves configs against the manifest, so the chosen sns are
            // added afterwards.
            export.sn.addAll(values.sn);
            out.add(export);
        }
    }

    /** The trigger that gives the module its kind: the first device trigger, else the timer; -1 if none. */
    public int primeTriggerIndex() {
        // For example, triggers [link_server, sensor] give 1, [link_server] alone gives 0, and no
        // triggers give -1.
        for (int i = 0; i < triggers.size(); i++) {
            if (!LnkgModuleDeviceConfig.DEVICE_LINK_SERVER.equals(triggers.get(i).device)) {
                return i;
            }
        }
        return triggers.isEmpty() ? -1 : 0;
    }

    public ABILITY getAbility() {
        return ability;
    }
}
