/*
 * UI-facing form of a config item, built by LnkgConfigItem.generateExport. It holds the selected
 * values in setValue, shown in local time, plus the range, labels and checkbox mapping. Time-based
 * UI types store times of day and a week value at fixed positions in setValue, given by
 * timeValueIndex and getWeekValueIndex. convertUtcToLocalTime runs on export, and getConfigValue
 * converts back to UTC before returning the device value.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;

public class LnkgConfigItemExport {

	/**
	 * One entry per UI_TYPE ordinal below TYPE_MAX, listing the setValue positions that hold times
	 * of day: [0] for simple timers, [0, 1] for both period timers, [1, 2] for temperature curves,
	 * and null for the rest.
	 */
	static public ArrayList<ArrayList<Integer>> timeValueIndex = initTimeValueIndex();
	
	private static ArrayList<ArrayList<Integer>> initTimeValueIndex() {
		timeValueIndex = new ArrayList<ArrayList<Integer>>();
		for (int i = UI_TYPE.TYPE_NONE.ordinal() ; i < UI_TYPE.TYPE_MAX.ordinal(); i++) {
			ArrayList<Integer> temp = null;
			UI_TYPE type = UI_TYPE.values()[i];
			switch (type) {
			case TYPE_SIMPLE_TIMER:
				temp = new ArrayList<Integer>();
				temp.add(Integer.valueOf(0));
				break;
			case TYPE_PERIOD_TIMER:
			case TYPE_PERIOD_TIMER_NO_WEEK:
				temp = new ArrayList<Integer>();
				temp.add(Integer.valueOf(0));
				temp.add(Integer.valueOf(1));
				break;
			case TYPE_TEMP_CURVE:
				temp = new ArrayList<Integer>();
				temp.add(Integer.valueOf(1));
				temp.add(Integer.valueOf(2));
				break;
			default:
				break;
			}
			
			timeValueIndex .add(temp);
		}
		return timeValueIndex;
	}
	
	/**
	 * Excludes TYPE_NONE (0) and TYPE_MAX, so the supported range is 1 through 20.
	 */
	public static boolean isUiTypeSupport(int ui_type) {
		
		return ui_type > UI_TYPE.TYPE_NONE.ordinal() && ui_type < UI_TYPE.TYPE_MAX.ordinal();
	}
	
	/**
	 * Position of the week value in setValue: 1 for simple timers, 2 for period timers, and -1
	 * otherwise, including TYPE_PERIOD_TIMER_NO_WEEK.
	 */
	private static int getWeekValueIndex(UI_TYPE type) {
		int index = -1;
		switch (type) {
		case TYPE_SIMPLE_TIMER:
			index = 1;
			break;
		case TYPE_PERIOD_TIMER:
			index = 2;
			break;
		default:
			break;
		}
		
		return index;
	}
	
	public String title;
	public LnkgRangeExport range;
	public int cbFalseMap;
	public int cbTrueMap;
	ArrayList<Integer> valueMap;
	public ArrayList<Integer> setValue;
	public ArrayList<String> image_paths;
	public UI_TYPE uiType;
	public String unit;
	public String config_name;
	
	void convertLocalToUtcTime() {
		// The week is converted first, while setValue[0] is still local time, because the week
		// shift depends on the unconverted time.
		int weekIndex = getWeekValueIndex(uiType);
		if (weekIndex != -1) {
			setValue.set(weekIndex, TimeUtils.weekLocal2Utc(setValue.get(0), setValue.get(weekIndex)));
		}
		ArrayList<Integer> timeIndex = timeValueIndex.get(uiType.ordinal());
		if (timeIndex != null && setValue != null) {
			for(Integer index : timeIndex) {
				if (index < setValue.size()) {
					setValue.set(index, TimeUtils.daytimeLocal2Utc(setValue.get(index)));
				}
			}
		}
	}
	
	void convertUtcToLocalTime() {
		int weekIndex = getWeekValueIndex(uiType);
		if (weekIndex != -1) {
			setValue.set(weekIndex, TimeUtils.weekUtc2Local(setValue.get(0), setValue.get(weekIndex)));
		}
		ArrayList<Integer> timeIndex = timeValueIndex.get(uiType.ordinal());
		if (timeIndex != null && setValue != null) {
			for(Integer index : timeIndex) {
				if (index < setValue.size()) {
					setValue.set(index, TimeUtils.daytimeUtc2Local(setValue.get(index)));
				}
			}
		}
	}
	
	public String getConfigUnit() {
		return unit == null ? "" : unit;
	}
	/**
	 * A valueMap hit returns the device value with no time conversion, e.g. valueMap [0, 100] and
	 * setValue [1] give 100. Otherwise setValue is converted to UTC in place, and a single element
	 * is returned as an Integer and more as the list.
	 */
	Object getConfigValue() {
		if (valueMap != null && setValue.size() > 0){
			int index = setValue.get(0);
			if (index < valueMap.size() && index >= 0) {
				return valueMap.get(index);
			}
		}
		convertLocalToUtcTime();
		return (setValue != null && setValue.size() == 1) ? setValue.get(0) :setValue ;
	}
	/**
	 * Finds the enum label whose value equals setValue[0]; no match returns 0, the same as the
	 * first label.
	 */
	public int getRangIndex(){
		if (range != null && range.desc != null && range.desc.size() > 0 && setValue != null && setValue.size() > 0) {
			for (int i = 0; i < range.desc.size(); i++) {
				if (range.desc.get(i).value == setValue.get(0)) {
					return i;
				}
			}
		}
		return 0;
	}
	public int getUiType() {
		return uiType.ordinal();
	}
	boolean isCorrepondItem(String configName) {
		return primeKey().equals(configName);
	}
	public boolean isTemp() {
		return config_name != null && config_name.contains("temp");
	}
	String primeKey() {
		return config_name;
	}
	/**
	 * Two range ends give TYPE_ENDS, with step copied only if present; equal-length desc and value
	 * lists give TYPE_ENUM, pairing label i with value i.
	 */
	void setRange(LnkgConfigItem confItem) {
		range = new LnkgRangeExport();
		if (confItem.range != null && confItem.range.size() == 2) {
			range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENDS;
			range.start = confItem.range.get(0).intValue();
			range.end = confItem.range.get(1).intValue();
			if (confItem.step != null) {
				range.step = confItem.step;
			}
		} else if(confItem.range_desc != null && confItem.range_value != null && confItem.range_desc.size() > 0) {
			if (confItem.range_desc.size() == confItem.range_value.size()) {
				range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENUM;
				range.desc = new ArrayList<LnkgRangeExport.DescItem>();
				for (int i = 0; i < confItem.range_desc.size(); i++) {
					LnkgRangeExport.DescItem descItem = range.new DescItem();
					descItem.label = confItem.range_desc.get(i);
					descItem.value = confItem.range_value.get(i).intValue();
					range.desc.add(descItem);
				}
			}
		}
	}
	
	/**
	 * Ordinals are the integer ui_type values read from JSON and also index timeValueIndex, so the
	 * order must not change.
	 */
	public enum UI_TYPE {
		TYPE_NONE,							// 无效
		TYPE_ROLLER,						// 滚轮
		TYPE_SLIDER,						// 滑动条
		TYPE_CHECKBOX,						// 单选框
		TYPE_PULL_DOWN,						// 下拉条
		TYPE_SIMPLE_TIMER,					// 简单定时器
		TYPE_PERIOD_TIMER,					// 周期定时器
		TYPE_DURATION  ,					// 持续时间
		TYPE_TEMP_CURVE,					// 温度曲线
		TYPE_IMAGE_CHOOSE,					// 图片选择
		TYPE_BRIGHT_RGB,					// RGB灯条
		TYPE_PERIOD_TIMER_NO_WEEK,			// 有限次数周期定时器
		TYPE_LIGHT_GROUP,					// 灯调色板
		TYPE_SLF_PANEL,						// 灯条
		TYPE_WUKONG_KEY,					// 悟空拍照按钮
		TYPE_STB_KEY,						// 机顶盒按键
		TYPE_TV_KEY,						// 电视按钮
		TYPE_WUKONGBSD_KEY,					// 悟空背夹按钮
		TYPE_WC_L,
		TYPE_SEEKBAR_DESC,					// 进度条 + 描述 + 单位(空气净化加湿器)
		TYPE_IRTDEV,						// 智能编码遥控器
		TYPE_MAX,
	}
}
