/*
 * Adapts the RF four-in-one sensor to the device-list interface, using an RFJd4in1Info found in
 * the slave's private RF data. findRfJd4in1Info resolves a handle to that object.
 * getAlarmStringRes turns its temperature, humidity, noise and CO2 flags into one alarm message,
 * or 0 when nothing is flagged, and the text, color and alarm code all follow that one result.
 * When getSlaveStatuString returns a status string, the alarm and color queries defer to the
 * parent. The device has no open or power control and declines group control pages.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFJd4in1Info;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.jiade.jd4in1.Jd4in1TabActivity;

import java.util.ArrayList;

public class RFJd4in1Dev extends RFSlaveDev {
	
	public RFJd4in1Dev(int[] subTypes, ArrayList<String> propertyAry) {
		super(subTypes, propertyAry);
	}
	
	public RFJd4in1Dev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
		super(subTypes, extTypes, propertyAry);
	}

	@Override
	public int dttype2Exttype(int dttype) {
		// Maps 61 to 116; exttype2DtType below does the reverse, and every other code goes to the
		// parent.
		switch(dttype){
		case 61:
			return 116;
		default:
			break;
		}
		return super.dttype2Exttype(dttype);
	}

	@Override
	public int exttype2DtType(int exttype)
	{
		switch(exttype)
		{
		case 116:
			return 61;
		default:
			break;
		}
		return super.exttype2DtType(exttype);
	}


	@Override
	public String getWudevFaqUrl(DevInfo dev) {
		String[] faqUrl = getArrFaqUrl();
		if(faqUrl == null || faqUrl.length < 43)
			return null;
		return faqUrl[42];
	}
	
	@Override
	public int getPowerStat(DevInfo dev) {
		return 0;
	}
	
	@Override
	public int hasAlarm(DevInfo dev) {
		// A non-null status string means the parent's alarm logic applies. Otherwise any flagged
		// reading raises alarm code 5, and an unflagged one again defers to the parent.
		String offlineString = getSlaveStatuString(CLibApplication.getAppContext(), dev);
		if(offlineString != null){
			return super.hasAlarm(dev);
		}
		
		RFJd4in1Info jd4in1Info = findRfJd4in1Info(dev.handle);
		int alarmRes = getAlarmStringRes(jd4in1Info);
		if(alarmRes != 0){
			return 5;
		}
		
		return super.hasAlarm(dev);
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String txtString = super.getDevDescText(ctx, dev);
		if(txtString == null){
			RFJd4in1Info jd4in1Info = findRfJd4in1Info(dev.handle);
			
			// Shows the first flagged alarm message, or online when nothing is flagged, including
			// when no sensor data is found.
			int alarmRes = getAlarmStringRes(jd4in1Info);
			if(alarmRes != 0){
				return ctx.getString(alarmRes);
			}
			return ctx.getString(R.string.sys_dev_state_online);
		}
		return txtString;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev){
		String offlineString = getSlaveStatuString(CLibApplication.getAppContext(), dev);
		if(offlineString != null){
			return super.getDevDescColor(ctx, dev);
		}
		
		RFJd4in1Info jd4in1Info = findRfJd4in1Info(dev.handle);
		int alarmRes = getAlarmStringRes(jd4in1Info);
		// Red marks the same alarm cases that getDevDescText names.
		if(alarmRes != 0){
			return ctx.getResources().getColor(R.color.red);
		}
		
		return super.getDevDescColor(ctx, dev);
	}

	@Override
	public int getDevBigIconNewRid() {
		// The big, list and RF-page icons all use this same drawable.
		return R.drawable.jd_4in1_ic_big;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.jd_4in1_ic_big;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.jd_4in1_ic_big;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_JIADE_4IN1;
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_color);
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.jd_4in1_ic_group;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_jiad_4in1;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_jiad_4in1;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.jd_4in1_ic_small;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle extras) {
		UIHelper.showJd4in1Page(activity, extras);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity a, DevInfo dev, Bundle extras)
	{
		return false;
	}

	@Override
	public Class<?> getHistoryActivity() {
		return Jd4in1TabActivity.class;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}

	@Override
	public int getDevAttribute() {
		return 0;
	}

	@Override
	public int getAppliType() {
		return 1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo dev) {
		// Always reported closed, and setDevOpen below refuses every request.
		return false;
	}
	
	@Override
	public boolean setDevOpen(DevInfo dev, boolean is_open) {
		return false;
	}

	@Override
	public boolean isSupportGroup()
	{
		return true;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean move_on) {
		return false;
	}
	
	
	public static RFJd4in1Info findRfJd4in1Info(int handle){
		// Looks the slave up with MyUtils.getSlaveBySlaveHandle and the flag false, and returns
		// null unless its private RF data is an RFJd4in1Info.
		Slave rfJ4in1Dev = MyUtils.getSlaveBySlaveHandle(handle, false);
		if(rfJ4in1Dev == null || rfJ4in1Dev.rfdev == null || rfJ4in1Dev.rfdev.dev_priv_data == null
				|| !(rfJ4in1Dev.rfdev.dev_priv_data instanceof RFJd4in1Info))
			return null;
		return (RFJd4in1Info) rfJ4in1Dev.rfdev.dev_priv_data;
	}
	
	public static int getAlarmStringRes(RFJd4in1Info jd4in1Info){
		// Checks the flags in a fixed order and keeps only the first hit: temperature 1 then 2,
		// humidity 1 then 2, noise 1, CO2 1. For example, temperature 0, humidity 2 and noise 1
		// give the low-humidity message. Null info or no matching flag leaves 0, which callers
		// read as no alarm.
		int alarmRes = 0;
		if(jd4in1Info != null){
			if(jd4in1Info.detect_temp == 1){
				alarmRes = R.string.rf_jiade_4in1_alarm_temp_high;
			}else if(jd4in1Info.detect_temp == 2){
				alarmRes = R.string.rf_jiade_4in1_alarm_temp_low;
			}else if(jd4in1Info.detect_humi == 1){
				alarmRes = R.string.rf_jiade_4in1_alarm_hum_high;
			}else if(jd4in1Info.detect_humi == 2){
				alarmRes = R.string.rf_jiade_4in1_alarm_hum_low;
			}else if(jd4in1Info.detect_noise == 1){
				alarmRes = R.string.rf_jiade_4in1_alarm_noise;
			}else if(jd4in1Info.detect_co2 == 1){
				alarmRes = R.string.rf_jiade_4in1_alarm_co2;
			}
		}
		return alarmRes;
	}
}
