/*
 * Describes the RF scene remote panel slave, a battery device with no power switch. It opens
 * SceneTab for control and history, flags low battery, adds a slide action, and supports reporting
 * the panel as lost. Each state query goes through getScenePanel. When the slave or its private
 * data cannot be found, the methods fall back to defaults such as no alarm, full power and a loss
 * flag of 2.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.scenecontrol.SceneTab;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Scene remote panel slave. Its state is the ScenePanel that getScenePanel reads from the slave's
 * private data.
 */
public class RFHmRemoterDev extends RFSlaveDev {

    public RFHmRemoterDev(int[] subType, ArrayList<String> propertyAry) {
        super(subType, propertyAry);
    }

    public RFHmRemoterDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        super(subTypes, extTypes, propertyAry);
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_REMOTE_SC;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_remote_sc1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_scene_ctrl;
    }
    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_scenectrl;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_remote_sc;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_scene_control;
    }

    public int getLnkgType() {
        return 0;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_scene_control;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote_sc;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getAppliType() {
        return 4;// remotor
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getPowerStat(DevInfo info) {
        return 0;
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        // No panel state is read here. Open simply means info is non-null and online, and
        // setDevOpen below reports the same thing without sending anything.
        return ( null == info  || !info.isDevOnline()) ? false : true;
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean open) {
        return ( null == info  || !info.isDevOnline()) ? false : true;
    }

    @Override
    public void gotoControlPage(BaseActivity as, Bundle bd) {
        // History is hidden on this page. bd must carry "handle", because Bundle.getInt returns 0
        // when the key is missing.
        Intent it = new Intent( as, SceneTab.class);
        it.putExtra("isShowHistory", false);
        it.putExtra("handle", bd.getInt("handle"));
        as.startActivity(it);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity as, DevInfo info, Bundle bd) {
        return false;
    }

    @Override
    public int hasAlarm(DevInfo info) {
        if( null != info ) {
            ScenePanel sp = getScenePanel(info);
            // Nothing is reported unless obj_status is 2 and panel state exists. The low-battery
            // flag, abc_battery 103 or 1 to 14 gives level 1.
            if( null != sp && info.obj_status == 2 &&
                    (sp.is_low_battery || sp.abc_battery > 0 && sp.abc_battery < 15 || sp.abc_battery == 103) )
                return 1;
        }
        return 0;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo info) {
        ScenePanel sp = getScenePanel(info);
        // A panel that has been reported lost is shown in the warning colour; otherwise the parent
        // picks the colour.
        return (null != sp && sp.is_loss ) ? ctx.getResources().getColor(R.color.air_plug_list_statu_warn) :
                super.getDevDescColor(ctx, info);
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {
        String result = super.getDevDescText(context, info);
        // The parent's text takes precedence. Next, a lost panel reads as reported loss. Otherwise
        // info.is_online picks online or offline, so a missing panel still gets an online or
        // offline label.
        if( null == result ) {
            ScenePanel sp = getScenePanel(info);
            if (null != sp && sp.is_loss) {
                result = context.getString(R.string.common_report_loss);
            } else {
                result = info.is_online ? context.getString(R.string.sys_dev_state_online) :
                        context.getString(R.string.sys_dev_state_offline);
            }
        }
        return result;
    }
    @Override
    public boolean isPowerFull(DevInfo info) {
        ScenePanel sp = getScenePanel(info);
        // Full power is assumed when there is no panel state or the panel is offline. Otherwise
        // only abc_battery 103 counts as not full.
        return sp == null || !info.isDevOnline() ? true : (sp.abc_battery != 103);
    }
    @Override
    public BitSet getSlideActions( DevInfo info ) {
        BitSet bs = super.getSlideActions(info);
        // Action bit 11 is added only for an online slave with obj_status 2 and panel state. info
        // must not be null.
        if (info.is_online && info.obj_status == 2 ) {
            if( null != getScenePanel(info) )
                bs.set(11);
        }
        return bs;
    }
    //---------report loss & unreportloss
    @Override
    public boolean isSupportReportLoss() {
        return true;
    }

    //0--loss 1--not loss 2--failed
    @Override
    public int getLossFlag(DevInfo info) {
        ScenePanel sp = getScenePanel(info);
        // For example, a panel with is_loss true returns 0, and a slave without private data
        // returns 2.
        return sp == null ? 2 : ( sp.is_loss? 0 : 1 );
    }

    @Override
    public boolean setLossFlag ( DevInfo info , boolean set) {
        int ret;
        boolean flag = true;

        // The value sent is the opposite of set: set true sends 0 and set false sends 1. Any
        // non-zero ret from ScenePanel.setLoss is reported as false.
        if( !set) {
            ret = ScenePanel.setLoss(info.handle, 1);
            Log.Activity.d("挂失   ret = "+ret);
        } else {
            ret = ScenePanel.setLoss(info.handle, 0);
            Log.Activity.d("解挂失   ret = "+ret);
        }
        if( ret != 0) {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean setPower(DevInfo info, boolean on) {
        return false;
    }

    @Override
    public Class<?> getHistoryActivity() {
       return SceneTab.class;
    }

    private ScenePanel getScenePanel(DevInfo info) {
        Slave dev = (Slave)UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        // The private data is cast to ScenePanel without checking dev_type. info must not be null,
        // because its handle is read first.
        if( dev != null && null != dev.rfdev && null != dev.rfdev.dev_priv_data ) {
            return (ScenePanel) dev.rfdev.dev_priv_data;
        }
        return null;
    }
}
