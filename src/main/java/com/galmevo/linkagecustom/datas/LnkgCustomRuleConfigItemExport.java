/*
 * Editable form of one rule setting for a device: it joins the manifest's description of the
 * setting (config_name) with the chosen value, which is either a single Integer or an ArrayList of
 * Integers. The package constructor resolves a stored item against the manifest and copies its raw
 * value. The public getters and setConfigValue(Integer...) convert list values between UTC and
 * local time for timer UI types, while setConfigValueOrg and getConfigValue keep values as stored.
 * A static counter shared by all instances gives each mutex item an order index.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgUpdateExcption;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 联动规则设备配置项
 */
public class LnkgCustomRuleConfigItemExport implements ILnkgCustomSerializable {


    /**
     * Not final: each modifyConfigItemOrder call lowers it by one, so an item ordered later gets a
     * smaller index than one ordered earlier.
     */
    private static long DEF_MUTEX_ORDER = Long.MAX_VALUE;
    public LnkgCustomConfigItemExport config_name;
    // 设置后的值
    private Object set_value;
    // 是否勾选
    public boolean checked = true;

    // 互斥配置项专用字段
    /** 是否是主要配置项，默认false*/
    public boolean isPrimeConfig = false;
    /** 互斥配置项创建时所在的创建索引*/
    private long orderMutexIndex = DEF_MUTEX_ORDER;

    public LnkgCustomRuleConfigItemExport() {
    }

    /**
     * Throws on a null inner item or manifest, or on an empty device name. An Integer value is
     * kept as is. An ArrayList goes through setConfigValueOrg, so stored UTC times are not
     * shifted; a one-element list becomes a single Integer, and an empty list leaves set_value
     * null, as does any other value type.
     */
    LnkgCustomRuleConfigItemExport(LnkgCustomRuleConfigItem innner, String deviceName, LnkgCustomManifest manifest) throws LnkgEditException {
        if (null == innner || null == manifest || TextUtils.isEmpty(deviceName)) {
            throw new LnkgCustomInValidParamException("create LnkgCustomRuleConfigItemExport fail,inner = " + innner + ",manifest = " + manifest);
        }
        if (innner.set_value instanceof Integer) {
            setConfigValueOrg((Integer) innner.set_value);
        } else if (innner.set_value instanceof ArrayList) {
            ArrayList<Number> values = (ArrayList<Number>) innner.set_value;
            setConfigValueOrg(values.toArray(new Integer[values.size()]));
        }

        // Device-specific definitions take precedence, and the common list is only a fallback; a
        // setting found in neither raises LnkgUpdateExcption.
        LnkgCustomConfigItem deviceConfig = manifest.findDeviceConfig(deviceName, innner.config_name);
        if (null == deviceConfig) {
            deviceConfig = manifest.findCommConfig(innner.config_name);
        }
        if (null == deviceConfig) {
            throw new LnkgUpdateExcption("LnkgCustomRuleConfigItemExport find config_name in manifest is faled." +
                    "deviceName = " + deviceName + ",config_name = " + innner.config_name);
        }
        this.config_name = new LnkgCustomConfigItemExport(deviceConfig, manifest, deviceName);
    }

    public boolean isSameConfig(String configName) {
        if (null != config_name && null != config_name.config_name) {
            return config_name.config_name.equals(configName);
        }

        return false;
    }

    /**
     * Gives the position of value in the manifest's range_value list: for example, 30 in [10, 20,
     * 30] gives 2, and a value not in the list gives 0. A non-Integer value, or a config without a
     * range, falls back to config_name's own index. A null config_name gives 0.
     */
    public int getSetValueIndex(Object value) {
        int index = 0;
        if (null != value && value instanceof Integer && null != config_name && !LnkgCustomUtils.isEmpty(config_name.range_value)) {
            index = config_name.range_value.indexOf(value);
            if (index < 0) {
                index = 0;
            }
        } else if (null != config_name) {
            index = config_name.getSetValueIndex();
        }

        return index;
    }

    public int getSetValueIndex() {
        return getSetValueIndex(set_value);
    }

    /**
     * Returns a new Integer when a single value is stored. Otherwise, including when a list is
     * stored, it returns the manifest default, or null when there is no config.
     */
    public Integer getIntSetValue() {
        if (set_value instanceof Integer) {
            return new Integer((Integer) set_value);
        }

        if (null != config_name) {
            return config_name.getDefIntSetValue();
        } else {
            return null;
        }
    }

    /**
     * Returns the stored list itself rather than a copy, so getArraySetValue copies it before
     * converting.
     */
    private ArrayList<Integer> getArraySetValueOrg() {
        if (set_value instanceof ArrayList) {
            return (ArrayList<Integer>) set_value;
        }

        if (null != config_name) {
            return config_name.getDefArraySetValue();
        } else {
            return null;
        }
    }

    /**
     * A null or empty result is returned as it is. Otherwise the conversion works on a copy, so
     * set_value keeps its UTC values.
     */
    public ArrayList<Integer> getArraySetValue() {
        ArrayList<Integer> arraySetValueOrg = getArraySetValueOrg();
        if (LnkgCustomUtils.isEmpty(arraySetValueOrg)) {
            return arraySetValueOrg;
        }
        ArrayList<Integer> arr = new ArrayList<>();
        arr.addAll(arraySetValueOrg);
        // 把utc时间转换成本地时间
        convertUtcToLocal(arr);

        return arr;
    }

