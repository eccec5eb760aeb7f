package com.galmevo.linkage.datas;

import java.util.ArrayList;

/** A trigger of a rule: the device kind, the values that fire it and the sns it watches. */
public class LnkgRuleTriggerDeviceConfig {
    public String device;
    public ArrayList<LnkgConfigItemDigest> if_result;
    public ArrayList<Long> if_sn;

    public LnkgRuleTriggerDeviceConfig() {}

    /** The sn of the gateway that slaveSn hangs on, when this trigger watches slaveSn; else 0. */
    long findRuleMasterSn(long slaveSn) {
        if (if_sn == null || !if_sn.contains(slaveSn)) {
            return 0;
        }
        return LinkageManager.getInstance().findMaster(slaveSn);
    }

    /** Whether this trigger fires on the panel key keyPad. */
    boolean findHmPanelKeyId(int keyPad) {
        if (if_result != null) {
            for (LnkgConfigItemDigest item : if_result) {
                if (LnkgRuleExec.CONFIG_NAME_KEY_PAD.equals(item.config_name)
                        && Integer.valueOf(keyPad).equals(item.set_value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
