package com.galmevo.common.showinfo;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The values the info rows read by reflection in one refresh, by object and path, so that rows
 * sharing a path read it once. A path names public fields from the object down, dot-separated;
 * a number picks an array element ("disk_info.disk_item.0.model"). Cleared before each refresh.
 */
public class ReflectCache {
    private final Map<Object, Map<String, Object>> values = new IdentityHashMap<>();

    public void clear() {
        values.clear();
    }

    /** The value at path under root; null when a step is missing or null. */
    public Object read(Object root, String path) {
        if (root == null) {
            return null;
        }
        Map<String, Object> known = values.get(root);
        if (known == null) {
            known = new HashMap<>();
            values.put(root, known);
        }
        if (!known.containsKey(path)) {
            Object value = root;
            for (String step : path.split("\\.")) {
                value = step(value, step);
                if (value == null) {
                    break;
                }
            }
            known.put(path, value);
        }
        return known.get(path);
    }

    private static Object step(Object value, String name) {
        try {
            if (value.getClass().isArray()) {
                int index = Integer.parseInt(name);
                return index < Array.getLength(value) ? Array.get(value, index) : null;
            }
            Field field = value.getClass().getField(name);
            return field.get(value);
        } catch (NoSuchFieldException | IllegalAccessException | NumberFormatException e) {
            return null;
        }
    }
}
