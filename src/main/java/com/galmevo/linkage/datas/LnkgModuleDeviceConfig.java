package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * One device of a module template: the device kind as the manifest names it, the configs the
 * template fixes and those the user sets. The cloud server ("link_server") stands for the time
 * conditions, whose configs are the manifest's global ones.
 */
public class LnkgModuleDeviceConfig {
    static final String DEVICE_LINK_SERVER = "link_server";

    public String device;
    public ArrayList<LnkgConfigItemDigest> fixed_config;
    public ArrayList<LnkgConfigItemDigest> for_user_config;

    public LnkgModuleDeviceConfig() {}

    boolean isGlobalConfig() {
        return DEVICE_LINK_SERVER.equals(device);
    }

    String primeKey() {
        return device;
    }
}
