/*
 * Display-ready copy of a LnkgCustomConfigItem, built from the item and a manifest. The
 * constructor checks the UI type and finds any named union config in the manifest, turning it into
 * a nested export marked with index -1. It copies non-empty lists and splits two-element
 * value_map, value_desc and range lists into separate false/true and min/max fields. equals and
 * hashCode cover the copied content but not mutex_state, mutex_config_name or mutexIndex. The
 * class also gives typed access to set_value and turns an item into a
 * LnkgCustomRuleConfigItemExport.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgUpdateExcption;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;

/**
 * 由LnkgCustomConfigItem转换得到的配置项
 */
public class LnkgCustomConfigItemExport extends LnkgCustomDeepCloneBase<LnkgCustomConfigItemExport> {

	public static final byte MUTEX_STATE_NONE = 0;
	public static final byte MUTEX_STATE_CONFIG = 1;
	public static final byte MUTEX_STATE_DEFAULT = 2;

	public byte mutex_state = MUTEX_STATE_NONE;
	public String mutex_config_name;// title of the config that excludes this one
	public String start_desc = null;
	public String end_desc = null;
	public int mutexIndex = INDEX_DEF_COMM_CONFIG;

	public static final int INDEX_DEF_COMM_CONFIG = -2;// 普通的属性
	private static final int INDEX_UNION_COMM_CONFIG = -1;// 联合配置的属性

	public String config_name;
	public String title;
	public int ui_type;
	public String unit;
	public int select_type;
	public String icon;

	public Object set_value;
	public LnkgCustomConfigItemExport union_config;// 联合配置，嵌套使用
	public ArrayList<Integer> exttype;
	public ArrayList<Integer> extra_type;
	public ArrayList<String> set_params;
	public ArrayList<String> range_desc;
	public ArrayList<Integer> range_value;
	public ArrayList<String> image_array;// 图标的值

	/**
	 * Set only when value_map has exactly two entries: entry 0 goes to chbFalseMap and entry 1 to
	 * chbTrueMap. The Desc fields follow the same rule from value_desc.
	 */
	public Integer chbFalseMap;
	public Integer chbTrueMap;
	public String chbFalseDesc;
	public String chbTrueDesc;

	/**
	 * Set only when range has exactly two entries, e.g. [0, 100] gives rangeMin 0 and rangeMax
	 * 100; otherwise both stay null.
	 */
	public Integer rangeMin;
	public Integer rangeMax;
	public Integer step;

	public LnkgCustomConfigItemExport(LnkgCustomConfigItem source, LnkgCustomManifest manifest) throws LnkgEditException {
		this(source, manifest, INDEX_DEF_COMM_CONFIG, null);
	}

