package com.ixnezo.clib;

/** State of a scene remote panel: battery (0-100, 103 low) and whether it was reported lost. */
public class ScenePanel {
    public int abc_battery;
    public boolean is_low_battery;
    public boolean is_loss;

    public ScenePanel() {}

    /** Reports the panel with this handle lost (loss 1) or found (0); 0 when sent. */
    public static int setLoss(int handle, int loss) {
        return CLib.ClRfScenePanelSetLoss(handle, loss);
    }
}
