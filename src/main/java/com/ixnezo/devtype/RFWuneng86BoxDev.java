/*
 * Describes an RF slave device to the app's device list: it supplies icons, group and label
 * resources, and turns the slave's private status into list text, a text colour, a power state and
 * swipe actions. Every status query goes through getRfWuneng86BoxDev, which finds the slave by
 * handle for the current user kind and yields its RFWuneng86BoxInfo only when the private data has
 * that type. A null from that lookup is read as offline or unknown everywhere. Power changes go to
 * the native library through setPower, and setDevOpen reuses it after an online check.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFWuneng86BoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFWuneng86BoxDev extends RFSlaveDev
{
    
    public RFWuneng86BoxDev(int[] subTypes, ArrayList<String> propertyAry)
    {
        super(subTypes, propertyAry);
    }
    
    public RFWuneng86BoxDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry)
    {
        super(subTypes, extTypes, propertyAry);
    }
    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_86_wuneng1;
    }
    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_86_wuneng;
    }
    @Override
    public int getDevIconNewRid()
    {
        return  R.drawable.dev_icon_86_wuneng;
    }
    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.dev_wuneng_86_rf_gw;
    }
    @Override
    public int getAppliType()
    {
        return 4;
    }
    @Override
    public int getDevAttribute()
    {
        return 1;
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }
    
    @Override
    public int getDevDescColor(Context context, DevInfo devInfo)
    {
        RFWuneng86BoxInfo rfdev;
        // A null here means either no slave was found for the handle or its private data is of
        // another type; both cases get the warning colour.
        rfdev = getRfWuneng86BoxDev(devInfo.handle);
        if (rfdev == null)
        {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        else
        {
            return super.getDevDescColor(context, devInfo);
        }
    }

	@Override
    public String getDevDescText(Context context, DevInfo devInfo)
    {
        // The parent's text wins whenever it is non-null; the slave's own state is read only when
        // the parent returns null.
        String descString = super.getDevDescText(context, devInfo);
        if (descString == null)
        {
            RFWuneng86BoxInfo rfdev ;
            rfdev = getRfWuneng86BoxDev(devInfo.handle);

            // Missing private data or a missing stat object is shown as offline rather than off.
            if(rfdev != null && rfdev.stat != null)
            {
            	if(rfdev.stat.isOpen(0))
            	{
            		return context.getString(R.string.state_on);
            	}
            	else
            	{
            		return context.getString(R.string.state_off);
            	}                	
            }
            else
            {
            	return context.getString(R.string.sys_dev_state_offline);
            }
        }

       return descString;
    }
    @Override
	public int getPowerStat(DevInfo devInfo)
	{
		// 0: on, 1: off, 2: unknown
		int state = 2;
		// Example: with stat present and isOpen(0) true the result is 0, with isOpen(0) false it
		// is 1, and a missing slave or stat leaves 2.
		RFWuneng86BoxInfo rfdev = getRfWuneng86BoxDev(devInfo.handle);
		if(rfdev != null && rfdev.stat != null)
    	{
		    state = rfdev.stat.isOpen(0) ? 0 : 1;
    	}
		return state;
	}
    @Override
    public BitSet getSlideActions(DevInfo mDevInfo)
    {
        BitSet actions = super.getSlideActions(mDevInfo);
        // Offline or missing devices keep only the parent's actions; bit 5 is added only when the
        // slave's private data is also found.
        if (mDevInfo == null || !mDevInfo.isDevOnline())
        {
            return actions;
        }
        RFWuneng86BoxInfo rfdev;
        rfdev = getRfWuneng86BoxDev(mDevInfo.handle);
        if (rfdev == null)
        {
            return actions;
        }
        actions.set(5);
        return actions;
    }
    
    @Override
    public boolean setPower(DevInfo mDevInfo, boolean power)
    {
        // The second byte is 1 for on and 0 for off, and the third argument is always 1 here; a
        // native return of 0 counts as success, any other value as failure.
        int ret = CLib.ClWuneng86BoxOnOff(mDevInfo.handle, power?(byte)1:(byte)0, (byte)1);
        return ret == 0 ? true : false;
    }
    @Override
    public void setPowerEffect(SoundUtls mSound, boolean power)
    {
        // The same sound plays for both directions; neither the power flag nor the passed
        // SoundUtls is used.
        CommSoundHelper.getInstance().playSound(7);
    }
    
    private int mapOnoffToJson(boolean value)
    {
        return value ? 0 : 1;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_WUNENG_86;
    }
    
    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_86_wuneng;
    }

    @Override
    public void gotoControlPage(BaseActivity mContext, Bundle bundle)
    {
        Intent intent = new Intent();
        // The flag is written into the caller's own bundle, so the bundle must not be null and the
        // caller sees the added key afterwards.
        bundle.putBoolean("rfSlave", true);
        intent.putExtras(bundle);
        intent.setClass(mContext, JnbInterTabActivity.class);
        mContext.startActivity(intent);
    }
    /* Private data of the slave with this handle, or null */
    private RFWuneng86BoxInfo getRfWuneng86BoxDev(int handle)
    {
        // The phone-user setting is read from Config on every call, so the same handle can resolve
        // to a different slave list after that setting changes.
        boolean isPhoneUser = Config.getInstance(CLibApplication.getAppContext())
                .getAirPlugIsPhoneUser();
        Slave mSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        // The instanceof test also rejects null, so private data of another type yields null
        // instead of a cast failure.
        if (mSlave != null && mSlave.rfdev != null
                && mSlave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo)
        {
            return (RFWuneng86BoxInfo) mSlave.rfdev.dev_priv_data;
        }
        
        return null;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity mContext, DevInfo dev, Bundle args)
    {
        // Unlike gotoControlPage, a null bundle is accepted here; the page opened is
        // EPlugContralActivity and the result is always false.
        if (args != null)
        {
            args.putBoolean("rfSlave", true);
        }
        gotoSpecificPage(mContext, args, EPlugContralActivity.class);
        return false;
    }
    @Override
    public boolean isSupportGroup()
    {
        return true;
    }
    @Override
    public int getGroupNameRid()
    {
        return R.string.group_wuneng_86;
    }
    @Override
    public int dttype2Exttype(int dttype)
    {
        // dttype 67 and exttype 124 map to each other in both directions, and every other value
        // falls through to the parent, so this override and exttype2DtType must change together.
        if (dttype == 67)
        {
            return 124;
        }
        return super.dttype2Exttype(dttype);
    }
    
    @Override
    public int exttype2DtType(int exttype)
    {
        if (exttype == 124)
        {
            return 67;
        }
        return super.exttype2DtType(exttype);
    }
    @Override
    public int getLnkgType() {
        return 0;
    }
    @Override
    public int getGroupTitleRid()
    {
        return R.string.group_wuneng_86;
    }
    @Override
    public String getWudevFaqUrl(DevInfo dev) 
    {
        return getString(R.string.faq_rf_wuneng_86_dev);
    }
    @Override
    public boolean isDevOpen(DevInfo dev)
    {
        // An offline device is reported closed even when cached status says it is on.
        if (null == dev || !dev.isDevOnline())
        {
            return false;
        }        
        RFWuneng86BoxInfo rfInfo = getRfWuneng86BoxDev(dev.handle);
        if (rfInfo == null || rfInfo.stat == null){
            return false;
        }
        return rfInfo.stat.isOpen(0);
    }
    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen)
    {
        if (null == dev || !dev.isDevOnline()){
            return false;
        }
        // Null and offline devices get false without any command being sent; otherwise the result
        // is setPower's native success flag.
        return setPower(dev, isOpen);
    }
}
