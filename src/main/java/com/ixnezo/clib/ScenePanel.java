package com.ixnezo.clib;

import com.galmevo.linkage.datas.LinkageManager;

import java.util.List;

/** State of a scene remote panel: battery (0-100, 103 low) and whether it was reported lost. */
public class ScenePanel {
    public int abc_battery;
    public boolean is_low_battery;
    public boolean is_loss;

    public ScenePanel() {}

    /** The ids of the rules a key of the panel (sn slaveSn, on gateway masterSn) runs; null for none. */
    public static List<Integer> getKeyRules(long masterSn, long slaveSn, int keyId) {
        return LinkageManager.getInstance().getHmScenePanelKeyRules(masterSn, slaveSn, keyId);
    }

    /** Reports the panel with this handle lost (loss 1) or found (0); 0 when sent. */
    public static int setLoss(int handle, int loss) {
        return CLib.ClRfScenePanelSetLoss(handle, loss);
    }
}
