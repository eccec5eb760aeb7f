package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One device of a module or module rule for the screens: the device kind ("link_server" for the
 * time conditions), its device types (subtype to ext types) from the manifest, its configs with
 * their values, and the sns of the devices chosen for it.
 */
public class LnkgModuleConfigExport {
    public String device;
    public String show_name;
    public HashMap<Integer, ArrayList<Integer>> deviceTypes = new HashMap<Integer, ArrayList<Integer>>();
    public ArrayList<LnkgConfigItemExport> fixed_config = new ArrayList<LnkgConfigItemExport>();
    public ArrayList<LnkgConfigItemExport> for_user_config = new ArrayList<LnkgConfigItemExport>();
    public ArrayList<Long> sn = new ArrayList<Long>();

    /**
     * Throws LnkgUpdateExcption when the manifest lacks the device or one of its configs: the app
     * needs the newer manifest the module was made for.
     */
    LnkgModuleConfigExport(String device, List<LnkgConfigItemDigest> fixed,
                           List<LnkgConfigItemDigest> forUser, LnkgManifest manifest)
            throws LnkgUpdateExcption {
        this.device = device;
        LnkgManifestDevice dev = null;
        if (!LnkgModuleDeviceConfig.DEVICE_LINK_SERVER.equals(device)) {
            dev = manifest.findDeviceConfig(device);
            if (dev == null) {
                throw new LnkgUpdateExcption("device not in manifest: " + device);
            }
            show_name = dev.show_name;
            for (int i = 0; dev.subtype != null && i < dev.subtype.size(); i++) {
                ArrayList<Integer> exts = new ArrayList<Integer>();
                if (dev.exttype != null && i < dev.exttype.size()) {
                    exts.addAll(dev.exttype.get(i));
                }
                deviceTypes.put(dev.subtype.get(i), exts);
            }
        }
        addConfigs(fixed_config, fixed, dev, manifest);
        addConfigs(for_user_config, forUser, dev, manifest);
    }

    private void addConfigs(ArrayList<LnkgConfigItemExport> out, List<LnkgConfigItemDigest> digests,
                            LnkgManifestDevice dev, LnkgManifest manifest) throws LnkgUpdateExcption {
        if (digests == null) {
            return;
        }
        for (LnkgConfigItemDigest digest : digests) {
            LnkgConfigItem item = dev == null ? manifest.findGlobalConfig(digest.config_name)
                    : dev.findConfig(digest.config_name);
            if (item == null && dev != null) {
                item = manifest.findCommConfig(digest.config_name);
            }
            if (item == null) {
                throw new LnkgUpdateExcption("config not in manifest: " + digest.config_name);
            }
            out.add(item.generateExport(digest.set_value));
        }
    }

    /** The device as a rule stores it: {device, if_result|then_result, if_sn|then_sn}. */
    JSONObject toRuleJson(String area) {
        JSONObject json = new JSONObject(true);
        json.put("device", device);
        JSONArray result = new JSONArray();
        for (LnkgConfigItemExport item : fixed_config) {
            result.add(digestOf(item));
        }
        for (LnkgConfigItemExport item : for_user_config) {
            result.add(digestOf(item));
        }
        json.put(area + "_result", result);
        json.put(area + "_sn", new JSONArray(new ArrayList<Object>(sn)));
        return json;
    }

    /** {config_name, set_value} in the rule's form (UTC times, mapped values), the item untouched. */
    private static JSONObject digestOf(LnkgConfigItemExport item) {
        LnkgConfigItemExport copy = new LnkgConfigItemExport();
        copy.uiType = item.uiType;
        copy.valueMap = item.valueMap;
        copy.setValue = new ArrayList<Integer>(item.setValue);
        JSONObject json = new JSONObject(true);
        json.put("config_name", item.config_name);
        json.put("set_value", copy.getConfigValue());
        return json;
    }
}
