package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.airplug.CLibApplication;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A module template of a home, as its JSON file describes it: the trigger devices ("if") and the
 * devices it acts on ("then"), each with its configs. Image urls become local paths once loaded.
 */
public class LnkgModule implements LinkageCache.CacheRegister {
    public int module_id;
    public String module_name;
    public String desc;
    public String desc_delimiter;
    public String min_android_version;
    public ArrayList<String> if_image;
    public ArrayList<String> then_image;
    @JSONField(name = "if")
    public ArrayList<LnkgModuleDeviceConfig> if_config;
    public ArrayList<LnkgModuleDeviceConfig> then;

    private boolean support = true;

    public LnkgModule() {}

    /** False when the template has a key this app does not know: it needs a newer app. */
    static boolean checkJson(JSONObject json) {
        for (String key : json.keySet()) {
            boolean known = false;
            for (JsonKey k : JsonKey.values()) {
                known |= k.toString().toLowerCase(Locale.ENGLISH).equals(key);
            }
            if (!known) {
                return false;
            }
        }
        return true;
    }

    void setSupport(boolean support) {
        this.support = support;
    }

    boolean isSupport() {
        return support;
    }

    /** Starts loading the images; those already on disk are swapped for their path at once. */
    void downloadImage() {
        downloadImage(if_image);
        downloadImage(then_image);
    }

    private void downloadImage(ArrayList<String> urls) {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            String path = LinkageCache.getInstance(CLibApplication.getAppContext())
                    .getCache(urls.get(i), LinkageCache.TYPE.TYPE_IMG, this, 0);
            if (!TextUtils.isEmpty(path)) {
                urls.set(i, path);
            }
        }
    }

    @Override
    public boolean update(String url, String json, int timestamp) {
        return false;
    }

    @Override
    public void updateImage(String url, String path) {
        for (ArrayList<String> urls : new ArrayList[] {if_image, then_image}) {
            if (urls != null && urls.indexOf(url) >= 0) {
                urls.set(urls.indexOf(url), path);
            }
        }
    }

    /** Lower-cased, the template's keys must be one of these. */
    enum JsonKey {
        MODULE_ID, MODULE_NAME, DESC, DESC_DELIMITER, MIN_ANDROID_VERSION, IF_IMAGE, THEN_IMAGE, IF, THEN
    }
}
