/*
 * Checks whether two light states share a mode band or layer, packs one light's state into a JSON
 * action list, finds the device serial numbers of a gateway group, and tracks how far a component
 * value spreads across several lights. The pairwise checks read only modeId, or r for the layer
 * check, from both states. buildLightGroupThenResultJson reads only the group's first device and
 * converts its values with mapLightAndColorToJson and mapPowerToJson. CompareMaxMin takes one
 * update call per light state. isValid then picks a check by lamp_type and compares each spread
 * against RGB_ERROR or L_C_ERROR.
 */
package com.galmevo.linkage.datas;

import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.RFLightDev;

/**
 * 灯分组快捷联动工具类
 * 
 */
public class LnkgLightGroupShortcutHelper {

	/**
	 * 判断第二盏灯状态是否属于第一盏灯的白光
	 * 
	 * @param first
	 *            第一个灯状态
	 * @param second
	 *            第二个灯状态
	 * @return true 两盏灯都是白光； false 不都是白光
	 */
	public static boolean isWc(RFLightState first, RFLightState second) {
		// Both modeIds must lie in 8..11 inclusive; for example 9 and 11 give true, and 9 and 7
		// give false.
		if (first.modeId >= 8 && first.modeId <= 11
				&& second.modeId >= 8 && second.modeId <= 11) {
			return true;
		}
		return false;
	}

	/**
	 * 判断第二盏灯状态是否属于第一盏灯的rgb
	 * 
	 * @param first
	 *            第一个灯状态
	 * @param second
	 *            第二个灯状态
	 */
	public static boolean isRgbOnly(RFLightState first, RFLightState second) {
		// True when both modeIds are in 1..7 or both are 65 or above; a mixed pair such as 3 and
		// 70 gives false, and values 12..64 never match.
		if ((first.modeId >= 1 && first.modeId <= 7
				&& second.modeId >= 1 && second.modeId <= 7)
				|| 
				(first.modeId >= 65
				&& second.modeId >= 65)
				) {
			return true;
		}
		return false;
	}

	/**
	 * 判断第二盏灯状态是否属于第一盏灯的白光和彩光
	 * 
	 * @param first
	 *            第一个灯状态
	 * @param second
	 *            第二个灯状态
	 */
	public static boolean isCOrRgb(RFLightState first, RFLightState second) {
		// Same bands as isRgbOnly plus both in 8..11; the two states must share one band, so 5 and
		// 9 give false.
		if ((first.modeId >= 1
				&& first.modeId <= 7
				&& second.modeId >= 1
				&& second.modeId <= 7)
				|| 
				(first.modeId >= 8
				&& first.modeId <= 11
				&& second.modeId >= 8 
				&& second.modeId <= 11) 
				|| 
				(first.modeId >= 65
				&& second.modeId >= 65)
				) {
			return true;
		}
		return false;
	}

	/**
	 * 判断第二盏灯状态是否属于第一盏灯的rgb+l或白光
	 * @param first
	 *            第一个灯状态
	 * @param second
	 *            第二个灯状态
	 */
	public static boolean isWcWithRgb(RFLightState first, RFLightState second) {
		if ((first.modeId >= 1
				&& first.modeId <= 7
				&& second.modeId >= 1 
				&& second.modeId <= 7)
				|| 
				(first.modeId >= 8
				&& first.modeId <= 11
				&& second.modeId >= 8
				&& second.modeId <= 11)
				|| 
				(first.modeId >= 65
				&& second.modeId >= 65)
				) {
			return true;
		}
		return false;
	}

	/**
	 * 判断第二盏灯状态是否属于第一盏灯的rgb+l+c
	 * @param first
	 *            第一个灯状态
	 * @param second
	 *            第二个灯状态
	 */
	public static boolean isWcAndRgb(RFLightState first, RFLightState second) {
		// Here 1..11 is a single band, so 5 and 9 give true, unlike isCOrRgb; both at 65 or above
		// also match.
		if ((first.modeId >= 1
				&& first.modeId <= 11
				&& second.modeId >= 1
				&& second.modeId <= 11)
				|| 
				(first.modeId >= 65
				&& second.modeId >= 65)
				) {
			return true;
		}
		return false;
	}

