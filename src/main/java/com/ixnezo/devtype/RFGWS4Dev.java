/*
 * Describes the S4 RF gateway device type for device lists. It takes its gateway behaviour from
 * RFGWDev and changes only the icons, the FAQ entry and group support, and it adds a static check
 * on a DevInfo's sub type and extension type.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWS4Dev extends RFGWDev
{

	public RFGWS4Dev(int[] subType, ArrayList<String> propertyAry)
	{
		super(subType, propertyAry);
	}
	public RFGWS4Dev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
		super(subTypes, extTypes, propertyAry);
	}

	@Override
	public String getWudevFaqUrl(DevInfo info)
	{
		String fUrls[] = this.getArrFaqUrl();
		// Entry 9 is returned only when the FAQ array has at least ten entries; otherwise the
		// result is null.
		if( fUrls != null  && fUrls.length>= 10)
		return fUrls[9];
		return null;
	}
	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_gws41;
	}

	@Override
	public int getDevIconRid()
	{

		return R.drawable.img_rf_gw_s3;
	}

	@Override
	public int getDevIconNewRid()
	{

		return R.drawable.dev_icon_s4;
	}

	/**
	 * is s3 device
	 */
	public static boolean isRFGWS3Dev(DevInfo info) {
		if (info == null) {
			return false;
		}
		return info.sub_type == DevTypeHelper.SUB_TYPE_RF && info.ext_type == 3;
	}

	@Override
	public boolean isSupportGroup()
	{
		return true;
	}
}
