/*
 * Defines the device type for this device kind. It maps external type 119 to dt type 63 in both
 * directions and passes every other value to RFWuKongDev. It also supplies its own group, icons
 * and name strings. The status text and the open and running checks come only from slave status
 * and online state. Control opens RFIrtTabActivity, and group control opens RFIrtPanelActivity.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.irt.RFIrtPanelActivity;
import com.galmevo.rf.irt.RFIrtTabActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFJdIrtDev extends RFWuKongDev {
	public RFJdIrtDev(int[] subTypes, ArrayList<String> propertyAry){
	  super(subTypes, propertyAry);
	}
	
  public RFJdIrtDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry){
    super(subTypes, extTypes, propertyAry);
  }
  
  /**
   * Maps external type 119 to 63 and passes any other value to the parent. dttype2Exttype below is
   * its inverse, so 119 and 63 map back and forth.
   */
  @Override
  public int exttype2DtType(int extType) {
    if (extType == 119) {
      return 63;
    }
    else {
      return super.exttype2DtType(extType);
    }
  }

  @Override
  public int dttype2Exttype(int dtType) {
    if (dtType == 63) {
      return 119;
    }
    else {
      return super.dttype2Exttype(dtType);
    }
  }
  
  @Override
  public WuGroup getDevGroup() {
    return WuGroup.GROUP_JD_RIT;
  }
  
  @Override
  public int getLnkgType() {
    return 0;
  }
  
  @Override
  public String getDevDescText(Context context, DevInfo dev) {
    // 从者状态优先
    String slaveText = getSlaveStatuString(context, dev);
    // A non-null slave status string takes priority. Otherwise the text is always the online
    // string, whatever the device's other fields hold.
    if (slaveText != null) {
      return slaveText;
    }
    
    // 获取状态字符串
    return context.getString(R.string.sys_dev_state_online);
  }

  @Override
  public int getDevDescColor(Context context, DevInfo dev) {
    // The colour is green only when the device is online and obj_status equals 0x2. Any other
    // combination falls through to the parent's colour.
    if (dev.is_online && dev.obj_status == 0x2) {
      return context.getResources().getColor(R.color.green);
    }
    
    return super.getDevDescColor(context, dev);
  }
  
  @Override
  public BitSet getSlideActions(DevInfo info) {
    // Only bit 10 is set, so the returned set holds exactly one action.
    BitSet supportList = new BitSet();
    supportList.set(10);
    return supportList;
  }
  
  @Override
  public int getDevAttribute() {
    return 0;
  }
  
  @Override
  public int getDevIconRid() {
    return R.drawable.irt_ic_gw;
  }


  
  @Override
  public int getDevBigIconNewRid() {
    return R.drawable.irt_ic_big;
  }
  
  @Override
  public int getDevIconNewRid() {
    return R.drawable.irt_ic_small;
  }
  
  @Override
  public int getDevInRFPageIconRid() {
    return R.drawable.irt_ic_gw;
  }
  
  @Override
  public int getGroupIconRid() {
    return R.drawable.irt_ic_group;
  }

  @Override
  public int getGroupNameRid() {
    return R.string.rf_irt_name;
  }

  @Override
  public int getGroupTitleRid() {
    return R.string.rf_irt_name;
  }

  @Override
  public SpannableString getLabelDevDesc(Context context, DevInfo dev) {
    return getDevMainDesc(dev);
  }

  @Override
  public void gotoControlPage(BaseActivity act, Bundle bundle) {
    Intent intent = new Intent(act, RFIrtTabActivity.class);
    intent.putExtras(bundle);
    act.startActivity(intent);
  }

  @Override
  public boolean gotoGroupControlPage(BaseActivity act, DevInfo rfDev, Bundle bundle) {
    gotoSpecificPage(act, bundle, RFIrtPanelActivity.class);
    return true;
  }

  @Override
  public boolean isPowerFull(DevInfo dev) {
    return true;
  }

  @Override
  public boolean isSupportSetPower() {
    return false;
  }

  /**
   * Open and running (below) both reduce to the online flag, and a null device counts as neither.
   */
  @Override
  public boolean isDevOpen(DevInfo info) {
    if (info == null) {
      return false;
    }
    return info.isDevOnline();
  }

  @Override
  public boolean isDevRunning(DevInfo dev) {
    if (dev == null) {
      return false;
    }

    return dev.isDevOnline();
  }

  @Override
  public SpannableString getDevMoreDesc(DevInfo dev) {
    return null;
  }
  
  @Override
  public String getWudevFaqUrl(DevInfo dev) {
    String[] urls = getArrFaqUrl();
    // The length check guards index 46. An array of 46 or fewer entries yields null instead of an
    // out-of-bounds exception.
    if (urls == null || urls.length < 47) {
      return null;
    }
    return urls[46];
  }
}