    /**
     * Returns a copy of the raw value without time conversion. LnkgCustomRuleConfigItem stores
     * this value, so a saved rule keeps UTC.
     */
    public Object getConfigValue() {
        if (set_value instanceof Integer) {
            return new Integer((Integer) set_value);
        } else if (set_value instanceof ArrayList) {
            ArrayList<Integer> arr = new ArrayList<>();
            arr.addAll((ArrayList<Integer>) set_value);
            return arr;
        }
        return null;
    }

    /**
     * Accepts only an Integer or an ArrayList; any other value, including null, leaves the current
     * value unchanged.
     */
    void setConfigValue(Object value) {
        if (value instanceof Integer) {
            this.set_value = value;
        } else if (value instanceof ArrayList) {
            this.set_value = value;
        }
    }

    /**
     * Treats its input as local time. A single value is stored as is, while two or more values go
     * into a new list that is converted to UTC for timer UI types. Null or empty input changes
     * nothing.
     */
    public void setConfigValue(Integer... value) {
        if (null == value || 0 >= value.length) {
            return;
        }

        if (value.length == 1) {
            this.set_value = new Integer(value[0]);
        } else {
            ArrayList<Integer> arr = new ArrayList<>(value.length);
            arr.addAll(Arrays.asList(value));
            // 把本地时间转换成utc时间
            convertLocalToUtc(arr);
            this.set_value = arr;
        }
    }

    /**
     * 直接保存原始值，不做时区转换
     */
    void setConfigValueOrg(Integer... value) {
        if (null == value || 0 >= value.length) {
            return;
        }

        if (value.length == 1) {
            this.set_value = new Integer(value[0]);
        } else {
            ArrayList<Integer> arr = new ArrayList<>(value.length);
            arr.addAll(Arrays.asList(value));
            this.set_value = arr;
        }
    }

    /**
     * The four checks below match fixed setting names of the manifest item; a null config_name
     * gives false.
     */
    public boolean needCheckStb() {
        return null != config_name && config_name.config_name.equals("stb_keys");
    }

    public boolean needCheckCustomStbKey() {
        return null != config_name && config_name.config_name.equals("stb_learned_keys");
    }

    public boolean needCheckLearnIrKey() {
        return null != config_name && config_name.config_name.equals("ir_learned_key");
    }

    public boolean needCheckTv() {
        return null != config_name && config_name.config_name.equals("tv_keys");
    }

    /**
     * 转换UTC TO 本地时间，只有时间相关UI才需要处理，其他UI不需要处理
     */
    private void convertUtcToLocal(ArrayList<Integer> arrayList) {
        // Lists with fewer than two entries are left unchanged.
        if (needToHandleTime() && null != arrayList && arrayList.size() >= 2) {
            LnkgCustomUtils.convertUtcToLocal(config_name.ui_type, arrayList);
        }
    }

    /**
     * 转换本地时间 TO UTC，只有时间相关UI才需要处理，其他UI不需要处理
     */
    private void convertLocalToUtc(ArrayList<Integer> list) {
        if (needToHandleTime() && list.size() >= 2) {
            LnkgCustomUtils.convertLocalToUtc(config_name.ui_type, list);
        }
    }

    /**
     * 是否需要处理时区问题，此处包括绝对时间和周期时间处理
     */
    private boolean needToHandleTime() {
        // Requires ui_type to be a valid ViewType id and one of the three timer views.
        return null != config_name && ViewType.checkUiID(config_name.ui_type) &&
                (config_name.ui_type == ViewType.VIEW_TYPE_TIMER.ordinal() ||
                        config_name.ui_type == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal() ||
                        config_name.ui_type == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal());
    }

    /********************************互斥优化 start**************************************/

    /**
     * 递减全局互斥排序值，并记录为当前配置项的排序索引
     */
    public void modifyConfigItemOrder() {
        // Pre-decrement means the first call gives Long.MAX_VALUE - 1, so any ordered item has a
        // smaller index than the unordered default Long.MAX_VALUE.
        --DEF_MUTEX_ORDER;
        orderMutexIndex = DEF_MUTEX_ORDER;
    }

    public void resetMutexOrder() {
        // Restores the unordered value only; the shared counter is not moved back.
        orderMutexIndex = Long.MAX_VALUE;
    }

    public long currentOrderIndex() {
        return orderMutexIndex;
    }

    /********************************互斥优化 end****************************************/

    @Override
    public boolean equals(Object o) {
        // Compares checked, isPrimeConfig, config_name and the raw value. orderMutexIndex is not
        // compared, so reordering keeps items equal, and hashCode uses the same four fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomRuleConfigItemExport configItemExport = (LnkgCustomRuleConfigItemExport) o;

        if (checked != configItemExport.checked) return false;
        if (isPrimeConfig != configItemExport.isPrimeConfig) return false;
        if (config_name != null ? !config_name.equals(configItemExport.config_name) : configItemExport.config_name != null)
            return false;
        return set_value != null ? set_value.equals(configItemExport.set_value) : configItemExport.set_value == null;
    }

    @Override
    public int hashCode() {
        int result = config_name != null ? config_name.hashCode() : 0;
        result = 31 * result + (set_value != null ? set_value.hashCode() : 0);
        result = 31 * result + (checked ? 1 : 0);
        result = 31 * result + (isPrimeConfig ? 1 : 0);
        return result;
    }
}
