package com.ixnezo.clib;

/** The name of one key of a scene panel. */
public class CpScenePanelKey {
    public String name;

    public CpScenePanelKey() {}

    public CpScenePanelKey(String name) {
        this.name = name;
    }
}
