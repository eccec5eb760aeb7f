package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A category of the device chooser: its name and the manifest devices it gathers. */
public class LnkgCustomCategory {
    private static final List<String> KEYS = Arrays.asList("name", "icon", "devices");

    public String name;
    public String icon;
    public ArrayList<String> devices;

    public LnkgCustomCategory() {}

    /** True for a key neither known nor listed as compatible: the entry is dropped. */
    public static boolean containUnknownKey(JSONObject json) {
        if (json == null) {
            return false;
        }
        for (String key : json.keySet()) {
            if (!KEYS.contains(key) && !LnkgCustomManifest.isCompatibilityKey(key)) {
                return true;
            }
        }
        return false;
    }
}
