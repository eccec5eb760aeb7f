/*
 * Holds one configuration entry of a linkage manifest, as deserialized from JSON, and turns it
 * into an LnkgConfigItemExport for the UI. Known JSON keys are the lowercased JsonKey names, so
 * containUnknownKey can spot fields this code does not understand. Image URLs are swapped for
 * local paths, either at once in downloadImage when LinkageCache already has the file, or later
 * through the updateImage callback. generateExport validates ui_type and the range fields, copies
 * display data, maps the raw value through value_map and converts time values from UTC to local
 * time.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgConfigItem extends LnkgConfigItemDigest implements LinkageCache.CacheRegister {

//	-"UI列表ID，其中status_config 为状态配置模板，表单置为透明，参数可选UI_NONE,UI_ROLLER,"
//	"UI_SLIDER,UI_CHECKBOX,UI_PULL_DOWN,UI_SIMPLE_TIMER,UI_PERIOD_TIMER,"
//	UI_DURATION,UI_TEMP_CURVE展示；"

	public int ui_type;

// "对应设备的配置文本"
	public ArrayList<String> set_params;

// "设备配置对应的显示title"
	public String title;

//	-"单位[分:分钟]";
	public String unit;

// "配置范围参数,参数比例＝range[1]-range[0]"
	public ArrayList<Integer> range;
//	-"步长参数,设备配置对应的slider步长；＝(range[1]-range[0])/step"
	public Integer step;

//	-"配置范围参数需要用字符表示,前后应一一对应，eg:UI_PULL_DOWN，前台显示range表range_desc里的字符;"
	public ArrayList<String> range_desc;

//	-"对不同range_desc字符对应的范围参数；
//当配置set_params对应的uitype为UTYPE_TEMP_CURVE时配置参数;表单数据表示对应灯的状态等"
	public ArrayList<Integer> range_value;

// UI化，键值映射
	public ArrayList<Integer> value_map;

//	- "图像地址 数组" 图像URL数组；
	public ArrayList<String> image_array;

	/**
	 * True if any key is missing from jsonkeys; for example "config_name" is known, while "foo"
	 * makes this return true.
	 */
	static boolean containUnknownKey(JSONObject jo) {
		if (jo == null) return false;
		Set<String> keys = jo.keySet();
		if (keys == null) return false;
		for (String key : keys) {
			if (isUnknownKey(key)) return true;
		}
		return false;
	}

    /**
     * The list is built in enum order, so index equals ordinal: JsonKey.UI_TYPE gives "ui_type".
     */
    public static String getKeyString(JsonKey key) {
		return jsonkeys.get(key.ordinal());
    }

    /* Static */
	private static ArrayList<String> jsonkeys = initKeys();
	
	private static ArrayList<String> initKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		for (JsonKey key : JsonKey.values()) {
			keys.add(key.toString().toLowerCase(Locale.ENGLISH));
		}
		return keys;
	}

	public static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key);
	}
	
	/* Methods */
	private Integer mappedValue(Integer origin) {
		if (value_map != null) {
			for (int i = 0; i < value_map.size(); i++) {
				if (origin.equals(value_map.get(i))) {
					return Integer.valueOf(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * A non-empty path from getCache replaces the URL at once; otherwise the URL stays and
	 * updateImage replaces it when the download finishes.
	 */
	void downloadImage() {
		if (image_array != null) {
			for (int i = 0; i < image_array.size(); i++) {
				String path = LinkageCache.getInstance(CLibApplication.getAppContext())
						.getCache(image_array.get(i), LinkageCache.TYPE.TYPE_IMG, this, 0);
				if (!TextUtils.isEmpty(path)) {
					image_array.set(i, path);
				}
			}
		}
	}
	
	/**
	 * isUiTypeSupport limits ui_type to 1 through TYPE_MAX minus one, which keeps the values()
	 * index in bounds. A null value uses set_value; an Integer is mapped through value_map, and a
	 * raw value is used if it has no match.
	 */
	LnkgConfigItemExport generateExport(Object value) throws LnkgUpdateExcption {
		if (!LnkgConfigItemExport.isUiTypeSupport(ui_type)) {
			StringBuilder builder = new StringBuilder().append("not support uitype ").append(ui_type).append(" set params is :\n");
			if (set_params != null) {
				for (String string : set_params) {
					builder.append(string).append(" ");
				}
			}
			throw new LnkgUpdateExcption(builder.toString());
		}
		if (!rangeValid()) {
			throw new LnkgUpdateExcption("range invalid, ui_type = " + ui_type);
		}
		LnkgConfigItemExport itemExport = new LnkgConfigItemExport();
		itemExport.uiType = LnkgConfigItemExport.UI_TYPE.values()[ui_type];
		itemExport.title= title;
		itemExport.unit = unit;
		itemExport.valueMap = value_map;
		// Checkbox items need exactly two map entries: index 0 is the unchecked value and index 1
		// the checked one.
		if (value_map != null && value_map.size() == 2) {
			itemExport.cbFalseMap = value_map.get(0).intValue();
			itemExport.cbTrueMap = value_map.get(1).intValue();
		}
		itemExport.image_paths = image_array;
		itemExport.setRange(this);

		itemExport.setValue = new ArrayList<Integer>();
		Object mSetValue = (value == null ? this.set_value : value);
		if (mSetValue instanceof Integer) {
			Integer mapValue = mappedValue((Integer) mSetValue);
			if (mapValue != null) {
				itemExport.setValue.add(mapValue);
			} else {
				itemExport.setValue.add((Integer) mSetValue);
			}
		} else {
			itemExport.setValue.addAll((ArrayList<Integer>) mSetValue);
		}
		itemExport.convertUtcToLocalTime();
		itemExport.config_name = config_name;
		return itemExport;
	}
	@Override
	protected String primeKey() {
		return config_name;
	}
	
	/**
	 * A two-element range wins even if the other fields disagree. Equal-length, non-empty
	 * range_desc and range_value are also valid, as is having none of the three. A three-element
	 * range alone, or desc and value lists of sizes 2 and 3, is invalid.
	 */
	protected boolean rangeValid() {
		if (range != null && range.size() == 2) {
			return true;
		}
		if (range_desc != null && range_value != null) {
			if (range_desc.size() == range_value.size() && range_desc.size() > 0) {
				return true;
			}
			return false;
		}
		
		if (range == null && range_desc == null && range_value == null) {
			return true;
		}
		
		return false;
	}
	
	protected boolean sameConfig(String configName) {
		return primeKey().equals(configName);
	}
	
	void setValues(LnkgConfigItemDigest value) {
		set_value = value.set_value ;
	}

	/**
	 * Returns false, since manifest text is not handled at the item level.
	 */
	@Override
	public boolean update(String url, String text, int version) {
		return false;
	}

	@Override
	public void updateImage(String url, String localPath) {
		if (image_array != null) {
			int index = image_array.indexOf(url);
			if (index >= 0) image_array.set(index, localPath);
		}
	}

	/* Json key enum */
	enum JsonKey {
		CONFIG_NAME,
		SET_VALUE,
		
		UI_TYPE,
		TITLE,
		SET_PARAMS,
		
		UNIT,
		RANGE_DESC,
		RANGE_VALUE,
		VALUE_MAP,
		RANGE,
		STEP,
		IMAGE_ARRAY
	}
	
}
