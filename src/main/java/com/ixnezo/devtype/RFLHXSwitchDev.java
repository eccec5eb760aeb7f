/*
 * Describes a multi-channel switch slave whose state is an RFSwitchStat held in the slave's
 * rfdev.dev_priv_data. getSwitchStat pulls that state out, and the description, open check and
 * JSON export all read it. Switching goes through CLib.ClRFDevComCtrl in setDevOpen, while
 * setPower does nothing and returns false. Channel names live in the common dictionary, keyed by
 * device id and 0-based channel index: storeKeyName writes them and restoreServerName copies them
 * into the stat. Type 106 maps to 55 and back, and other values go to the parent.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchName;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.CommonDict;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.MlSwitchCtrlPanelActivity;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;

import java.util.ArrayList;

public class RFLHXSwitchDev extends RFSlaveDev {
  /**
   * This is the number of name slots restoreServerName always allocates, however many channels the
   * stat reports.
   */
  private static final int SF_BUILD_GROUP_NUM = 4;
  
  public static final int MAX_TIMER_COUNT = 8;
  
  public RFLHXSwitchDev(int[] subTypes, ArrayList<String> propertyAry){
	  super(subTypes, propertyAry);
	}

  public RFLHXSwitchDev(int[] subTypes, int[][] extTypes,
      ArrayList<String> propertyAry) {
    super(subTypes, extTypes, propertyAry);
  }
  
  @Override
  public int exttype2DtType(int extType) {
    if (extType == 106) {
      return 55;
    }
    else {
      return super.exttype2DtType(extType);
    }
  }

  @Override
  public int dttype2Exttype(int dtType) {
    if (dtType == 55) {
      return 106;
    }
    else {
      return super.dttype2Exttype(dtType);
    }
  }

  
  @Override
  public int getLnkgType() {
    return 2;
  }

  

  
  
  /**
   * Returns the stat only when the slave, its rfdev and dev_priv_data are all present and the data
   * is an RFSwitchStat. In every other case it returns null, which callers treat as unknown state.
   */
  public RFSwitchStat getSwitchStat(Slave slave){
    
    if((slave != null) && (slave.rfdev != null) && (slave.rfdev.dev_priv_data != null) &&
       (slave.rfdev.dev_priv_data instanceof RFSwitchStat)){
      return (RFSwitchStat)slave.rfdev.dev_priv_data;
    }
    
    return null;
  }
  
  /**
   * The bundle must carry an int "handle". swStat starts as a new RFSwitchStat, so the tab page
   * opens with the incoming bundle whether or not the slave is found.
   */
  @Override
  public  void gotoControlPage(BaseActivity act, Bundle bundle){
    int handle = bundle.getInt("handle");
    
    RFSwitchStat swStat = new RFSwitchStat();
    Slave slave = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(act).getAirPlugIsPhoneUser());
    //获取开关状态
    if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat){
      swStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
    }
    
    if(swStat !=null) {
      Intent intent = new Intent();
      intent.putExtras(bundle);
      intent.setClass(act, SFSwitchTabActivity.class);
      act.startActivity(intent);
    }

  }

  @Override
  public boolean gotoGroupControlPage(BaseActivity act, DevInfo rfDev, Bundle bundle) {
    gotoSpecificPage(act, bundle, MlSwitchCtrlPanelActivity.class);
    return true;
  }
  
  @Override
  public int getPowerStat(DevInfo dev) {
    return 0;
  }
  
  @Override
  public String getDevDescText(Context context, DevInfo dev){
    // The parent's text is used when it is non-null. Only a null parent text leads to the
    // channel-based description built below.
    String text = super.getDevDescText(context, dev);
    if(text == null) {
      StringBuilder builder = new StringBuilder();
      if (isDevOpen(dev)) {
        Slave slave = MyUtils.getSlaveBySlaveHandle(dev.handle, Config.getInstance().getAirPlugIsPhoneUser());
        RFSwitchStat swStat = getSwitchStat(slave);
        if(swStat != null){
          
          // The text starts with the on label and a separator. Each of channels 0..3 that reports
          // on then adds "|", a separator, its 1-based number and a separator, and replaceFirst
          // removes only the first "|". For example, with channels 0 and 2 on, the "1" segment
          // loses its bar and the "3" segment keeps it.
          builder.append(context.getString(R.string.plug_on)+context.getString(R.string.rf_dhx_switch_whitch_span));
          for(int i =0;i<=3;i++){
            if(swStat.getSwitchStat(i) == true){
              
              builder.append("|");
              builder.append(context.getString(R.string.rf_dhx_switch_whitch_span));
              builder.append((i+1)+context.getString(R.string.rf_dhx_switch_whitch_span));
              
            }
          }
          return builder.toString().replaceFirst("\\|", "");
        }
      }
      else {
        // When the device is not open, the parent's text is appended again. A null appends the
        // literal "null", which the check below turns into the all-off string.
        builder.append(super.getDevDescText(context, dev));
      }
      
      if(builder.toString().equals("null")){
        return context.getString(R.string.rf_dhx_switch_all_off);
      }
      
      text = builder.toString();
    }
    return text;
  }
  
  @Override
  public int getDevIconRid(){
    return R.drawable.rf_sf_switch_lhx;
  }

  @Override
  public int getDevBigIconNewRid() {
    return R.drawable.dev_icon_lhx1;
  }

  @Override
  public int getDevIconNewRid() {
    return R.drawable.dev_icon_lhx;
  }
  
  @Override
  public int getDevInRFPageIconRid() {
    return R.drawable.img_new_rfgwd_sf_lhx;
  }
  
  @Override
  public int getGroupIconRid() {
    return R.drawable.group_icon_lhx;
  }

  @Override
  public int getGroupNameRid() {
    return R.string.rf_lhx_page_title;
  }

  @Override
  public int getGroupTitleRid() {
    return R.string.rf_lhx_page_title;
  }
  
  @Override
  public WuGroup getDevGroup() {
    return WuGroup.GROUP_LHX;
  }
  
  @Override
  public boolean setPower(DevInfo dev, boolean isOpen){
    
    return false;
  }
  
  @Override
  public  int getAppliType() {
    return 4;
  }
  
  @Override
  public boolean isSupportGroup() {
    return true;
  }
  
  /**
   * Sends 0xff to switch on and 0 to switch off. A null or offline device skips the call and
   * leaves code at -1, so only a 0 return from CLib counts as success.
   */
  @Override
  public  boolean setDevOpen(DevInfo dev, boolean open){
    int code = -1;
    
    if((dev != null) && (dev.is_online)) {
      byte onoff = 0;
      if(open) onoff = (byte)0xff;
      code = CLib.ClRFDevComCtrl(dev.handle, (byte)0, (byte)0, (byte)0, onoff);
    }
    return code == 0;
  } 
  
  /**
   * A device is open only when it is online, its stat is found and on_off_stat is above zero. Any
   * missing link reads as closed.
   */
  @Override
  public boolean isDevOpen(DevInfo dev) {
    boolean isOpen = false;
    
    if((dev != null) && (dev.is_online)) {
      Slave slave = MyUtils.getSlaveBySlaveHandle(dev.handle, Config.getInstance().getAirPlugIsPhoneUser());
      RFSwitchStat swStat = getSwitchStat(slave);
      if((swStat != null) && (swStat.on_off_stat >0)){
        isOpen =  true;
      }
    }
    
    return isOpen;
  }
  
  @Override
  public int getCategoryColor(Context context) {
    return context.getResources().getColor(R.color.purple);
  }
  
  @Override
  public int getDevAttribute() {
    // 0x0001: supports renaming
    return 1;
  }
  
  /**
   * Marks the stat as supporting names and always fills four slots. An index i below group_num
   * reads dictionary slot i, and the rest get empty names. For example, group_num 2 gives names
   * from slots 0 and 1 plus two empty entries, and a group_num of 6 still yields only four
   * entries.
   */
  public void restoreServerName(long dst_id, RFSwitchStat swStat){
    if(swStat == null || dst_id == 0) {
        return;
    }

    swStat.support_name_set = true;

    int bnum = swStat.group_num;

    RFSwitchName[] names = new RFSwitchName[SF_BUILD_GROUP_NUM];
    for (int i = 0; i < SF_BUILD_GROUP_NUM; i++){
      if (i < bnum) {
        String sname = CommonDict.getName(dst_id, i);
        names[i] = new RFSwitchName(sname);
      } else
        names[i] = new RFSwitchName("");
    }
    swStat.keys = names;
  }
  
  /**
   * Without a switch stat or dev_info, the parent's JSON is returned. Otherwise the result carries
   * snapshot 1, a fixed device label, one onoff action taken from on_off_stat, and the serials of
   * dev_info and the slave.
   */
  @Override
  public JSONObject toJsonObject(Slave s){
    JSONObject json = new JSONObject();
    
    RFSwitchStat swStat = getSwitchStat(s);
    
    if(swStat == null || s.dev_info == null) {
      return super.toJsonObject(s);
    }
    
    json.put("snapshot", Integer.valueOf(1));
    json.put("device", "single_line_fire");
    
    JSONObject[] action = new JSONObject[]{
        buildConfig("onoff", swStat.on_off_stat)
    };
    
    json.put("then_result", buildJsonArray(action));
    json.put("then_sn", buildSlaveSnJson(s.dev_info.sn, s.sn));
    return json;
  }

  /**
   * The check guards index 38: an array with fewer than 39 entries, or no array, returns null.
   */
  @Override
  public String getWudevFaqUrl(DevInfo dev) {
    String[] urls = getArrFaqUrl();
    if (urls == null || urls.length < 39) {
      return null;
    }
    return urls[38];
  }

  /**
   * Writes at key_num without an offset, the same 0-based index restoreServerName reads. The
   * dictionary's return code is not passed back.
   */
  public void storeKeyName(long dst_id, int key_num, String key_name){
    CommonDict.setName(dst_id, key_num, key_name);
  }
}
