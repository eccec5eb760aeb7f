/*
 * Describes another RF slave type, whose private status is a KateRfEPlug, for the device list,
 * groups, linkage and power control. Status queries go through getRfKateDev, which finds the slave
 * by handle and casts its private data; the onoff flag in its stat then drives the list text, the
 * power state, the swipe action bit and isDevOpen. Power commands go to ClKaiteRfCtrl with the
 * same attribute from both setPower and setDevOpen. toJsonObject turns the current on/off state
 * into a linkage snapshot when a master can be found for the slave, and otherwise defers to the
 * parent.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.BitSet;

public class RfWunengDev extends RFSlaveDev {


    public RfWunengDev(int[] subTypes, ArrayList<String> propertyAry) {
        super(subTypes, propertyAry);
    }

    public RfWunengDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    @Override
    public int getDevAttribute()
    {
        return 1;
    }

    @Override
    public int getAppliType()
    {
        return 4;
    }

    /* Private data of the slave with this handle, or null */
    private KateRfEPlug getRfKateDev(int handle)
    {
        // The phone-user setting is read from Config on each call and decides which slave list the
        // handle is looked up in.
        boolean isPhoneUser = Config.getInstance(CLibApplication.getAppContext())
                .getAirPlugIsPhoneUser();
        Slave mSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        // Any non-null private data is cast, so callers rely on every slave of this type carrying
        // a KateRfEPlug.
        if (mSlave != null && mSlave.rfdev != null
                && mSlave.rfdev.dev_priv_data != null)
        {
            return (KateRfEPlug) mSlave.rfdev.dev_priv_data;
        }
        return null;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo) {
        KateRfEPlug mKateRfEPlug = null;
        mKateRfEPlug = getRfKateDev(devInfo.handle);
        if (null == mKateRfEPlug) {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        } else {
            return super.getDevDescColor(context, devInfo);
        }
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wuneng;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_kate_rf;
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo) {
        // The parent's text takes precedence; the plug's own on/off state is consulted only when
        // the parent returns null.
        String descString = super.getDevDescText(context, devInfo);
        if (descString == null) {
            KateRfEPlug mKateRfEPlug = getRfKateDev(devInfo.handle);
            // A slave that cannot be found, or has no private data, is shown as offline rather
            // than off.
            if (mKateRfEPlug != null) {
                if (mKateRfEPlug.stat.onoff) {
                    return context.getString(R.string.state_on);
                } else {
                    return context.getString(R.string.state_off);
                }
            } else {
                return context.getString(R.string.sys_dev_state_offline);

            }
        } else {
            return descString;
        }
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_WUNENG;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wuneng;
    }

    @Override
    public void gotoControlPage(BaseActivity mContext, Bundle bundle) {
        Intent intent = new Intent();
        bundle.putBoolean("rfSlave", true);
        intent.putExtras(bundle);
        intent.setClass(mContext, JnbInterTabActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public int dttype2Exttype(int dttype) {
        // dttype 59 and exttype 118 map to each other in both directions, and other values go to
        // the parent, so both overrides must be kept in step.
        if (dttype == 59) {
            return 118;
        } else {
            return super.dttype2Exttype(dttype);
        }
    }

    @Override
    public int exttype2DtType(int exttype) {
        if (exttype == 118) {
            return 59;
        } else {
            return super.exttype2DtType(exttype);
        }
    }

    @Override
    public int getLnkgType() {
        return 2;
    }

    @Override
    public int getPowerStat(DevInfo devInfo) {
        // 0: on, 1: off, 2: unknown
        int state = 2;
        // Example: private data with stat.onoff true gives 0, false gives 1, and no private data
        // leaves the unknown value 2.
        KateRfEPlug mKateRfEPlug = getRfKateDev(devInfo.handle);
        if (null != mKateRfEPlug) {
            state = mKateRfEPlug.stat.onoff ? 0 : 1;
        }
        return state;
    }

    @Override
    public BitSet getSlideActions(DevInfo mDevInfo) {
        BitSet actions = super.getSlideActions(mDevInfo);
        // Bit 5 joins the parent's actions only when the device is non-null, online and its
        // private data is found; otherwise the parent's set is returned unchanged.
        if (mDevInfo != null && mDevInfo.isDevOnline() && getRfKateDev(mDevInfo.handle) != null) {
            actions.set(5);
        }
        return actions;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.dev_kate_rf_gw;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_plug_dev;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wuneng1;
    }

    @Override
    public boolean isSupportSetPower() {
        return true;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public boolean setPower(DevInfo mDevInfo, boolean power) {
        // 67: on/off attribute
        int ret = CLib.ClKaiteRfCtrl(mDevInfo.handle, (byte) 67, power ? (byte) 1 : (byte) 0);
        // A native return of 0 means success; any other value is reported as failure.
        return ret == 0 ? true : false;
    }

    @Override
    public void setPowerEffect(SoundUtls mSound, boolean power) {
        CommSoundHelper.getInstance().playSound(7);
    }

    @Override
    public String getWudevFaqUrl(DevInfo dev) {
        // The link is the 46th entry, index 45, of the shared FAQ array; a null or shorter array
        // gives null instead of an index error.
        String[] arrUrl = getArrFaqUrl();
        if (null == arrUrl || arrUrl.length < 46) {
            return null;
        }
        return arrUrl[45];
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_101;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    public int getSwitchImage(boolean power) {
        // Picks the power button image for the given state: the on image for true, the off image
        // for false.
        return power ? R.drawable.eplug_btn_power_on : R.drawable.eplug_btn_power_off;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        if (null == dev || !dev.isDevOnline()) {
            return false;
        }
        KateRfEPlug rfInfo = getRfKateDev(dev.handle);
        if (rfInfo == null || rfInfo.stat == null) {
            return false;
        }
        return rfInfo.stat.onoff;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen) {
        if (null == dev || !dev.isDevOnline()) {
            return false;
        }
        // Sends the same command as setPower, but only after the null and online checks; offline
        // devices get false with nothing sent.
        int ret = CLib.ClKaiteRfCtrl(dev.handle, (byte) 67, isOpen ? (byte) 1 : (byte) 0);
        return ret == 0 ? true : false;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        return super.getTimerApi(dev);
    }

    public boolean isNotSupportPeriodTimer(int handle) {
        // When no private data is found, period timers are reported as supported, that is false.
        KateRfEPlug rfInfo = getRfKateDev(handle);
        if (rfInfo != null) {
            return rfInfo.not_support_period_timer;
        } else {
            return false;
        }
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity mContext, DevInfo dev, Bundle args) {
        // A null bundle is accepted here; the page opened is EPlugContralActivity and the result
        // is always false.
        if (args != null) {
            args.putBoolean("rfSlave", true);
        }
        gotoSpecificPage(mContext, args, EPlugContralActivity.class);
        return false;
    }

    private int mapOnoffToJson(boolean value) {
        // The linkage JSON uses an inverted flag: on becomes 0 and off becomes 1.
        return value ? 0 : 1;
    }

    @Override
    public JSONObject toJsonObject(@NonNull Slave slave) {
        if (slave != null && slave.rfdev != null
                && slave.rfdev.dev_priv_data instanceof KateRfEPlug) {
            KateRfEPlug slavePriv = (KateRfEPlug) slave.rfdev.dev_priv_data;
            // The snapshot needs the serial of the slave's master; a value of 0 or less makes the
            // method fall back to the parent's JSON.
            long masterSn = LinkageManager.getInstance().findMaster(slave.sn);
            if (slavePriv != null && slavePriv.stat != null && masterSn > 0) {
                JSONObject json = new JSONObject();
                // Example: a plug that is on, with a found master serial M, gives snapshot 1,
                // device "wuneng", then_result holding one onoff entry of 0, and then_sn built
                // from M and the slave's own serial.
                json.put("snapshot", 1);
                json.put("device", "wuneng");

                JSONObject report = buildConfig("onoff", mapOnoffToJson(slavePriv.stat.onoff));
                json.put("then_result", buildJsonArray(new JSONObject[]{report}));

                json.put("then_sn", buildSlaveSnJson(masterSn, slave.sn));

                return json;
            }
        }

        // Reached when the private data is missing, of another type, has no stat, or no master was
        // found.
        return super.toJsonObject(slave);
    }

}
