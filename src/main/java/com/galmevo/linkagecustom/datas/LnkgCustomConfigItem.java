/*
 * Config item with extra display fields, plus a static whitelist of the JSON keys it understands.
 * The whitelist is built once from JsonKey in declaration order, lower-cased with an English
 * locale. An incoming JSON object counts as having an unknown key if any key is neither in that
 * list nor accepted by LnkgCustomManifest.isCompatibilityKey.
 */
package com.galmevo.linkagecustom.datas;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.linkage.datas.LnkgConfigItem;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomConfigItem extends LnkgConfigItem {

	public ArrayList<String> value_desc;
	public String union_config;
	public ArrayList<Integer> exttype;
	public ArrayList<Integer> extra_type;
	public int select_type;
	public String icon;
	public String start_desc;
	public String end_desc;

	// 保存json的key,小写保存
	private static ArrayList<String> jsonkeys = initKeys();

	enum JsonKey {
		CONFIG_NAME, SET_VALUE, UI_TYPE, TITLE, SET_PARAMS, UNIT, RANGE_DESC, RANGE_VALUE, VALUE_MAP, VALUE_DESC, RANGE, STEP, IMAGE_ARRAY, UNION_CONFIG, EXTTYPE, EXTRA_TYPE, SELECT_TYPE, ICON,START_DESC,END_DESC;
	}

	private static ArrayList<String> initKeys() {
		ArrayList<String> list = new ArrayList<>();
		for (JsonKey e : JsonKey.values()) {
			list.add(e.toString().toLowerCase(Locale.ENGLISH));
		}
		return list;
	}

	/**
	 * Null input counts as having no unknown key. The match is case-sensitive, so "Config_Name" is
	 * unknown even though "config_name" is known.
	 */
	public static boolean containUnknownKey(JSONObject json) {
		if (json == null) {
			return false;
		}
		Set<String> keys = json.keySet();
		if (keys != null) {
			for (String k : keys) {
				if (isUnknownKey(k)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key) && !LnkgCustomManifest.isCompatibilityKey(key);
	}

	public static String getKeyString(JsonKey jk) {
		// Relies on list order matching ordinals, e.g. SET_VALUE (ordinal 1) gives "set_value".
		return jsonkeys.get(jk.ordinal());
	}

	@Override
	public boolean sameConfig(String configName) {
		return super.sameConfig(configName);
	}

	@Override
	public boolean rangeValid() {
		return super.rangeValid();
	}

}
