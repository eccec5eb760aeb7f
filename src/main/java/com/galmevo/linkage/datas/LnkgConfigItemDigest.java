package com.galmevo.linkage.datas;

import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A config item by name and value, as rules and modules carry it: {config_name, set_value}. The
 * value is an Integer or an ArrayList of Integer.
 */
public class LnkgConfigItemDigest {
    public String config_name;
    public Object set_value;

    public LnkgConfigItemDigest() {}

    public Object getSet_value() {
        return set_value;
    }

    /** fastjson hands arrays over as JSONArray and big numbers as Long: both are made Integer. */
    public void setSet_value(Object value) {
        set_value = toSetValue(value);
    }

    /** A number becomes an Integer, a list an ArrayList of Integer (a copy); anything else stays. */
    public static Object toSetValue(Object value) {
        if (value instanceof Number) {
            return TypeUtils.castToInt(value);
        }
        if (value instanceof List) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (Object o : (List<?>) value) {
                list.add(TypeUtils.castToInt(o));
            }
            return list;
        }
        return value;
    }

    protected String primeKey() {
        return config_name;
    }

    /** Takes the manifest item's default value. */
    void copySetValue(LnkgConfigItem src) {
        set_value = toSetValue(src.set_value);
    }
}
