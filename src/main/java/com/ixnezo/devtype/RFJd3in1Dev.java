/*
 * Adapts the RF three-in-one detector to the device-list interface by reading a MultiDetector3In1
 * from the slave's private RF data. getDetector resolves a DevInfo handle to that object. The
 * status text, color and alarm code all follow from its fault and alarm flags, with fault taking
 * priority. The type-code hooks map one code pair both ways and pass every other code to the
 * parent. There is no real power or open control: being open just means being online.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MultiDetector3In1;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.jiade.jd3in1.Jd3in1TabActivity;

import java.util.ArrayList;

public class RFJd3in1Dev extends RFSlaveDev{
	
	
	public RFJd3in1Dev(int[] subTypes, ArrayList<String> propertyAry) {
		super(subTypes, propertyAry);
	}
	
	public RFJd3in1Dev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
		super(subTypes, extTypes, propertyAry);
	}
	
	@Override
	public int dttype2Exttype(int dttype) {
		// Maps 60 to 115; exttype2DtType below does the reverse, so a code added to one switch
		// needs its counterpart in the other.
		switch(dttype){
		case 60:
			return 115;
		default:
			break;
		}
		return super.dttype2Exttype(dttype);
	}
	
	@Override
	public int exttype2DtType(int exttype) {
		switch(exttype){
		case 115:
			return 60;
		default:
			break;
		}
		return super.exttype2DtType(exttype);
	}

	
	@Override
	public int getLnkgType() {
		return 1;
	}

	@Override
	public int getLnkgModuleType() {
		return 1;
	}

	@Override
	public int getAppliType() {
		return 1;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		MultiDetector3In1 multiDetector = getDetector(dev);
		// A fault turns the status red, matching the fault text chosen in getDevDescText; an alarm
		// without a fault keeps the parent's color.
		if(multiDetector != null && multiDetector.isFault()){
			return ctx.getResources().getColor(R.color.red);
		}
		return super.getDevDescColor(ctx, dev);
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String txtString = super.getDevDescText(ctx, dev);
		if(txtString == null){
			MultiDetector3In1 multi3In1 = getDetector(dev);
			if(multi3In1 != null){
				StringBuffer sf = new StringBuffer();
				// Fault wins over alarm, so a detector that is both shows only the fault text.
				if(multi3In1.isFault()){
					sf.append(ctx.getString(R.string.rf_jiade_3in1_panel_detect_fault));
				}else if(multi3In1.isAlarm()){
					sf.append(ctx.getString(R.string.rf_jiade_3in1_detected));
					// After the detected prefix the sensed items follow in the order CO, smoke,
					// gas. A space goes before smoke or gas only when something already follows
					// the prefix: CO and gas give prefix + CO + space + gas, while smoke alone
					// gives prefix + smoke.
					if(multi3In1.detect_co){
						sf.append(ctx.getString(R.string.rf_jiade_3in1_co));
					}
					if(multi3In1.detect_smoke){
						if(!sf.toString().equals(ctx.getString(R.string.rf_jiade_3in1_detected))){
							sf.append(" ");
						}
						sf.append(ctx.getString(R.string.rf_jiade_3in1_smoke));
					}
					if(multi3In1.detect_gas){
						if(!sf.toString().equals(ctx.getString(R.string.rf_jiade_3in1_detected))){
							sf.append(" ");
						}
						sf.append(ctx.getString(R.string.rf_jiade_3in1_gas));
					}
				}
				
				// Neither fault nor alarm leaves the buffer empty, which reads as online; no
				// detector at all reads as offline below.
				if(!TextUtils.isEmpty(sf.toString()))
					return sf.toString();
				
				return ctx.getString(R.string.sys_dev_state_online);
			}
			return ctx.getString(R.string.sys_dev_state_offline);
		}
		return txtString;
	}
	
	private MultiDetector3In1 getDetector(DevInfo dev) {
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(
				CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		// instanceof is false for null, so missing private data and data of another type both give
		// null; dev itself must not be null, because its handle is read first.
		if(slave == null || slave.rfdev == null
				|| !(slave.rfdev.dev_priv_data instanceof MultiDetector3In1)){
			return null;
		}
		return (MultiDetector3In1) slave.rfdev.dev_priv_data;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return 0;
	}
	
	@Override
	public int hasAlarm(DevInfo dev) {
		if(dev == null)
			return 0;
		MultiDetector3In1 multi3In1 = getDetector(dev);
		// Alarm code 5 is raised for either an alarm or a fault, but only while obj_status is 2.
		if(multi3In1 != null && dev.obj_status == 2 
				&& (multi3In1.isAlarm() || multi3In1.isFault()))
			return 5;
		return 0;
	}
		
	@Override
	public int getDevIconRid()
	{
		return R.drawable.img_rf_jiade_3in1;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_jiade_3in1_1;
	}
	
	@Override
	public int getDevInRFPageIconRid(){
		return R.drawable.img_new_rfgwd_jiade_3in1;
	}
	
	@Override
	public String getWudevFaqUrl(DevInfo dev){
		String[] faqUrl = getArrFaqUrl();
		// Uses FAQ entry 41, so the array needs at least 42 items.
		if(faqUrl == null || faqUrl.length < 42)
			return null;
		return faqUrl[41];
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_jiade_3in1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo dev) {
		if(dev == null)
			return false;
		// Open mirrors online state; setDevOpen below sends no command and only reports whether
		// the device is online.
		return dev.isDevOnline();
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean moveon) {
		if(dev == null || !dev.isDevOnline())
			return false;
		return true;
	}
	
	@Override
	public boolean isSupportGroup()
	{
		return true;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean move_on)
	{
		return false;
	}
	
	@Override
	public int getGroupIconRid(){
		return R.drawable.group_icon_jiade_3in1;
	}
	
	@Override
	public WuGroup getDevGroup(){
		return WuGroup.GROUP_JIADE_3IN1;
	}
	
	@Override
	public int getCategoryColor(Context ctx){
		return ctx.getResources().getColor(R.color.main_color);
	}
	
	@Override
	public int getGroupNameRid(){
		return R.string.rf_jiade_3in1;
	}
	
	@Override
	public int getGroupTitleRid(){
		return R.string.rf_jiade_3in1;
	}
	
	@Override
	public int getDevAttribute() {
		return 0;
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return Jd3in1TabActivity.class;
	}
	
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle extras){
		// Opens the tab page with history hidden. extras must not be null, and a missing handle
		// key reads as 0 from Bundle.getInt.
		Intent intent = new Intent(activity, Jd3in1TabActivity.class);
		intent.putExtra("isShowHistory", false);
		intent.putExtra("handle", extras.getInt("handle"));
		activity.startActivity(intent);
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity a, DevInfo dev, Bundle extras){
		// Group control pages are not offered for this type.
		return false;
	}
}