	/**
	 * 判断第二盏灯状态是否属于第一盏灯的rgb
	 * 
	 * @param first
	 *            第一个灯状态
	 * @param second
	 *            第二个灯状态
	 */
	public static boolean isRgbBelt(RFLightState first, RFLightState second) {
		// Neither state is read; every pair is accepted.
		return true;
	}

	/**
	 * 判断第二盏灯状态是否属于第一盏灯的c
	 * 
	 * @param first
	 *            第一个灯状态
	 * @param second
	 *            第二个灯状态
	 */
	public static boolean isCOnly(RFLightState first, RFLightState second) {
		return true;
	}

	/**
	 * 判断第二盏灯的状态如果参与到第一盏灯的联动，灯的相应层是否相同
	 * 
	 * @param first
	 *            第一个灯状态
	 * @param second
	 *            第二个灯状态
	 */
	public static boolean isWcLayer(RFLightState first, RFLightState second) {
		boolean ret = false;

		// Only matching r values of 1, 2 or 3 count; equal values outside that set, such as 0 and
		// 0, give false.
		if ((first.r == 1 && second.r == 1)
				|| (first.r == 2 && second.r == 2)
				|| (first.r == 3 && second.r == 3)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * 将状态构造成联动执行的结果json
	 */
	public static JSONArray buildLightGroupThenResultJson(LnkgShortcutGroup group) {
		// A missing group or device list yields an empty array, not null.
		if (group == null || group.devs == null || group.devs.isEmpty()) {
			return new JSONArray();
		}
		
		// Only the first device's state is read; the other devices in the group do not affect the
		// result.
		RFLightState rfLightState = RFLightDev.getLightState(group.devs.get(0));
		
		if(rfLightState == null){
			return new JSONArray();
		}
		int bright_rgb = mapLightAndColorToJson(rfLightState.l, rfLightState.r, rfLightState.g, rfLightState.b);
		int modeId = rfLightState.modeId;
		// A switch-style state reports mod_id 0 in place of its own modeId.
		if(rfLightState.isSwitchStyle()){
			modeId=0;
		}
		// Five entries in fixed order: power as 1 or 0, mod_id, the packed bright_rgb, cold under
		// "color temp", and action under "bright".
		return LinkageDeviceStatusRevertHelper.buildJsonArray(new JSONObject[]{
				LinkageDeviceStatusRevertHelper.buildConfig("power",
						mapPowerToJson(rfLightState.power)),
				LinkageDeviceStatusRevertHelper.buildConfig("mod_id",
						modeId),
				LinkageDeviceStatusRevertHelper.buildConfig("bright_rgb",
						bright_rgb),
				LinkageDeviceStatusRevertHelper.buildConfig("color temp",
						rfLightState.cold),
				LinkageDeviceStatusRevertHelper.buildConfig("bright",
						rfLightState.action)});
	}
	
	/**
	 * 映射灯状态数据到联动运行需要的格式：高8位为亮度，低24位为rgb
	 */
	private static int mapLightAndColorToJson(int bright,int red, int green, int blue) {
		// Color.rgb gives 0xFFRRGGBB, and the mask drops that alpha byte so brightness can fill
		// the top 8 bits; bright 50, r 255, g 0, b 0 gives 0x32FF0000. A brightness above 127 sets
		// the sign bit, so the int is negative.
		return Color.rgb(red, green, blue) & 0xffffff | (bright << 24);
	}
	
	private static int mapPowerToJson(boolean rfPower){
		return rfPower ? 1 : 0;
	}
	
	/**
	 * 根据分组信息找到分组中的设备sn
	 */
	public static long[] findDevSnsByGroupIngo(JSONObject groupdata) {
		// Returns null, not an empty array, when groupdata, "gwsn" or "gid" is missing, or when no
		// listed group id matches.
		RFDevGwInfo gw;
		long ret[] = null;
		if(groupdata == null){
			return ret;
		}
		Long sngw = groupdata.getLong("gwsn");
		if (sngw == null) {
			return ret;
		}
		JSONArray sngroups = groupdata.getJSONArray("gid");
		if (sngroups == null) {
			return ret;
		}
		for (int i = 0; i < sngroups.size(); i++) {

			int groupid = sngroups.getIntValue(i);
			// The gateway is found from gwsn through LinkageManager; if it or its group list is
			// missing, this group id is skipped.
			gw = RFDevGwInfo.getRFGwInfo(LinkageManager.getInstance().findDevBySn(sngw));
			if (gw == null || gw.groupInfos == null) {
				continue;
			}
			for (RFDevGroupInfo gpinfo : gw.groupInfos) {
				// The first group entry with a matching id and a non-null dev_sn wins.
				if (gpinfo.group_id == groupid && gpinfo.dev_sn != null) {
					ret = gpinfo.dev_sn;
					break;
				}
			}
			// Stops at the first non-empty list. An empty list found earlier is kept, but a later
			// match can replace it.
			if (ret != null && ret.length > 0) {
				break;
			}
		}
		return ret;
	}

	/**
	 * 记录多盏灯各状态分量的最大最小值，判断差值是否在允许误差内
	 *
	 */
	public static class CompareMaxMin {
		/**
		 * RGB_ERROR bounds the spread of each of r, g and b, and L_C_ERROR bounds l and cold; r
		 * values 100 and 111 spread 11, which fails.
		 */
		public static final int RGB_ERROR = 10;
		public static final int L_C_ERROR = 5;
		/** 彩光最大最小值 */
		int rMin = 255;
		/**
		 * Each min starts at the top of its range and each max at 0, so before any update max
		 * minus min is negative and every spread check passes. One update with r 120 sets both
		 * rMin and rMax to 120.
		 */
		int rMax = 0;
		int gMin = 255;
		int gMax = 0;
		int bMin = 255;
		int bMax = 0;
		/** 白光最大最小值 */
		int lMin = 100;
		/**
		 * l and cold start from 0..100; a value above 100 still raises the max.
		 */
		int lMax = 0;
		int coldMin = 100;
		int coldMax = 0;

		/**
		 * Records r, g, b, l and cold of one light; call it for every light before isValid.
		 */
		public void update(RFLightState lightState) {
			updateRGB(lightState);
			updateL(lightState.l);
			coldMin = coldMin > lightState.cold ? lightState.cold : coldMin;
			coldMax = coldMax < lightState.cold ? lightState.cold : coldMax;
		}

		public void updateG(int g) {
			this.gMin = this.gMin > g ? g : this.gMin;
			this.gMax = this.gMax >= g ? this.gMax : g;
		}

		public void updateL(int l) {
			this.lMin = this.lMin > l ? l : this.lMin;
			this.lMax = this.lMax >= l ? this.lMax : l;
		}

		public void updateCold(int cold) {
			this.coldMin = this.coldMin > cold ? cold : this.coldMin;
			this.coldMax = this.coldMax >= cold ? this.coldMax : cold;
		}

		public void updateR(int r) {
			this.rMin = this.rMin > r ? r : this.rMin;
			this.rMax = this.rMax >= r ? this.rMax : r;
		}

		public void updateB(int b) {
			this.bMin = this.bMin > b ? b : this.bMin;
			this.bMax = this.bMax >= b ? this.bMax : b;
		}

		public void updateRGB(RFLightState lightState) {
			updateR(lightState.r);
			updateG(lightState.g);
			updateB(lightState.b);
		}

		private boolean isRgbValid() {
			return this.rMax - this.rMin <= RGB_ERROR
					&& this.gMax - this.gMin <= RGB_ERROR
					&& this.bMax - this.bMin <= RGB_ERROR;
		}

		private boolean isLValid() {
			return this.lMax - this.lMin <= L_C_ERROR;
		}

		private boolean isColdValid() {
			return this.coldMax - this.coldMin <= L_C_ERROR;
		}

		private boolean isBValid() {
			return this.bMax - this.bMin <= RGB_ERROR;
		}

		/**
		 * The passed state's modeId must be in 8..11, and only the cold spread is checked.
		 */
		private boolean isWcValid(RFLightState lightState) {
			return lightState.modeId >= 8
					&& lightState.modeId <= 11
					&& isColdValid();
		}

		/**
		 * The passed state's mode band decides which spreads are checked. At 65 or above it passes
		 * without any spread check; any other modeId fails.
		 */
		private boolean isWcWithRgbValid(RFLightState lightState) {
			boolean isValid = false;
			if (lightState.modeId >= 1
					&& lightState.modeId <= 7) {
				isValid = isRgbValid() && isLValid();
			} else if (lightState.modeId >= 8
					&& lightState.modeId <= 11) {
				isValid = isColdValid();
			} else if (lightState.modeId >= 65 ) {
				isValid = true;
			}
			return isValid;
		}

		private boolean isWcAndRgbValid(RFLightState lightState) {
			boolean isValid = false;
			if (lightState.modeId >= 1
					&& lightState.modeId <= 11) {
				// For modeIds 1..11, rgb, l and cold must all be within tolerance.
				isValid = isRgbValid() && isLValid() && isColdValid();
			} else if (lightState.modeId >= 65) {
				isValid = true;
			}
			return isValid;
		}

		private boolean isRgbBeltValid() {
			return isRgbValid() && isLValid() && isColdValid();
		}

		private boolean isCOnlyValid() {
			return isLValid();
		}

		/**
		 * r acts as a layer selector here: 1 checks cold, 2 checks b and l, 3 checks b, l and
		 * cold, and any other value fails.
		 */
		private boolean isWcLayerValid(RFLightState lightState) {
			boolean isValid = false;
			if (lightState.r == 1) {
				isValid = isColdValid();
			} else if (lightState.r == 2) {
				isValid = isBValid() && isLValid();
			} else if (lightState.r == 3) {
				isValid = isBValid() && isLValid() && isColdValid();
			}
			return isValid;
		}

		private boolean isRgbOnlyValid(RFLightState lightState) {
			boolean isValid = false;
			if (lightState.modeId >= 1
					&& lightState.modeId <= 7) {
				isValid = isRgbValid() && isLValid();
			} else if (lightState.modeId >= 65 ) {
				isValid = true;
			}
			return isValid;
		}

		private boolean isCOrRgbValid(RFLightState lightState) {
			boolean isValid = false;
			if (lightState.modeId >= 1
					&& lightState.modeId <= 7) {
				isValid = isRgbValid() && isLValid();
			} else if (lightState.modeId >= 8
					&& lightState.modeId <= 11) {
				// Band 8..11 passes without any spread check.
				isValid = true;
			} else if (lightState.modeId >= 65 ) {
				isValid = true;
			}
			return isValid;
		}

		/**
		 * The passed state supplies only lamp_type, modeId or r; the spreads come from every
		 * earlier update. Unlisted lamp types give false, and LAMP_TYPE_SWITCH always gives true.
		 */
		public boolean isValid(RFLightState lightState) {
			boolean isValid = false;
			switch (lightState.lamp_type) {
			case 1:
				isValid = isWcWithRgbValid(lightState);
				break;
			case 2:
				isValid = isWcValid(lightState);
				break;
			case 3:
				isValid = isWcAndRgbValid(lightState);
				break;
			case 4:
				isValid = isWcLayerValid(lightState);
				break;
			case RFLightState.LAMP_TYPE_SWITCH:
				isValid = true;
				break;
			case 6:
				isValid = isCOnlyValid();
				break;
			case 7:
				isValid = isCOrRgbValid(lightState);
				break;
			case 8:
				isValid = isRgbOnlyValid(lightState);
				break;
			case 9:
				isValid = isRgbBeltValid();
				break;

			default:
				break;
			}
			return isValid;
		}

	}
}