	LnkgCustomConfigItemExport(LnkgCustomConfigItem source, LnkgCustomManifest manifest, int mutexIndex,
							   String deviceKey) throws LnkgEditException {
		// Without both source and manifest nothing can be copied or resolved, so construction
		// fails.
		if (source == null || manifest == null) {
			throw new LnkgCustomInValidParamException("create LnkgCustomConfigItemExport fail,inner = "
					+ source + ",manifest = " + manifest);
		}
		config_name = source.config_name;
		title = source.title;
		// An unknown UI type rejects the whole item; deviceKey is given in the message to identify
		// where it came from.
		if (!ViewType.checkUiID(source.ui_type)) {
			throw new LnkgEditException("ui type is invalid,ui_type = " + source.ui_type +
					",config_name =" + source.config_name + ", device = " + deviceKey);
		}
		ui_type = source.ui_type;
		unit = source.unit;
		select_type = source.select_type;
		icon = LnkgCustomUtils.getAbsoluteIcon(source.icon);

		this.mutexIndex = mutexIndex;
		start_desc = source.start_desc;
		end_desc = source.end_desc;

		set_value = source.getSet_value();
		if (!TextUtils.isEmpty(source.union_config)) {
			// The union config is found by name within the device's manifest entries. It is
			// exported recursively with mutexIndex -1, so further nested union configs resolve the
			// same way.
			LnkgCustomConfigItem unionConfig = manifest.findUnionConfig(deviceKey, source.union_config);
			if (unionConfig == null) {
				throw new LnkgUpdateExcption("find union config in manifest is failed");
			}
			union_config = new LnkgCustomConfigItemExport(unionConfig, manifest, INDEX_UNION_COMM_CONFIG, deviceKey);
		}
		// Empty or missing source lists leave the field null rather than empty. Non-empty ones are
		// copied into new lists so later edits to the source do not reach this export.
		if (!LnkgCustomUtils.isEmpty(source.exttype)) {
			exttype = new ArrayList<>(source.exttype.size());
			exttype.addAll(source.exttype);
		}
		if (!LnkgCustomUtils.isEmpty(source.extra_type)) {
			extra_type = new ArrayList<>(source.extra_type.size());
			extra_type.addAll(source.extra_type);
		}
		if (!LnkgCustomUtils.isEmpty(source.set_params)) {
			set_params = new ArrayList<>(source.set_params.size());
			set_params.addAll(source.set_params);
		}
		if (!LnkgCustomUtils.isEmpty(source.range_desc)) {
			range_desc = new ArrayList<>(source.range_desc.size());
			range_desc.addAll(source.range_desc);
		}
		if (!LnkgCustomUtils.isEmpty(source.range_value)) {
			range_value = new ArrayList<>(source.range_value.size());
			range_value.addAll(source.range_value);
		}
		if (!LnkgCustomUtils.isEmpty(source.image_array)) {
			image_array = new ArrayList<>(source.image_array.size());
			for (String desc : source.image_array) {
				// Each image entry is stored in the absolute form given by getAbsoluteIcon, the
				// same as icon.
				image_array.add(LnkgCustomUtils.getAbsoluteIcon(desc));
			}
		}
		if (!LnkgCustomUtils.isEmpty(source.value_map) && source.value_map.size() == 2) {
			chbFalseMap = source.value_map.get(0);
			chbTrueMap = source.value_map.get(1);
		}
		if (!LnkgCustomUtils.isEmpty(source.value_desc) && source.value_desc.size() == 2) {
			chbFalseDesc = source.value_desc.get(0);
			chbTrueDesc = source.value_desc.get(1);
		}
		if (!LnkgCustomUtils.isEmpty(source.range) && source.range.size() == 2) {
			rangeMin = source.range.get(0);
			rangeMax = source.range.get(1);
		}
		// A missing or zero step becomes 1, e.g. step 0 gives 1 and step 5 stays 5.
		this.step = source.step != null && source.step != 0 ? source.step : 1;
	}

	public LnkgCustomConfigItemExport(LnkgCustomConfigItem source, LnkgCustomManifest manifest, String deviceKey) throws LnkgEditException {
		this(source, manifest, INDEX_DEF_COMM_CONFIG, deviceKey);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LnkgCustomConfigItemExport that = (LnkgCustomConfigItemExport) o;

		if (ui_type != that.ui_type) return false;
		if (select_type != that.select_type) return false;
		if (config_name != null ? !config_name.equals(that.config_name) : that.config_name != null)
			return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;
		if (union_config != null ? !union_config.equals(that.union_config) : that.union_config != null)
			return false;
		if (exttype != null ? !exttype.equals(that.exttype) : that.exttype != null) return false;
		if (extra_type != null ? !extra_type.equals(that.extra_type) : that.extra_type != null)
			return false;
		if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
		if (set_value != null ? !set_value.equals(that.set_value) : that.set_value != null)
			return false;
		if (set_params != null ? !set_params.equals(that.set_params) : that.set_params != null)
			return false;
		if (range_desc != null ? !range_desc.equals(that.range_desc) : that.range_desc != null)
			return false;
		if (range_value != null ? !range_value.equals(that.range_value) : that.range_value != null)
			return false;
		if (image_array != null ? !image_array.equals(that.image_array) : that.image_array != null)
			return false;
		if (chbTrueMap != null ? !chbTrueMap.equals(that.chbTrueMap) : that.chbTrueMap != null)
			return false;
		if (chbFalseMap != null ? !chbFalseMap.equals(that.chbFalseMap) : that.chbFalseMap != null)
			return false;
		if (chbTrueDesc != null ? !chbTrueDesc.equals(that.chbTrueDesc) : that.chbTrueDesc != null)
			return false;
		if (chbFalseDesc != null ? !chbFalseDesc.equals(that.chbFalseDesc) : that.chbFalseDesc != null)
			return false;
		if (rangeMin != null ? !rangeMin.equals(that.rangeMin) : that.rangeMin != null)
			return false;
		if (rangeMax != null ? !rangeMax.equals(that.rangeMax) : that.rangeMax != null)
			return false;
		if (step != null ? !step.equals(that.step) : that.step != null)
			return false;
		if (start_desc != null ? !start_desc.equals(that.start_desc) : that.start_desc != null)
			return false;
		return end_desc != null ? end_desc.equals(that.end_desc) : that.end_desc == null;
	}

