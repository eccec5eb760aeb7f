package com.ixnezo.clib;

/** State of a scene panel with named keys. */
public class CpScenePanel {
    public int key_num;
    public CpScenePanelKey[] key_conf;

    public CpScenePanel() {}

    /** The panel reported its keys. */
    public boolean isDataValid() {
        return key_num > 0;
    }
}
