/*
 * Extracts from a rule's JSON object its module id and name, its description fields, and the slave
 * device SNs that its then actions control. The constructor reads the top-level keys through
 * LnkgRule's key names. It then walks each then entry: group entries are resolved to device SNs by
 * LnkgLightGroupShortcutHelper, and then_sn entries are read either as bare numbers or as objects
 * carrying a slave_sn array. Every SN found accumulates in includeDevSns, which stays empty when
 * there is no then array.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;

/**
 * 导出的快捷提取规则
 */
public class LnkgShortcutRuleExport extends LnkgRuleBase{

    public static final String KEY_GROUP = "group";
    public static final String KEY_GROUP_GWSN = "gwsn";
    public static final String KEY_GROUP_GID = "gid";
    public static final String KEY_SLAVE_SN = "slave_sn";
    public static final String KEY_THEN_SN = "then_sn";

    public String desc;
    public String desc_delimiter;
    public ArrayList<Long> includeDevSns = new ArrayList<>();
    public String module_name;
    public int module_id;

    public LnkgShortcutRuleExport(JSONObject jsonObject) {
        // fastjson's getIntValue yields 0 for a missing key, while getString yields null, so
        // absent fields give module_id 0 and null strings.
        module_id = jsonObject.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
        module_name = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
        desc = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
        desc_delimiter = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
        JSONArray thenArray = jsonObject.getJSONArray(getKeyString(JsonKey.THEN));
        if (thenArray != null) {
            for (int i = 0 ; i < thenArray.size(); i++) {
                JSONObject thenObject = thenArray.getJSONObject(i);
                if (thenObject != null) {
                    // 若存在[{"group": [{"gwsn": "7d296103d5500700", "gid": [1,2]}]}]则表示使用“灯组”
                    JSONArray groupArray = thenObject.getJSONArray(KEY_GROUP);
                    if (groupArray != null) {
                        // If any group entry fails, for example one that is not a JSONObject, the
                        // remaining groups of this then entry are abandoned. SNs already collected
                        // are kept, and then_sn parsing below still runs.
                        try {
                            // 支持多个
                            for (int j = 0 ; j < groupArray.size(); j ++) {
                                Object jsonGroup = groupArray.get(j);
                                long devSns[] = LnkgLightGroupShortcutHelper.findDevSnsByGroupIngo((JSONObject) jsonGroup);
                                if (devSns != null && devSns.length > 0) {
                                    for (long slaveSn : devSns) {
                                        // Group SNs are deduplicated here, but SNs from then_sn
                                        // below are added without a check, so includeDevSns can
                                        // hold repeats.
                                        if (includeDevSns.contains(slaveSn)) {
                                            continue;
                                        }
                                        includeDevSns.add(slaveSn);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 解析单个子设备
                    JSONArray snArray = thenObject.getJSONArray(KEY_THEN_SN);
                    if (snArray != null) {
                        try {
                            // 支持多个
                            for (int j = 0 ; j < snArray.size(); j ++) {
                                Object sn = snArray.get(j);
                                // 若控制单个设备，则then_sn里是long，若控制灯组，则为灯组信息，此处可能会抛出异常
                                if (sn instanceof Long || sn instanceof Integer) {
                                    includeDevSns.add(((Number) sn).longValue());
                                } else if (sn instanceof JSONObject) {
                                    JSONArray slaveSnArray = ((JSONObject)sn).getJSONArray(KEY_SLAVE_SN);
                                    if (slaveSnArray != null) {
                                        for (int k = 0 ; k < slaveSnArray.size(); k ++) {
                                            // 把所有从设备的ID保存到includeDevSns中
                                            Long slaveSn = slaveSnArray.getLong(k);
                                            // Only positive SNs are kept. A null element makes
                                            // this unboxing throw, which lands in the catch below
                                            // and ends this then_sn array.
                                            if (slaveSn > 0) {
                                                includeDevSns.add(slaveSn);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // On failure the error is only logged, and the SNs gathered before it
                            // stay in includeDevSns.
                            Log.CLibService.e("--debug get sns error. snArray:" + snArray.toJSONString());
                            Log.CLibService.e("--debug get sns error. message:" + e.getMessage());
                        }
                    }
                }
            }
        }
    }
}