	public ArrayList<Integer> getDefArraySetValue() {
		// Returns a new list copied from set_value, so callers can change it freely; returns null
		// if set_value is not an ArrayList.
		if (set_value instanceof ArrayList) {
			ArrayList<Integer> defValue = new ArrayList<>();
			defValue.addAll((ArrayList) set_value);
			return defValue;
		}
		return null;
	}

	public Integer getDefIntSetValue() {
		// Returns null unless set_value is an Integer.
		if (set_value instanceof Integer) {
			return new Integer((Integer) set_value);
		}
		return null;
	}

	/**
	 * Position of set_value in range_value, e.g. range_value [10, 20, 30] with set_value 20 gives
	 * 1. A value not in the list (25) gives 0. The result is also 0 when set_value is not an
	 * Integer or when range_value or range_desc is empty.
	 */
	public int getSetValueIndex() {
		if (this.set_value instanceof Integer) {
			int value = (Integer) this.set_value;
			if (!LnkgCustomUtils.isEmpty(range_value) && !LnkgCustomUtils.isEmpty(range_desc)) {
				int index = range_value.indexOf(value);
				if (index < 0) {
					index = 0;
				}
				return index;
			}
		}
		return 0;
	}

	@Override
	public int hashCode() {
		int result = config_name != null ? config_name.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + ui_type;
		result = 31 * result + (unit != null ? unit.hashCode() : 0);
		result = 31 * result + (union_config != null ? union_config.hashCode() : 0);
		result = 31 * result + (exttype != null ? exttype.hashCode() : 0);
		result = 31 * result + (extra_type != null ? extra_type.hashCode() : 0);
		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		result = 31 * result + select_type;
		result = 31 * result + (set_value != null ? set_value.hashCode() : 0);
		result = 31 * result + (set_params != null ? set_params.hashCode() : 0);
		result = 31 * result + (range_desc != null ? range_desc.hashCode() : 0);
		result = 31 * result + (range_value != null ? range_value.hashCode() : 0);
		result = 31 * result + (image_array != null ? image_array.hashCode() : 0);
		result = 31 * result + (chbTrueMap != null ? chbTrueMap.hashCode() : 0);
		result = 31 * result + (chbFalseMap != null ? chbFalseMap.hashCode() : 0);
		result = 31 * result + (chbTrueDesc != null ? chbTrueDesc.hashCode() : 0);
		result = 31 * result + (chbFalseDesc != null ? chbFalseDesc.hashCode() : 0);
		result = 31 * result + (rangeMin != null ? rangeMin.hashCode() : 0);
		result = 31 * result + (rangeMax != null ? rangeMax.hashCode() : 0);
		result = 31 * result + (step != null ? step.hashCode() : 0);
		result = 31 * result + (start_desc != null ? start_desc.hashCode() : 0);
		result = 31 * result + (end_desc != null ? end_desc.hashCode() : 0);
		return result;
	}

	/** 是否要求单选设备 */
	public boolean requireDeviceSingle() {
		return select_type == 1;
	}

	public void setMutexState(byte state) {
		// Any value other than the three MUTEX_STATE constants is ignored, so the state stays
		// unchanged.
		if (state == MUTEX_STATE_NONE || state == MUTEX_STATE_DEFAULT || state == MUTEX_STATE_CONFIG) {
			this.mutex_state = state;
		}
	}

	public LnkgCustomRuleConfigItemExport toDefaultRuleConfigItem() {
		LnkgCustomRuleConfigItemExport cfgItem = new LnkgCustomRuleConfigItemExport();
		// The rule item holds a deep clone of this export, so later changes here do not affect it.
		cfgItem.config_name = deepCloneToNewObject();
		cfgItem.resetMutexOrder();

		// An Integer set_value becomes a single value and an ArrayList becomes an Integer array;
		// any other type leaves the rule value unset.
		if (this.set_value instanceof Integer) {
			cfgItem.setConfigValueOrg((Integer) this.set_value);
		} else if (this.set_value instanceof ArrayList) {
			ArrayList arrayList = (ArrayList) this.set_value;
			cfgItem.setConfigValueOrg((Integer[]) arrayList.toArray(new Integer[arrayList.size()]));
		}
		return cfgItem;
	}
}
