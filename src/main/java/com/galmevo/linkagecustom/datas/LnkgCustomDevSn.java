/*
 * Holds a selected device's serial numbers: one master serial and an optional list of slave
 * serials. It also checks parsed JSON for keys this type does not accept. Accepted keys are the
 * enum names in lowercase, kept in a static list indexed by ordinal. A key outside that list still
 * passes when the manifest lists it as a compatibility key.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.linkage.datas.RfSn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

/**
 * 选择设备的sn
 */
public class LnkgCustomDevSn extends RfSn{

    private static final long serialVersionUID = 333333333333333333L;

    public LnkgCustomDevSn() {
        super();
    }

    public LnkgCustomDevSn(long sn) {
        super(sn);
    }

    /**
     * The slaves are copied into a new list only when at least one is given. With none, slave_sn
     * keeps whatever the no-arg super constructor left.
     */
    public LnkgCustomDevSn(long masn, Long... slaves) {
        super();
        this.master_sn = masn;
        if (slaves != null && slaves.length > 0) {
            this.slave_sn = new ArrayList<>();
            slave_sn.addAll(Arrays.asList(slaves));
        }
    }

    public LnkgCustomDevSn(LnkgCustomDevSn devSn) {
        super(devSn);
    }

    enum JsonKey {
        /** 从设备sn */
        SLAVE_SN,
        /** 主设备sn */
        MASTER_SN
    }
    /** json key */
    private static ArrayList<String> jsonkeys = initKeys();

    /**
     * 验证json的合法性
     *
     * @param json json串
     * @param manifest 配置清单文件
     * @return 返回true表示json中存在不支持且不兼容的key
     */
    public static boolean containUnknownKey(JSONObject json, LnkgCustomManifest manifest) {
        // A null json or manifest counts as having no unknown key, so this returns false.
        if (json == null || manifest == null) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (keys != null) {
            for (String key : keys) {
                // A key fails only when it is outside the enum list and also absent from the
                // manifest's compatibility_keys.
                if (isUnknownKey(key)) {
                    if (!manifest.compatibilityKey(key)) {
                        return true;
                    }
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 获取Json的key string
     *
     * @param key {@link JsonKey}
     */
    static String getKeyString(JsonKey key) {
        // Relies on jsonkeys being built in enum order, so the ordinal picks the matching name.
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 初始化Json key
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<>();
        for (JsonKey key : JsonKey.values()) {
            // The ENGLISH locale keeps lowercasing independent of the device locale, so MASTER_SN
            // always becomes master_sn.
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    /**
     * 判断json的key是否支持
     *
     * @return 返回true表示不支持
     */
    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }
    /**
     * 返回存在从设备sn
     */
    public boolean existSlaveSn() {
        return slave_sn != null && !slave_sn.isEmpty();
    }

    public ArrayList<Long> getSlave_sn() {
        // Returns a new list holding the same elements, so callers can change it without touching
        // slave_sn. Returns null, not an empty list, when slave_sn is null.
        ArrayList<Long> slaves = null;
        if (slave_sn != null) {
            slaves = new ArrayList<>(slave_sn.size());
            slaves.addAll(slave_sn);
        }
        return slaves;
    }
}
