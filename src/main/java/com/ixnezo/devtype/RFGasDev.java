/*
 * Describes the RF gas detector slave, a sensor with no power switch that opens SensorTab for both
 * control and history. Its list text, colour and alarm level come from a CommDetector that
 * getState finds through UserManager by handle. getState accepts that data only when the slave's
 * dev_type is 11. Without that state the device reads as offline and is shown in the warning
 * colour.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFGasDev extends RFSlaveDev
{
    public RFGasDev(int subType[], ArrayList<String> propertyAry) {
        super(subType, propertyAry);
    }

    public RFGasDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    @Override
    public String getWudevFaqUrl(DevInfo info)
    {
        String fUrls[] = this.getArrFaqUrl();
        // Entry 13 is returned only when the FAQ array has at least 14 entries; otherwise the
        // result is null.
        if( fUrls != null  && fUrls.length>= 14)
            return fUrls[13];
        return null;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_GAS;
    }

    @Override
    public int getAppliType()
    {
        return 1;
    }

    @Override
    public int getLnkgModuleType() {
        return 1;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getDevAttribute()
    {
        return 0;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_gas1;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.rf_gas;
    }
    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.rf_hm_gas_gate;
    }
    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_gas;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.slave_rf_gas;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_rf_gas;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_gas;
    }

    @Override
    public int getPowerStat( DevInfo info ) {
        return 0;
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        if( null != info && info.isDevOnline() ) {}
        // The detector is reported as open for any input, including a null or offline info.
        return true;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public boolean setPower(DevInfo info, boolean on) {
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean open) {
        // No command is sent. The method only reports whether the device is online, and it returns
        // false for a null info.
        return  ( null == info  || !info.isDevOnline()) ? false : true;
    }

    @Override
    public int getLnkgType() {
        return 1;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return SensorTab.class;
    }

    @Override
    public void gotoControlPage(BaseActivity as, Bundle bd) {
        UIHelper.showPage(as, SensorTab.class, bd);
    }
    @Override
    public boolean gotoGroupControlPage(BaseActivity as, DevInfo info, Bundle bd) {
        return false;
    }
    @Override
    public int getDevDescColor( Context ctx, DevInfo info ){
        CommDetector cd = getState(info);
        // The warning colour is used when there is no detector state, for example when the slave
        // is missing or its dev_type is not 11. Otherwise the parent picks the colour.
        return ( null == cd ) ? ctx.getResources().getColor(R.color.air_plug_list_statu_warn) :
                super.getDevDescColor(ctx,info);
    }
    @Override
    public String getDevDescText(Context context, DevInfo info) {
        String result = super.getDevDescText(context, info);
        // The parent's text takes precedence. Only when it returns null is the detector state
        // read: a paused alarm shows the pause text, other state shows online, and no state shows
        // offline.
        if( null == result ) {
            CommDetector cd = getState(info);
            if( null != cd && null != cd.stat ) {
                StringBuffer sb = new StringBuffer();
                if( cd.stat.is_pause_alarm ) {
                    sb.append(context.getString(R.string.guard_desp_pause));
                }else {
                    sb.append(context.getString(R.string.sys_dev_state_online));
                }
                result = sb.toString();
            }else {
                result = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return result;
    }
    @Override
    public int  hasAlarm(DevInfo info ) {
        if( null != info  ) {
            CommDetector cd = getState(info);
            // Levels are reported only while obj_status is 2 and detector state exists. An active
            // alarm is checked before the battery: it gives 4 when paused and 3 otherwise. For
            // example, is_alarm true with is_pause_alarm false returns 3, and abc_battery 10 with
            // no alarm returns 1.
            if( null != cd && null != cd.stat && info.obj_status == 2  ) {
                if( cd.stat.is_alarm) {
                    return cd.stat.is_pause_alarm ? 4 : 3;
                }
                // 103: battery off, below 15: low battery
                if( 103 == cd.stat.abc_battery || (cd.stat.abc_battery>0 &&  cd.stat.abc_battery < 15) ) {
                    return 1;
                }
            }
        }
        return 0;
    }
    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    //首页判断设备状态
    private CommDetector getState( DevInfo info ) {
        // The slave is looked up by handle, using the phone-user flag from Config. info must not
        // be null, because info.handle is read before any check.
        Slave dev = (Slave)UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if( dev != null && null != dev.rfdev && null != dev.rfdev.dev_priv_data && dev.rfdev.dev_type == 11){
            return (CommDetector)dev.rfdev.dev_priv_data;
        }else{
            return null;
        }
    }



}
