/*
 * Adapts an RF body-sensing slave to the device-list interface. It reads the sensor's HmBodyInfo
 * from the slave's private RF data, then derives the status text, warning color, low-battery
 * alarm, guard state and scene JSON from it. Each DevInfo-based query goes through
 * getBodyInfo(DevInfo), which resolves the handle to a Slave through UserManager and then
 * type-checks it in getBodyInfo(Slave). A null result there means offline or unrecognized data,
 * and each caller handles it with its own fallback. Arming and disarming go straight to the native
 * library through CLib.ClRFDevComCtrl; the remaining overrides return fixed resources, codes and
 * pages.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.induction.InductionControlActivity;
import com.galmevo.rf.induction.InductionTabActivity;

import java.util.ArrayList;

public class RFInductionDev extends RFSlaveDev {
	/**
	 * Threshold and divisor for the shortened count in getDevDescText: counts of 1000 and above
	 * are shown in thousands.
	 */
	private static final int NUM_1000 = 1000;

	public RFInductionDev(int[] subTypes, ArrayList<String> propertyAry){
		super(subTypes, propertyAry);
	}
	
	public RFInductionDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
		super(subTypes, extTypes, propertyAry);
	}
	
	@Override
	public boolean compareTo(Object slave1, Object slave2)
	{
		// Two slaves match when both give equal body-sensor data; if the first has none, the
		// answer is false whatever the second holds.
		HmBodyInfo info1 = getBodyInfo((Slave)slave1);
		HmBodyInfo info2 = getBodyInfo((Slave)slave2);
		if(info1 == null)
			return false;
		return info1.equals(info2);
	}
	
	@Override
	public String getDevDescText(Context ctx, DevInfo dev)
	{
		// A non-null text from the parent is returned unchanged; only when it gives null are the
		// guard state and detection count built here.
		String txtString = super.getDevDescText(ctx, dev);
		if(txtString == null)
		{
			HmBodyInfo bodyInfo = getBodyInfo(dev);
			if(bodyInfo ==  null)
				return ctx.getString(R.string.sys_dev_state_offline);
			StringBuffer buffer = new StringBuffer();
			if(bodyInfo.is_guard)
				buffer.append(ctx.getString(R.string.guard_open));
			else
				buffer.append(ctx.getString(R.string.guard_close));
			
			String formart = null;
			// Counts are shortened to fit. 4321 gives 4321 / 1000 = 4, shown as "4K", because
			// integer division drops the remainder. 10000 and above is capped at "9K", and
			// anything under 1000 is shown as is.
			if(bodyInfo.detectd_num >= NUM_1000)
			{
				if(bodyInfo.detectd_num >= 10000)
					formart = "9K";
				else
					formart = (bodyInfo.detectd_num / NUM_1000) + "K";
			}
			else {
				formart = String.valueOf(bodyInfo.detectd_num);
			}
			
			// The letter X in the template is replaced by the formatted count. Chinese uses one
			// template for any count. Other languages use the singular template for counts of 1 or
			// less and the plural one otherwise, so 0 and 1 share the singular form.
			if(LanguageManager.getInstance().getCurLanguage().equals("zh"))
			{
				buffer.append(" ")
						.append(ctx.getString(R.string.rf_induct_num_desp).replaceAll("X", formart));
			}
			else {
				if(bodyInfo.detectd_num <= 1)
				{
					buffer.append(" ")
							.append(ctx.getString(R.string.rf_induct_num_desp).replaceAll("X", formart));
				}
				else {
					buffer.append(" ")
							.append(ctx.getString(R.string.rf_induct_nums_desp).replaceAll("X", formart));
				}
			}
			return buffer.toString();
		}
		return txtString;
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev)
	{
		HmBodyInfo bodyInfo = getBodyInfo(dev);
		// Without body data the text above reads offline, so the warning color is used to match
		// it.
		if(bodyInfo == null)
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		return super.getDevDescColor(ctx, dev);
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return 0;
	}
	
	@Override
	public boolean isPowerFull(DevInfo dev)
	{
		// Missing data or an offline device is reported as full; otherwise the battery must be at
		// least 15, so 14 reports not full.
		HmBodyInfo bodyInfo = getBodyInfo(dev);
		if(bodyInfo == null)
			return true;
		if(!dev.isDevOnline())
			return true;
		if(bodyInfo.battary >= 15)
			return true;
		return false;
	}

	@Override
	public int hasAlarm(DevInfo dev)
	{
		if(dev == null)
			return 0;
		HmBodyInfo bodyInfo = getBodyInfo(dev);
		if(bodyInfo == null)
			return 0;
		// Only a device whose obj_status is 2 can raise this alarm, and 1 is returned for a
		// battery from 1 to 14, so a reading of 0 does not alarm.
		if(dev.obj_status != 2)
			return 0;
		if((bodyInfo.battary > 0 && bodyInfo.battary < 15)||(bodyInfo.battary == 103))// 103 also counts as low battery
			return 1;
		return 0;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_induction;
	}
	
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_rf_induction_gate;
	}

	@Override
	public String getWudevFaqUrl(DevInfo dev) {
		String[] faqUrl = getArrFaqUrl();
		// This type uses entry 12 of the shared FAQ array; a missing array or one with fewer than
		// 13 items yields null.
		if(faqUrl == null || faqUrl.length < 13)
			return null;
		return faqUrl[12];
	}
	
	private HmBodyInfo getBodyInfo(Slave slave)
	{
		// Accepts only present private data on RF data whose dev_type is 7 or 56; the cast below
		// relies on such data being an HmBodyInfo.
		if(slave == null || slave.rfdev == null 
				|| slave.rfdev.dev_priv_data == null
				|| !(slave.rfdev.dev_type == 7 ||
						slave.rfdev.dev_type == 56))
			return null;
		return ((HmBodyInfo)slave.rfdev.dev_priv_data);
	}
	
	private HmBodyInfo getBodyInfo(DevInfo dev)
	{
		// Resolves the handle to a slave using the current phone-user setting; dev must not be
		// null, since its handle is read before any check.
		Slave slave = (Slave)UserManager.getObjByHandle(dev.handle, Config.getInstance(
	    		CLibApplication.getAppContext()).getAirPlugIsPhoneUser() );
		
		return getBodyInfo(slave);
	}

	@Override
	public boolean isDevOpen(DevInfo dev)
	{
		if(dev == null)
			return false;
		HmBodyInfo bodyInfo = getBodyInfo(dev);
		if(bodyInfo == null)
			return false;
		return bodyInfo.is_guard;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean is_open)
	{
		boolean ret = true;
		// A null or offline device is refused without sending anything. Otherwise the wanted state
		// is sent as 1 for armed or 0 for disarmed, and any non-zero code from the library is
		// reported as failure.
		if(dev == null || !dev.isDevOnline())
		{
			ret = false;
		}
		else
		{
			byte on_off = 0;
			if(is_open)
			{
				on_off = 1;
			}
			int res = CLib.ClRFDevComCtrl(dev.handle, (byte)0, (byte)0, (byte)1, on_off);
			if(0 != res)
			{
				ret = false;
			}
		}
		return ret;
	}
	
	@Override
	public boolean hasPushAlarm()
	{
		return true;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_inducation1;
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_inducation;
	}
	
	@Override
	public int getGroupIconRid(){
		return R.drawable.group_icon_inducation;
	}
	
	@Override
	public int getAppliType() {
		return 1;
	}
	
	@Override
	public int getLnkgType() {
		return 3;
	}
	
	@Override
	public int getLnkgModuleType() {
		return 1;
	}
	
	@Override
	public boolean isSupportGroup()
	{
		return true;
	}
	
	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean move_on)
	{
		return false;
	}

	@Override
	public JSONObject toJsonObject(Slave slave) {
		HmBodyInfo bodyInfo = getBodyInfo(slave);
		// Without body data or master-device info, the parent's generic JSON is used instead.
		if(bodyInfo == null || slave.dev_info == null)
		{
			return super.toJsonObject(slave);
		}

		JSONObject scene = new JSONObject();
		scene.put("snapshot", 1);
		scene.put("device", "body sensor");
		// The scene action sets "garrison" to the current guard state, 1 armed and 0 disarmed, and
		// addresses the slave by both its master's serial number and its own.
		scene.put("then_result", buildJsonArray(buildConfig("garrison", mapGuardStateToJson(bodyInfo.is_guard))));
		scene.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
		
		return scene;
	}

	private int mapGuardStateToJson(boolean garrisonOut) {
		return garrisonOut ? 1 : 0;
	}
	
	@Override
	public WuGroup getDevGroup(){
		return WuGroup.GROUP_INDUCATION;
	}
	
	@Override
	public int getCategoryColor(Context ctx){
		return ctx.getResources().getColor(R.color.main_color);
	}
	
	@Override
	public int getGroupNameRid(){
		return R.string.slave_rf_induction;
	}
	
	@Override
	public int getGroupTitleRid(){
		return R.string.slave_rf_induction;
	}
	
	@Override
	public int getDevAttribute() {
		return 2;
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return InductionTabActivity.class;
	}
	
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle extras){
		UIHelper.showInductionControlPage(activity, extras);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity a, DevInfo dev, Bundle extras)
	{
		// Group control opens the induction control page and reports it as handled.
		gotoSpecificPage(a, extras, InductionControlActivity.class);
		return true;
	}
}
