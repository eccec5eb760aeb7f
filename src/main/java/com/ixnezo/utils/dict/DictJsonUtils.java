/*
 * Reads and writes the JSON stored under each device key with fastjson: a NameDictValue holding a
 * valid number and a list of NameInfo id/name pairs. buildNameValue creates a fresh one-entry
 * value. containsId, insertName and updateName each parse an existing string, and NameDict chooses
 * between insert and update based on containsId. Parse or serialization errors are printed, and
 * the input string or false is returned instead of throwing.
 */
package com.ixnezo.utils.dict;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Dict 字典Json相关工具
 */
class DictJsonUtils {

    /**
     * Valid number written into every value built from scratch.
     */
    private static final int DEF_VALID_NUMBER = 1;

    protected static String buildNameValue(int id, String name) {
        NameDictValue value = new NameDictValue();
        value.mValidNumber = DEF_VALID_NUMBER;
        value.mNames = new ArrayList<>();
        value.mNames.add(new NameInfo(id, name));
        JSONObject jsonObject = new JSONObject();
        String result;
        try {
            result = JSONObject.toJSONString(value);
        } catch (Exception e) {
            e.printStackTrace();
            // On serialization failure the result is an empty JSON object, "{}", not null.
            result = jsonObject.toJSONString();
        }
        return result;
    }

    /**
     * Returns false for an empty string, unparsable JSON or a null name list, as well as when no
     * entry has the id.
     */
    protected static boolean containsId(String json, int id) {
        if (!TextUtils.isEmpty(json)) {
            try {
                NameDictValue nameDictValue = JSONObject.parseObject(json, NameDictValue.class);
                if (nameDictValue.mNames != null) {
                    Iterator<NameInfo> iterator = nameDictValue.mNames.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().id == id) {
                            return true;
                        }
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected static String insertName(String json, int id, String name) {
        String jsonResult = json;
        if (!TextUtils.isEmpty(json)) {
            try {
                NameDictValue nameDictValue = JSONObject.parseObject(json, NameDictValue.class);
                if (nameDictValue.mNames != null) {
                    // Appends without a duplicate check; callers check containsId first. Example:
                    // [{0,"A"}] with id 1 and name "B" becomes [{0,"A"},{1,"B"}].
                    nameDictValue.mNames.add(new NameInfo(id, name));
                    jsonResult = JSONObject.toJSONString(nameDictValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonResult;
    }

    /**
     * Only the first entry with a matching id is renamed; if no entry matches or the list is null,
     * the input string is returned unchanged.
     */
    protected static String updateName(String json, int id, String name) {
        String jsonResult = json;
        if (!TextUtils.isEmpty(json)) {
            try {
                NameDictValue nameDictValue = JSONObject.parseObject(json, NameDictValue.class);
                if (nameDictValue.mNames != null) {
                    int index = -1;
                    for (int i = 0; i < nameDictValue.mNames.size(); i++) {
                        NameInfo nameInfo = nameDictValue.mNames.get(i);
                        if (nameInfo.id == id) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        nameDictValue.mNames.get(index).name = name;
                        jsonResult = JSONObject.toJSONString(nameDictValue);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonResult;
    }
}
