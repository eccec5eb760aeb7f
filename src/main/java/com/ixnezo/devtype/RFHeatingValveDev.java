/*
 * Describes the RF heating valve slave: its icons, group and FAQ choices, its control and
 * timer-edit pages, and how its state appears in device lists. State comes from a HeatingValveStat
 * that getHeatingValveStat reads from the slave's HeatingValue private data, and only for slave
 * dev_type 10, 57 or 65. Temperatures in that stat are in tenths of a degree, so each comparison
 * multiplies HEATING_TEMP_MIN or HEATING_TEMP_MAX by 10 and each display divides by 10. Opening
 * and closing work by rewriting the manual setpoint and then sending all three temperatures
 * through CLib.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.heating.HeatingTimerEditActivity;
import com.galmevo.rf.heating.HeatingValveControlActivity;

import java.util.ArrayList;

public class RFHeatingValveDev extends RFSlaveDev {
    protected RFHeatingValveDev(int subType[], ArrayList<String> propertyAry) {
        super(subType, propertyAry);
    }
    public RFHeatingValveDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    @Override
    public String getWudevFaqUrl(DevInfo info) {
        String fUrls[] = this.getArrFaqUrl();
        // The FAQ array must have at least seven entries. An ext_type of 0x7a selects entry 35;
        // any other ext_type, or a null info, selects entry 6.
        if (fUrls != null && fUrls.length >= 7)
            if (info != null && info.ext_type == 0x7a) {
                return fUrls[35];
            } else
                return fUrls[6];
        return null;
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_HEATING;
    }

    @Override
    public int getAppliType() {
        return 2; // heating
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_heating1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_heating;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_heating;
    }
    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_heating;
    }
    @Override
    public int getGroupNameRid() {
        return R.string.slave_heating;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_heating;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_heating;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity as, DevInfo info, Bundle bd) {
        // Opens HeatingValveControlActivity through gotoSpecificPage and always reports the
        // navigation as handled.
        gotoSpecificPage(as, bd, HeatingValveControlActivity.class);
        return true;
    }

    @Override
    public void gotoControlPage(BaseActivity as, Bundle bd) {
        UIHelper.showHeatingControlPage(as, bd);
    }

    private HeatingValveStat getHeatingValveStat(DevInfo dinfo) {
        // A null dinfo throws here, because its handle is read before any check.
        Slave dev = (Slave)UserManager.getObjByHandle(dinfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        // only the heating valve slave types carry HeatingValue data
        if (dev == null || dev.rfdev == null || dev.rfdev.dev_priv_data == null || (dev.rfdev.dev_type != 10 && dev.rfdev.dev_type != 57 && dev.rfdev.dev_type != 65)) {
            return null;
        }
        HeatingValue valve = (HeatingValue) dev.rfdev.dev_priv_data;
        if(valve == null || valve.stat == null) {
            return null;
        }
        return valve.stat;
    }

    public int getLnkgType() {
        return 0;
    }
    @Override
    public int getPowerStat(DevInfo info) {
        return 0;
    }
    @Override
    public int hasAlarm(DevInfo dinfo) {
        HeatingValveStat hs = getHeatingValveStat(dinfo);
        // A battery value of 103, or of 1 to 14, gives level 1. For example, battery 10 returns 1,
        // while battery 0, battery 15 or missing state returns 0.
        return hs != null && (hs.battery == 103 || (hs.battery > 0 && hs.battery < 15) ) ? 1 : 0;
    }
    @Override
    public boolean isPowerFull(DevInfo info) {
        HeatingValveStat hs = getHeatingValveStat(info);
        // Full power is assumed when there is no state or the valve is offline. Otherwise only a
        // battery value of 103 counts as not full.
        return hs == null || !info.isDevOnline() ? true: (hs.battery != 103);
    }
    @Override
    public boolean isDevOpen(DevInfo dinfo) {
        if ( null == dinfo  || !dinfo.isDevOnline()) {
            return false;
        }
        HeatingValveStat hs = getHeatingValveStat(dinfo);
        // The valve counts as open when the manual setpoint, in tenths, is above HEATING_TEMP_MIN
        // times 10. At or below that value it counts as closed.
        return hs!= null && hs.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10.0F;
    }
    @Override
    public boolean setDevOpen(DevInfo dinfo, boolean open) {
        if ( null == dinfo  || !dinfo.isDevOnline()) {
            return false;
        }
        HeatingValveStat hs = getHeatingValveStat(dinfo);
        if( null == hs ) {
            return false;
        }
        // If the requested state already matches, manual_temp is left unchanged and the current
        // temperatures are still sent.
        if( !open && hs.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10.0F ) {//如果已经打开就 强先关闭了
            hs.manual_temp = (short) (HeatingValveStat.HEATING_TEMP_MIN * 10.0F);
        } else if( open && hs.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10.0F ) {//如果已经关闭就 设为制热温度打开
            hs.manual_temp = hs.heat_temp;
        }
        // The change is written into the cached stat before sending, so hs keeps the new
        // manual_temp whatever the call returns. Only a ret of 0 gives true.
        HeatingValveTemp hvtemp = new HeatingValveTemp();
        hvtemp.manual_temp = hs.manual_temp;
        hvtemp.heat_temp = hs.heat_temp;
        hvtemp.economy_temp = hs.economy_temp;
        int ret = CLib.ClHeatingValveTempCtrl(dinfo.handle, hvtemp);
        if( ret == 0 ) {
            return true;
        }
        return false;
    }
    @Override
    public TimerApi getTimerApi(DevInfo info)
    {
        return super.getTimerApi(info);
    }

    @Override
    public Class<?> getTimerEditPageClass()
    {
        // Timer edits for this type use the heating-specific editor page.
        return HeatingTimerEditActivity.class;
    }
    @Override
    public boolean setPower(DevInfo info, boolean on) {
        return false;
    }
    @Override
    public String getDevDescText( Context context, DevInfo info ) {
        String result = super.getDevDescText( context , info );
        // The parent's text wins when it is not null. Otherwise auto mode shows its label, and
        // manual mode shows the min or max label at the limits or the temperature in between. For
        // example, manual_temp 215 becomes 21.5 before getDisplayTemp converts it, and the result
        // is formatted to one decimal.
        if( null == result ) {
            HeatingValveStat hs = getHeatingValveStat(info);
            if( null != hs  ) {
                if( hs.mode ) {
                    result = context.getString(R.string.heating_auto_mode);
                }else {
                    StringBuffer sb = new StringBuffer();
                    sb.append(context.getString(R.string.heating_manual)).append(" ");
                    if( hs.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN*10.0F ) {
                        sb.append(context.getString(R.string.heating_temp_min));
                    }else if( hs.manual_temp >= HeatingValveStat.HEATING_TEMP_MAX*10.0F ) {
                        sb.append(context.getString(R.string.heating_temp_max));
                    }else {
                        float temp = MyUtils.getDisplayTemp( context , hs.manual_temp /10.0f );
                        sb.append(MyUtils.getFormat(temp, 1).floatValue() + MyUtils.getTempUintString(context));
                    }
                    result = sb.toString();
                }
            }else {
                // Having no stat, for example because of an unsupported dev_type, reads as
                // offline.
                result = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return result;
    }
    @Override
    public SpannableString getDevMoreDesc( DevInfo devInfo ) {
        Context c = CLibApplication.getAppContext();
        // An empty string is returned unless the valve is online, has state, and has obj_status 2.
        SpannableString ss = new SpannableString(""); // 欺骗spanables
        if( null != devInfo ) {
            HeatingValveStat hs = getHeatingValveStat(devInfo);
            if( devInfo.is_online && null!= hs && devInfo.obj_status == 2 ) {
                int color = c.getResources().getColor(R.color.black_20);
                float fcurTemp = MyUtils.getDisplayTemp( c , hs.current_temp /10.0f );
                // The leading word "room" is only a placeholder: the ImageSpan below covers its
                // four characters, so the icon appears before the temperature. For example,
                // current_temp 215 shows the icon followed by 21.5 (before conversion) and the
                // unit.
                String str = "room"+fcurTemp+MyUtils.getTempUintString(c);
                ss = new SpannableString(str);
                Drawable drawable = c.getResources().getDrawable(R.drawable.list_roomteper_icon);
                //不属于mutate，所以有可能被其他的dra共享
                DrawableCompat.setTintList(DrawableCompat.wrap(drawable), ColorStateList.valueOf(color));
                // The drawable needs bounds before ImageSpan can draw it, so the icon is sized to
                // 14dp square.
                drawable.setBounds(0, 0, MyUtils.dip2px(c,14.0f), MyUtils.dip2px(c,14.0f));
                ImageSpan span = new ImageSpan(drawable);
                ss.setSpan(span, 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }
    @Override
    public SpannableString getLabelDevDesc(Context ctx , DevInfo info) {
        SpannableString ss = super.getLabelDevDesc(ctx , info);
        if( null != info && info.isDevOnline() ) {
            // When the valve is online, the indoor temperature (current_temp divided by 10) is
            // appended to the parent's label, and the result is rebuilt from plain text.
            SpannableStringBuilder sb = new SpannableStringBuilder(ss);
            HeatingValveStat hs = getHeatingValveStat(info);
            if( null != hs ) {
                sb.append(MyUtils.getDisplayIndoorTemp( ctx , hs.current_temp/10.0f ));
            }
            ss = new SpannableString(sb.toString());
        }
        return ss;
    }
}
