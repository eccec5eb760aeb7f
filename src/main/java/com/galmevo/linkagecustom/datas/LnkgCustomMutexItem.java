package com.galmevo.linkagecustom.datas;

import com.galmevo.linkage.datas.LnkgConfigItemDigest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A config value: an Integer or an ArrayList of Integer. As a cell of a device's mutex table it is
 * the value of one config that excludes another (Integer.MAX_VALUE: always, MIN_VALUE: never).
 */
public class LnkgCustomMutexItem implements Serializable {
    Object set_value;

    public LnkgCustomMutexItem() {}

    /** A copy, so that converting it leaves the source alone. */
    public LnkgCustomMutexItem(LnkgCustomMutexItem other) {
        set_value = LnkgConfigItemDigest.toSetValue(other.set_value);
    }

    public Object getSet_value() {
        return set_value;
    }

    public void setSet_value(Object value) {
        set_value = LnkgConfigItemDigest.toSetValue(value);
    }

    /** Time values of timer configs are kept in UTC in the rule, in local time on screen. */
    @SuppressWarnings("unchecked")
    public void convertLocalToUtc(int uiType) {
        if (set_value instanceof ArrayList) {
            LnkgCustomUtils.convertLocalToUtc(uiType, (ArrayList<Integer>) set_value);
        }
    }

    @SuppressWarnings("unchecked")
    public void convertUtcToLocal(int uiType) {
        if (set_value instanceof ArrayList) {
            LnkgCustomUtils.convertUtcToLocal(uiType, (ArrayList<Integer>) set_value);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LnkgCustomMutexItem && (set_value == null
                ? ((LnkgCustomMutexItem) o).set_value == null : set_value.equals(((LnkgCustomMutexItem) o).set_value));
    }

    @Override
    public int hashCode() {
        return set_value == null ? 0 : set_value.hashCode();
    }
}
