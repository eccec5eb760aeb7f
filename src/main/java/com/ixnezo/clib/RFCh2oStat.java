/*
 * Holds one sensor reading with its alarm settings and turns the raw integer into a two-decimal
 * concentration by multiplying by PPB_TO_STERE_RATE and formatting. The exceed ratio and the alarm
 * check both use that rounded value against the threshold picked by std. last_time is treated as
 * seconds since the epoch, with 0 meaning no record yet.
 */
package com.ixnezo.clib;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RFCh2oStat {
	public static final byte STD_CN = 0; // 国标，中国标准，超过0.08判定超标
	public static final byte STD_EU = 1; // 欧盟标准，超过0.05判定超标
	public static final byte STD_CUSTOM = 2; // 自定义标准，值是thr_ch2o

	public static final byte BATTERY_NORMAL_MIN = 0;
	public static final byte BATTERY_NORMAL_MAX = 100;
	public static final byte BATTERY_UNKNOWN = 101;
	public static final byte BATTERY_NORMAL = 102;
	public static final byte BATTERY_LOW = 103;
	public static final byte BATTERY_CHARGING = 104;
	public static final byte BATTERY_CHARGE_FUL = 105;

	public static final float STD_CN_V = 0.08f;
	public static final float STD_EU_V = 0.05f;
	/**
	 * Example: a raw value of 100 gives 100 * 0.0007466 = 0.07466, formatted as 0.07.
	 */
	public static final double PPB_TO_STERE_RATE = 0.0007466;

	public short cur_ch2o;
	public short thr_ch2o;
	public byte std;
	public byte battery;
	public boolean valid;
	public boolean support_ch2o_hisotry;
	public int period;
	public int last_time;

	public static String getDensityMgPerStere(int v) {
		// Locale.CHINA fixes '.' as the decimal separator, which Float.valueOf in the float
		// variants needs in order to parse this string back.
		DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.CHINA));
		double value = v * PPB_TO_STERE_RATE;
		return decimalFormat.format(value);
	}

	public static float getDensityMgPerStereF(int v) {
		return Float.valueOf(getDensityMgPerStere(v));
	}

	public String getCusStdMgPerStere() {
		DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.CHINA));
		return decimalFormat.format(getCusStdMgPerStereF());
	}

	public float getCusStdMgPerStereF() {
		// The custom threshold is stored in thousandths and is not scaled by PPB_TO_STERE_RATE, so
		// thr_ch2o 80 gives 0.08.
		return (float) thr_ch2o / 1000;
	}

	public float getDensityMgPerStereF() {
		return Float.valueOf(getDensityMgPerStere(cur_ch2o));
	}

	public int getExceedTimesInt() {
		float exceed = 0;
		switch (std) {
		case STD_CN:
			exceed = getDensityMgPerStereF() / STD_CN_V;
			break;
		case STD_EU:
			exceed = getDensityMgPerStereF() / STD_EU_V;
			break;
		case STD_CUSTOM:
			float stdV = getCusStdMgPerStereF();
			if (stdV > 0) {
				exceed = getDensityMgPerStereF() / getCusStdMgPerStereF();
			}
			break;
		default:
			break;
		}
		// The cast truncates: a reading of 0.17 under STD_CN gives 2.125 and returns 2, while an
		// unknown std or a custom threshold of 0 or less returns 0.
		return (int) exceed;
	}

	public boolean isAlarm() {
		float v = getDensityMgPerStereF();
		boolean bAlarm = false;
		switch (std) {

		case STD_CN:
			if (v >= STD_CN_V) {
				bAlarm = true;
			}
			break;
		case STD_EU:
			if (v >= STD_EU_V) {
				bAlarm = true;
			}
			break;
		case STD_CUSTOM:
			// There is no positive-threshold check here, unlike getExceedTimesInt, so a custom
			// threshold of 0 alarms on any reading of 0 or more.
			if (v >= getCusStdMgPerStereF()) {
				bAlarm = true;
			}
			break;
		default:
			break;
		}
		return bAlarm;

	}

	// 上次记录时间在两天以内才算有效
	public boolean isLastRecordTimeValid() {
		boolean bIsValid = false;
		if (last_time > 0) {
			// Widening to long before multiplying keeps seconds times 1000 from overflowing int;
			// the two-day window is 172,800,000 ms.
			long utc = 1000L * last_time;
			long cur = System.currentTimeMillis();
			if (cur - utc < 2 * 24 * 60 * 60 * 1000L) {
				bIsValid = true;
			}
		}
		return bIsValid;
	}

	// 尚无记录时间且当前数值为0时需要立即采集
	public boolean needToCollectNow() {
		if (last_time == 0 && cur_ch2o == 0) {
			return true;
		} else {
			return false;
		}
	}

}
