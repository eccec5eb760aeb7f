/*
 * Static facade that forwards name lookups, key listing and name setting to the NameDict
 * singleton, so callers outside the package never touch NameDict directly; printDict only logs a
 * raw key/value pair as text.
 */
package com.ixnezo.utils.dict;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 不同名字字典的公共方法
 */
public class CommonDict {

    /**
     * Used by DictUpdateHelper to overwrite a local entry with a value fetched from the community
     * dictionary; NameDict ignores the call when the key or value is empty.
     */
    protected static void update(String key, String value) {
        NameDict.getInstance().updateLocal(key, value);
    }

    public static String getName(long sn) {
        return NameDict.getInstance().getName(sn);
    }

    /**
     * The id picks one of several names stored under the same sn; the result is null when the sn
     * has no entry or no name carries that id.
     */
    public static String getName(long sn, int id) {
        return NameDict.getInstance().getName(sn, id);
    }

    public static List<String> getAllKeys() {
        List<String> keys = new ArrayList<>();
        // The keys are every entry in the shared preferences file, not only name keys, and are
        // returned in a fresh list.
        keys.addAll(NameDict.getInstance().getAllKeys());
        return keys;
    }

    public static List<NameInfo> getAllName(long sn) {
        return NameDict.getInstance().getAllName(sn);
    }

    /**
     * 设置名字到字典中
     * @param sn 设备sn
     * @param name 名字
     * @return 发送命令结果
     */
    public static int setName(long sn, String name) {
        return NameDict.getInstance().setName(sn, name);
    }

    /**
     * 设置名字到字典中
     * @param sn 设备sn
     * @param id 名字id
     * @param name 名字
     * @return 发送命令结果
     */
    public static int setName(long sn, int id, String name) {
        return NameDict.getInstance().setName(sn, id, name);
    }

    public static void deleteDict(DevInfo devInfo) {
    }

    public static void printDict(byte[] key, byte[] value) {
        // Decodes with the platform default charset, the same one getBytes uses when keys and
        // values are sent.
        String keyS = new String(key);
        String valueS = new String(value);
        Log.Dict.d("printDict key=" + keyS + ", value=" + valueS);
    }
}
