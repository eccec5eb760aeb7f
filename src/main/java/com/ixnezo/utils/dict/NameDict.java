/*
 * Stores device names in a private SharedPreferences file with one entry per device keyed
 * "<sn>_key_name", whose value is the JSON handled by DictJsonUtils. setName merges the name
 * locally first, then sends the same key/value to the current linkage community and schedules a
 * re-query one second later. updateLocal(key, value) overwrites an entry with a value that came
 * back from the community. Reads parse the stored JSON and give an empty list or null when nothing
 * matches.
 */
package com.ixnezo.utils.dict;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences不同名字字典的实现
 */
class NameDict {

    /**
     * Sp 存储名字key
     */
    private static final String KEY_NAME = "key_name";

    /**
     * 存储名字 SP 节点名字
     */
    private static final String SHARED_PREF_NAME = "lnkg_dict";

    /**
     * 单个设备一般只存储一个名字
     */
    private static final int SINGLE_NAME_ID = 0;

    private static NameDict mInstance;
    private SharedPreferences mSpDict;

    private NameDict() {
        // MODE_PRIVATE keeps the file readable only by this app; the application context is used,
        // so no Activity is held.
        mSpDict = CLibApplication.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static NameDict getInstance() {
        if (mInstance == null) {
            synchronized (NameDict.class) {
                if (mInstance == null) {
                    mInstance = new NameDict();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the stored JSON if there is one, otherwise a new value holding just (id, name). For
     * a new key, updateLocal then finds the id and rewrites the same name.
     */
    private String getNameValue(@NonNull String key, int id, String name) {
        String json = mSpDict.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            // 不存在需要新建
            json = DictJsonUtils.buildNameValue(id, name);
        }
        return json;
    }

    /**
     * Merges (id, name) into value by updating an existing id or appending a new one, then
     * persists it. An empty value is returned as is and nothing is written.
     */
    private String updateLocal(String key, String value, int id, String name) {
        String finalValue = value;
        /* value 不为空才更新 */
        if (!TextUtils.isEmpty(value)) {
            if (DictJsonUtils.containsId(value, id)) {
                finalValue = DictJsonUtils.updateName(value, id, name);
            } else {
                finalValue = DictJsonUtils.insertName(value, id, name);
            }
            // commit writes synchronously, so the stored value is current before it is sent to the
            // community.
            mSpDict.edit().putString(key, finalValue).commit();
        }
        return finalValue;
    }

    public List<String> getAllKeys() {
        List<String> keys = new ArrayList<>();
        // Includes every key in the file, including any written by updateLocal(key, value) from
        // community data.
        keys.addAll(mSpDict.getAll().keySet());
        return keys;
    }

    public List<NameInfo> getAllName(long sn) {
        List<NameInfo> nameInfos = new ArrayList<>();
        // A missing entry or unparsable JSON yields an empty list rather than an exception.
        String key = getNameKey(sn);
        String json = mSpDict.getString(key, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                NameDictValue nameDictValue = JSONObject.parseObject(json, NameDictValue.class);
                if (nameDictValue.mNames != null) {
                    nameInfos.addAll(nameDictValue.mNames);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nameInfos;
    }

    public String getName(long sn) {
        return getName(sn, SINGLE_NAME_ID);
    }

    public String getName(long sn, int id) {
        List<NameInfo> nameInfos = getAllName(sn);
        for (NameInfo nameInfo : nameInfos) {
            if (nameInfo.id == id) {
                return nameInfo.name;
            }
        }
        return null;
    }

    protected String getNameKey(long sn) {
        // For example, sn 12345 gives "12345_key_name".
        StringBuffer key = new StringBuffer(Long.toString(sn));
        key.append("_").append(KEY_NAME);
        return key.toString();
    }

    public int setName(final long sn, int id, final String name) {
        int errCode = -1;
        // An empty name or a build without linkage support returns -1 without writing or sending
        // anything.
        if (!TextUtils.isEmpty(name) && Config.getInstance().is_support_linkage) {
            final String key = getNameKey(sn);
            String value = getNameValue(key, id, name);
            value = updateLocal(key, value, id, name);
            /* value 不为空才更新 */
            if (!TextUtils.isEmpty(value)) {
                Log.Dict.d("--debug finalValue : " + value);
                // This is LinkageManager's current community, which can differ from the one
                // DictUpdateHelper last saw.
                final int comId = LinkageManager.getInstance().getCurrentCommunityId();
                // 发送字典
                errCode = LinkageManager.getInstance().setDictOfCommunity(comId, key.getBytes(), value.getBytes());

                // 延时查询字典
                final Handler handler = new Handler();
                // The re-query after 1000 ms fetches the community's stored copy of this key back,
                // once the set has had time to apply.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinkageManager.getInstance().queryDictOfCommunity(comId, key.getBytes());
                    }
                }, 1000);
            }
        }
        return errCode;
    }

    public int setName(long sn, String name) {
        return setName(sn, SINGLE_NAME_ID, name);
    }

    /**
     * Replaces the whole JSON for the key without merging; an empty key or value is ignored.
     */
    public void updateLocal(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            Log.Dict.d("updateDict key=" + key + ", value=" + value);
            mSpDict.edit().putString(key, value).commit();
        }
    }
}
