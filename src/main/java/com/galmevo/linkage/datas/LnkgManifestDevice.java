/*
 * Describes one device entry of the manifest: the device name as prime key, subtype and exttype
 * lists, and its own config items. checkJson and the key helpers screen raw JSON the same way the
 * manifest does: an unknown top-level key rejects the entry, and support_config items with unknown
 * keys are removed. setSubtype and setExttype take a single value or JSON arrays and expand "a-b"
 * ranges into every integer between. isRealDevice then requires the first subtype and first
 * exttype values to be non-zero.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgManifestDevice {
    enum JsonKey {
        DEVICE, SHOW_NAME, SUBTYPE, EXTTYPE, SUPPORT_CONFIG
    }

    private static ArrayList<String> jsonkeys = initKeys();

    protected ArrayList<Integer> subtype;
    protected ArrayList<ArrayList<Integer>> exttype;
    public ArrayList<LnkgConfigItem> support_config;
    public String device;
    public String show_name;

    /**
     * Returns true for null json, since containUnknownKey treats null as having no unknown keys.
     */
    static boolean checkJson(JSONObject json) {
        if (containUnknownKey(json)) {
            return false;
        } else {
            discardUnkownMember(json);
            return true;
        }
    }

    public static boolean containUnknownKey(JSONObject json) {
        if (json == null) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (keys == null) {
            return false;
        }
        for (String key : keys) {
            if (isUnknownKey(key)) {
                return true;
            }
        }
        return false;
    }

    public static void discardUnkownMember(JSONObject json) {
        if (json == null) {
            return;
        }

        JSONArray array = json.getJSONArray(getKeyString(JsonKey.SUPPORT_CONFIG));
        if (array != null) {
            // The i-- re-examines the element shifted into the removed slot.
            for (int i = 0; i < array.size(); i++) {
                if (LnkgConfigItem.containUnknownKey(array.getJSONObject(i))) {
                    array.remove(i);
                    i--;
                }
            }
        }
    }

    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    private static ArrayList<String> initKeys() {
        ArrayList<String> strings = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            strings.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return strings;
    }

    public static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    void downloadImage() {
        if (support_config != null) {
            for (LnkgConfigItem item : support_config) {
                item.downloadImage();
            }
        }
    }

    protected LnkgConfigItem findConfig(String primeKey) {
        if (support_config != null) {
            for (LnkgConfigItem item : support_config) {
                if (item.sameConfig(primeKey)) {
                    return item;
                }
            }
        }
        return null;
    }

    protected boolean isCorrespondDeviceConfig(String primekey) {
        // Matches by exact, case-sensitive equality of device with the key.
        return this.primeKey().equals(primekey);
    }

    /**
     * 判断配置文件声明的设备是否带有有效（非0）的subtype和exttype
     * 
     * @return true 是真实的配置文件支持的设备 false 配置文件声明的设备不支持这里
     */
    boolean isRealDevice() {
        // Only first elements are examined: subtype [0, 3] fails, while [3, 0] passes.
        if (subtype == null || subtype.size() == 0 || subtype.get(0) == 0) {
            return false;
        }

        // exttype needs a first group whose first value is non-zero; [[0, 5]] fails.
        if (exttype == null || exttype.size() == 0 || exttype.get(0) == null || exttype.get(0).size() == 0
                || exttype.get(0).get(0) == 0) {
            return false;
        }

        return true;
    }

    String primeKey() {
        return device;
    }

    protected ArrayList<Integer> parseExttype(JSONArray array) {
        ArrayList<Integer> exts = new ArrayList<Integer>();
        String str;
        for (int i = 0; i < array.size(); i++) {
            str = array.getString(i);
            // "5" adds 5, "3-6" adds 3, 4, 5 and 6, and "6-3" adds nothing. Non-numeric text
            // throws NumberFormatException from Integer.valueOf.
            String[] split = str.split("-");
            if (split == null || split.length < 2) {
                exts.add(Integer.valueOf(str));
            } else {
                for (int j = Integer.valueOf(split[0]); j <= Integer.valueOf(split[1]); j++) {
                    exts.add(Integer.valueOf(j));
                }
            }
        }
        return exts;
    }

    public void setSubtype(Object subtype) {
        // A null argument leaves the field as it was. An Integer gives a one-element list, a
        // JSONArray copies each element, and any other type leaves an empty list.
        if (subtype != null) {
            this.subtype = new ArrayList<Integer>();
            if (subtype instanceof Integer) {
                this.subtype.add((Integer) subtype);
            } else if (subtype instanceof JSONArray) {
                JSONArray array = (JSONArray) subtype;
                for (int i = 0; i < array.size(); i++) {
                    this.subtype.add(array.getInteger(i));
                }
            }
        }
    }

    public void setExttype(Object exttype) {
        // A null or non-array value is logged and leaves exttype as it was.
        if (exttype == null || !(exttype instanceof JSONArray)) {
            Log.CLibService.d("lnkg manifest parse ext return 1");
            return;
        }
        JSONArray array = (JSONArray) exttype;
        this.exttype = new ArrayList<ArrayList<Integer>>();
        ArrayList<Integer> exts;
        for (int i = 0; i < array.size(); i++) {
            // A non-array element means the outer array is parsed as one flat group and the loop
            // ends. ["1-3", "7"] gives [[1, 2, 3, 7]], while [["1"], ["2-3"]] gives [[1], [2, 3]].
            if (!(array.get(i) instanceof JSONArray)) {
                this.exttype.add(parseExttype(array));
                break;
            } else {
                exts = parseExttype(array.getJSONArray(i));
                this.exttype.add(exts);
            }
        }
    }

    public void print() {
        Log.CLibService.d("lnkg manifest device :" + device);
        if (this.subtype != null) {
            Log.CLibService.d("lnkg manifest device subtype");
            for (Integer integer : this.subtype) {
                Log.CLibService.d(integer + " ");
            }
        }
        if (this.exttype != null) {
            Log.CLibService.d("lnkg manifest device exttype");
            for (ArrayList<Integer> integers : this.exttype) {
                Log.CLibService.d("lnkg manifest device group");
                for (Integer integer : integers) {
                    Log.CLibService.d(integer + " ");
                }
            }
        }
    }
}
