/*
 * Adapts the shared RF history helper to this device. Every item counts as the same type, and
 * descriptions use getHistoryDesc with type 3. A type-3 head item gets 0xfffb8797 and the
 * low-battery title, and any other type gets 0xff28edff and the short induction title.
 */
package com.galmevo.rf.induction;

import android.content.Context;

import com.ixnezo.clib.RfCommHistoryItem;
import com.galmevo.airplug.R;
import com.galmevo.history.CommRfFilterHistoryHelper;

public class InductionHistoryHelper extends CommRfFilterHistoryHelper {

	public InductionHistoryHelper(Context context, int handle, boolean isSub) {
		super(context, handle, isSub);
	}
	
	@Override
	public boolean isSameType(int prev, RfCommHistoryItem current) {
		return true;
	}
	
	@Override
	public String getHistoryItemDesc(RfCommHistoryItem historyItem) {
		return RfCommHistoryItem.getHistoryDesc(mContext, historyItem,
				(byte) 3);
	}

	@Override
	public int getHistoryItemTitleBgColor(RfCommHistoryItem headItem) {
		return (headItem.type == 3 ? 0xfffb8797 : 0xff28edff);
	}

	@Override
	public String getHistoryItemTitle(RfCommHistoryItem headItem) {
		return headItem.type == 3 ? mContext.getString(R.string.guard_title_low_title_battery) : 
			mContext.getString(R.string.rf_induct_his_short);
	}

}
