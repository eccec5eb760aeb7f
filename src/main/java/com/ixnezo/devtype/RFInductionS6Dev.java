/*
 * Induction-sensor variant that keeps all of RFInductionDev's status, alarm and control behavior
 * and changes only its icons and FAQ entry. isMyDev picks out such slaves by their type codes.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFInductionS6Dev extends RFInductionDev {

	public RFInductionS6Dev(int[] subTypes, ArrayList<String> propertyAry) {
		super(subTypes, propertyAry);
	}
	
	public RFInductionS6Dev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
		super(subTypes, extTypes, propertyAry);
	}
	
	public static boolean isMyDev(Slave rf)
	{
		if(rf == null)
			return false;
		// A slave qualifies only when its dev_type is the RF sub type and its ext_type is 108;
		// null gives false.
		return rf.dev_type == DevTypeHelper.SUB_TYPE_RF 
				&& rf.ext_type == 108;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_induction_s6;
	}
	
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_rf_induction_s6_gate;
	}

	@Override
	public String getWudevFaqUrl(DevInfo dev) {
		String[] faqUrl = getArrFaqUrl();
		// Uses FAQ entry 39, so the array needs at least 40 items; otherwise null is returned.
		if(faqUrl == null || faqUrl.length < 40)
			return null;
		return faqUrl[39];
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_inducation_s6_1;
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_inducation_s6;
	}
	
	@Override
	public int getGroupIconRid(){
		return R.drawable.group_icon_inducation_s6;
	}
	
	@Override
	public int getGroupNameRid(){
		return R.string.slave_rf_induction;
	}
	
	@Override
	public int getGroupTitleRid(){
		return R.string.slave_rf_induction;
	}
}
