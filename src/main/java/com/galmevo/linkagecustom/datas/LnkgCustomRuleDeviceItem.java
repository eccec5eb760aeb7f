/*
 * Stored form of one rule action, which is either a delay or a device-setting action, told apart
 * by item_type. The constructor copies from the editable export and keeps only settings that are
 * not mutex-controlled and that are either primary or checked. Each getter returns its field only
 * when item_type matches that field's kind, and null otherwise, and each setter switches item_type
 * to its own kind. checkJson validates incoming JSON keys against the known names and the
 * manifest, including keys nested in configs and in sn objects.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomRuleDeviceItem {
    protected String device;
    // 多对多联动组
    public ArrayList<LnkgGwGroup> group;
    protected ArrayList<LnkgCustomDevSn> sn;
    protected String trigger_relation;
    public ArrayList<LnkgCustomRuleConfigItem> configs;

    // 该字段仅用作区分规则动作类型 1： 普通延时动作 2： 设备控制动作
    @JSONField(serialize = false)
    private int item_type = LnkgCustomRuleDeviceItemExport.TYPE_DELAY;

    // 配置延时时间
    protected Integer delay;

    public LnkgCustomRuleDeviceItem() {
    }

    /**
     * Copies only the fields of the matching kind. The sn and group lists are rebuilt as new
     * lists, so later changes to the export's lists do not reach this item, though sn elements are
     * shared.
     */
    public LnkgCustomRuleDeviceItem(LnkgCustomRuleDeviceItemExport exp) {
        this.item_type = exp.getItemType();
        if (this.item_type == LnkgCustomRuleDeviceItemExport.TYPE_DELAY) {
            delay = exp.delay;
        } else if (this.item_type == LnkgCustomRuleDeviceItemExport.TYPE_CONFIG) {
            device = exp.device.device;
            trigger_relation = exp.getTriggerRelation();
            if (!LnkgCustomUtils.isEmpty(exp.sn)) {
                sn = new ArrayList<>(exp.sn.size());
                sn.addAll(exp.sn);
            }
            if (!LnkgCustomUtils.isEmpty(exp.group)) {
                group = new ArrayList<>();
                for (LnkgGwGroupExport groupExp : exp.group) {
                    group.add(new LnkgGwGroup(groupExp));
                }
            }
            if (!LnkgCustomUtils.isEmpty(exp.configs)) {
                configs = new ArrayList<>(exp.configs.size());
                for (LnkgCustomRuleConfigItemExport cfgExp : exp.configs) {
                    // Drops mutex-controlled settings, and drops unchecked settings unless they
                    // are marked primary.
                    if (cfgExp.config_name.mutex_state == LnkgCustomConfigItemExport.MUTEX_STATE_NONE && (cfgExp.isPrimeConfig || cfgExp.checked)) {
                        configs.add(new LnkgCustomRuleConfigItem(cfgExp));
                    }
                }
            }
        }
    }

    /**
     * Returns false for null input, or for any key outside jsonkeys that the manifest neither
     * accepts as compatible nor, when useExtraDelay is set, finds as an extra then-config. "delay"
     * is not a JsonKey, so it passes only through these manifest checks. A null key set also gives
     * false.
     */
    public static boolean checkJson(JSONObject json, LnkgCustomManifest manifest, boolean useExtraDelay) {
        if (json == null || null == manifest) {
            return false;
        }

        Set<String> keys = json.keySet();
        if (null != keys) {
            for (String key : keys) {
                if (isUnknownKey(key)) {
                    if (!manifest.compatibilityKey(key) &&
                            !(useExtraDelay && null != manifest.findThenExtraConfig(key))) {
                        return false;
                    }
                }
            }

            // 检测配置项中是否含有非法key
            JSONArray array = json.getJSONArray(getKeyString(JsonKey.CONFIGS));
            if (null != array) {
                for (int i = 0; i < array.size(); i++) {
                    // A null element reads as having no unknown key and passes.
                    if (LnkgCustomRuleConfigItem.containUnknownKey(array.getJSONObject(i), manifest)) {
                        return false;
                    }
                }
            }

            array = json.getJSONArray(getKeyString(JsonKey.SN));
            if (null != array) {
                for (int i = 0; i < array.size(); i++) {
                    // Only object entries are checked; bare numeric sn entries carry no keys.
                    Object o = array.get(i);
                    if (o instanceof JSONObject) {
                        if (LnkgCustomDevSn.containUnknownKey((JSONObject) o, manifest)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        return false;
    }

    enum JsonKey {
        DEVICE, TRIGGER_RELATION, SN, GROUP, CONFIGS
    }

    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> keyList = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            keyList.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keyList;
    }

    static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    @JSONField(serialize = false)
    public int getItem_type() {
        return item_type;
    }

    public String getDevice() {
        return item_type == LnkgCustomRuleDeviceItemExport.TYPE_CONFIG ? device : null;
    }

    public void setDevice(String device) {
        this.device = device;
        item_type = LnkgCustomRuleDeviceItemExport.TYPE_CONFIG;
    }

    /**
     * Output mixes types: entries that have a slave sn are returned as objects, and the others as
     * bare master_sn numbers, matching the two forms setSn accepts. Gives null for a delay action
     * or when no sn is set.
     */
    public ArrayList<?> getSn() {
        ArrayList<?> snArray = null;

        if (item_type == LnkgCustomRuleDeviceItemExport.TYPE_CONFIG && this.sn != null) {
            snArray = new ArrayList<>();
            for (LnkgCustomDevSn devSn : sn) {
                if (devSn.existSlaveSn()) {
                    ((ArrayList<LnkgCustomDevSn>) snArray).add(devSn);
                } else {
                    ((ArrayList<Long>) snArray).add(devSn.master_sn);
                }
            }
        }

        return snArray;
    }

    @SuppressWarnings("unchecked")
    public void setSn(JSONArray sn) {
        // Replaces any earlier list rather than appending to it.
        this.sn = new ArrayList<LnkgCustomDevSn>();
        for (int i = 0; i < sn.size(); ++i) {
            Object object = sn.get(i);
            // Bare numbers become master-only entries; elements that are neither number nor
            // object are dropped.
            if (object instanceof Long || object instanceof Integer) {
                this.sn.add(new LnkgCustomDevSn(((Number) object).longValue()));
            } else if (object instanceof JSONObject) {
                LnkgCustomDevSn devSn = JSONObject.toJavaObject((JSONObject) object, LnkgCustomDevSn.class);
                this.sn.add(devSn);
            }
        }
        // Setting sn alone is enough to mark the item as a device action.
        item_type = LnkgCustomRuleDeviceItemExport.TYPE_CONFIG;
    }

    public String getTrigger_relation() {
        return item_type == LnkgCustomRuleDeviceItemExport.TYPE_CONFIG ? trigger_relation : null;
    }

    public void setTrigger_relation(String trigger_relation) {
        this.trigger_relation = trigger_relation;
        item_type = LnkgCustomRuleDeviceItemExport.TYPE_CONFIG;
    }

    public Integer getDelay() {
        return item_type == LnkgCustomRuleDeviceItemExport.TYPE_DELAY ? delay : null;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
        item_type = LnkgCustomRuleDeviceItemExport.TYPE_DELAY;
    }
}
