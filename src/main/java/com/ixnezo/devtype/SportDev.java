/*
 * Describes a thermostat device whose status arrives as an SbtThermostat in the device's
 * com_udp_info.device_info. That status becomes a one-line list description with set temperature,
 * room temperature, auto or hand mode and mode name, coloured through getDevCommStatusColor and
 * wrapped in a span when the parent supplies none. Switching on or off builds an SbtCtrlWork from
 * the current temperature, mode and fan speed so that only onoff changes, and sends it through
 * ClSbtCtrlStat. setPower returns false without sending a command, and getPowerStat always reports
 * 2.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SbtCtrlWork;
import com.ixnezo.clib.SbtThermostat;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.oem.sport.ui.ControlActivity;

import java.util.ArrayList;

public class SportDev extends WuDev {
    public static String[] SCENES_DEFUALT_IMG_DESPS = null;
    public SportDev(int[] subTypes, ArrayList<String> propertyAry) {
        super(subTypes, propertyAry);
    }

    public SportDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_thermost1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_oem_sport;
    }

    @Override
    public int getAppliType() {
        return 2;
    }

    /**
     * Returns null when the device, its com_udp_info or its device_info is missing; otherwise
     * device_info is cast, so it must be an SbtThermostat.
     */
    public static SbtThermostat getSoprtInfo(boolean isPhoneUser, int handle) {
        DevInfo mDevInfo = getDevInfo(isPhoneUser, handle);
        if (null == mDevInfo || null == mDevInfo.com_udp_info || null == mDevInfo.com_udp_info.device_info) {
            return null;
        } else {
            return (SbtThermostat) mDevInfo.com_udp_info.device_info;
        }
    }

    private String getCurStateDesp(SbtThermostat stat)
    {
        Context context = CLibApplication.getAppContext();

        // The array is indexed only for stat.mode 0 through 3, so sport_modes needs at least four
        // entries; any other mode leaves the mode part empty.
        String[] jnb_Modes = context.getResources().getStringArray(R.array.sport_modes);
        String handString = context.getString(R.string.tmc_yl_scene_hand);
        String handModeString = handString;
        // Only auto_mode equal to 1 shows the auto text; every other value shows the hand text.
        if (1 == stat.auto_mode)
        {
            handModeString = context.getString(R.string.tmc_jnb_mode_auto);
        }
        String modeString = "";
        if (stat.mode >= 0 && stat.mode <= 3)
        {
            modeString = jnb_Modes[stat.mode];
        }
        // The set temperature is cut to an int while room_temp is in tenths, so for example
        // room_temp 235 is shown as 23.5℃.
        return context.getString(R.string.settings) + " " + (int) stat.temp + "℃  "
                + context.getString(R.string.v3_list_indoor_temp_no_int) + " "
                + stat.room_temp / 10f + "℃  " + handModeString + "  " + modeString;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        String descString ;
        SbtThermostat stat = null;
        if (devInfo != null && devInfo.com_udp_info != null)
            stat = (SbtThermostat) devInfo.com_udp_info.device_info;
        // Missing, offline or status-less devices get the parent's text; the formatted status is
        // used only when the device is online and its status is present.
        if (devInfo == null || !devInfo.is_online || stat == null) {
            descString = super.getDevDescText(context, devInfo);
        } else {
            if (devInfo.is_online) {
                descString = getCurStateDesp(stat);
                // An empty status string falls back to the plain online text.
                if (descString.equals("")) {
                    descString = context.getString(R.string.sys_dev_state_online);
                }
            } else {
                descString = context.getString(R.string.v3_board_power_down);
            }
        }
        return descString;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo devinfo) {
        SpannableStringBuilder mSpannableStringBuilder = super.getDevDescTextAndColor(context, devinfo);
        // Only when the parent builds no span is one made here, colouring the whole description
        // with getDevDescColor.
        if (null == mSpannableStringBuilder) {
            StringBuffer sb = new StringBuffer();
            sb.append(getDevDescText(context, devinfo));
            int end = sb.length();
            mSpannableStringBuilder = new SpannableStringBuilder(sb);
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(getDevDescColor(context, devinfo)), 0, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mSpannableStringBuilder;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo) {
        return context.getResources().getColor(getDevCommStatusColor(devInfo));
    }

    @Override
    public boolean checkData(DevInfo devInfo) {
        // Data counts as ready exactly when getSubDevInfo returns non-null.
        return null == getSubDevInfo(devInfo) ? false : true;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        if (null == dev || !dev.isDevOnline()) {
            return false;
        }
        Object priv = getSubDevInfo(dev);
        // Private data of any other type is treated as closed rather than cast.
        if (null == priv || !(priv instanceof SbtThermostat)) {
            return false;
        }
        return ((SbtThermostat) priv).onoff;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen) {
        if (null == dev || !dev.isDevOnline()) {
            return false;
        }
        Object priv = getSubDevInfo(dev);
        if (null == priv || !(priv instanceof SbtThermostat)) {
            return false;
        }
        // If the device is already in the requested state, nothing is sent and true is returned.
        if (((SbtThermostat) priv).onoff == isOpen) {
            return true;
        }
        // Temperature, mode and fan speed are copied from the current status so the command
        // changes only the onoff flag.
        SbtCtrlWork ctl_work = new SbtCtrlWork();
        ctl_work.onoff = isOpen;
        ctl_work.temp = ((SbtThermostat) priv).temp;
        ctl_work.mode = ((SbtThermostat) priv).mode;
        ctl_work.fan_speed = ((SbtThermostat) priv).fan_speed;
        int ret = CLib.ClSbtCtrlStat(dev.handle, ctl_work);
        // A native return of 0 means success; any other value is reported as failure.
        return ret == 0 ? true : false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo)
    {
        // Always 2, the value the other device types use for an unknown power state.
        return 2;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_THERMOST;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_thermost;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_oem_sport;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        // Any non-null device counts as valid; its status content is not checked here.
        return null != dev;
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_thermost;
    }

    @Override
    public void gotoControlPage(BaseActivity mContext, Bundle bundle)
    {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext, ControlActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity mContext, Bundle arguments) {
        // The control page class name and the display name are stored in the caller's bundle
        // before EplugModInfoActivity is opened with it.
        arguments.putString("class_name", ControlActivity.class.getName());
        arguments.putString("slave_dev_name", mContext.getString(R.string.slave_oem_sport));
        Intent gotoConfig_intent = new Intent(mContext, EplugModInfoActivity.class);
        gotoConfig_intent.putExtras(arguments);
        mContext.startActivity(gotoConfig_intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity mContext, DevInfo dev, Bundle args) {
        // Opens the same ControlActivity as gotoControlPage and always reports true.
        gotoSpecificPage(mContext, args, ControlActivity.class);
        return true;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_gwcd_thermost;
    }

    @Override
    public int getLnkgType() {
        return 0;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }
}
