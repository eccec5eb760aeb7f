package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * A device type: what the app shows and does for the devices of one kind (name, icons, status
 * line, alarm level, switch, pages). The registry (DevTypeHelper) keeps one per type, made with
 * the sub types it serves and, for each sub type, its ext types (none given: every ext type).
 * These are the defaults of a type that has nothing of its own to say.
 */
public class WuDev {
    private final int[] subTypes;
    private final int[][] extTypes;

    /** propertyAry: the type's properties as a flavour lists them (no type reads them); may be null. */
    public WuDev(int[] subTypes, ArrayList<String> propertyAry) {
        this(subTypes, null, propertyAry);
    }

    public WuDev(int[] subTypes, int[][] extTypes, ArrayList<String> propertyAry) {
        this.subTypes = subTypes;
        this.extTypes = extTypes;
    }

    /** Serves the devices of this sub type (Slave.dev_type for a sub-device) and ext type. */
    public boolean isSupport(int subType, int extType) {
        for (int i = 0; i < subTypes.length; i++) {
            if (subTypes[i] != subType) {
                continue;
            }
            if (extTypes == null || i >= extTypes.length || extTypes[i] == null) {
                return true;
            }
            for (int ext : extTypes[i]) {
                if (ext == extType) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ names and look-ups

    /** The device with this handle: a Wi-Fi device or a sub-device shown as a device; or null. */
    public static DevInfo getDevInfo(boolean isPhoneUser, int handle) {
        for (DevInfo dev : ListDataHelper.getInstance().getAllWifiRfDevs()) {
            if (dev.handle == handle) {
                return dev;
            }
        }
        return null;
    }

    /** The name to show: the device's own, else its type's, else its sn. */
    public static String getWuDevName(DevInfo dev) {
        if (dev == null) {
            return "";
        }
        return showName(dev.name, dev.sn, ShareData.getDevTypeCallback().getDevTypeClass(dev));
    }

    public static String getWuDevName(Slave slave) {
        if (slave == null) {
            return "";
        }
        return showName(slave.name, slave.sn,
                ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type));
    }

    public static String getWuDevName(int handle, boolean isPhoneUser) {
        return getWuDevName(getDevInfo(isPhoneUser, handle));
    }

    private static String showName(String name, long sn, WuDev type) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return type != null ? type.getString(type.getGroupNameRid()) : MyUtils.FormatSn(sn);
    }

    protected String getString(int resId) {
        return CLibApplication.getAppContext().getString(resId);
    }

    /** The flavour's FAQ pages, indexed by type (this build has none). */
    public String[] getArrFaqUrl() {
        return CLibApplication.getAppContext().getResources().getStringArray(R.array.faq_urls);
    }

    public String getWudevFaqUrl(DevInfo dev) {
        return null;
    }

    // ------------------------------------------------------------------ how the type looks

    public int getDevIconRid() {
        return R.drawable.dev_icon_default;
    }

    public int getDevIconNewRid() {
        return R.drawable.dev_icon_default;
    }

    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_default;
    }

    public int getDevInRFPageIconRid() {
        return R.drawable.dev_icon_default;
    }

    public int getGroupIconRid() {
        return R.drawable.dev_icon_default;
    }

    public int getGroupNameRid() {
        return R.string.dev_type_default;
    }

    public int getGroupTitleRid() {
        return R.string.dev_type_default;
    }

    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

    public WuGroup getDevGroup() {
        return null;
    }

    /** RFDevGroupInfo.RF_GPT_*: the kind of light group the type forms. */
    public int getGroupType() {
        return RFDevGroupInfo.RF_GPT_UNKNOWN;
    }

    public boolean isSupportGroup() {
        return false;
    }

    /**
     * The type's abilities as flags, 0 for none: the types that switch their device on and off
     * give 1, the motion sensor, which is armed and disarmed, 2.
     */
    public int getDevAttribute() {
        return 0;
    }

    /** Linkage: appliance class, linkage type, module group (0 other, 1 safety, 2 environment). */
    public int getAppliType() {
        return 0;
    }

    public int getLnkgType() {
        return 0;
    }

    public int getLnkgModuleType() {
        return 0;
    }

    public int getUpgradeTipRid() {
        return 0;
    }

    // ------------------------------------------------------------------ status line and alarm

    /** Online or offline. */
    public String getDevDescText(Context ctx, DevInfo dev) {
        return ctx.getString(dev != null && dev.isDevOnline() ? R.string.sys_dev_state_online
                : R.string.sys_dev_state_offline);
    }

    /** The colour resource of the status line: the main colour online, grey offline. */
    public int getDevCommStatusColor(DevInfo dev) {
        return dev != null && dev.isDevOnline() ? R.color.main_color : R.color.dev_state_offline;
    }

    public int getDevDescColor(Context ctx, DevInfo dev) {
        return ctx.getResources().getColor(getDevCommStatusColor(dev));
    }

    /** The status line with its colour when the type builds it as one; null otherwise. */
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        return null;
    }

    public SpannableString getLabelDevDesc(Context ctx, DevInfo dev) {
        String text = getDevDescText(ctx, dev);
        return new SpannableString(text == null ? "" : text);
    }

    public SpannableString getDevMainDesc(DevInfo dev) {
        return getLabelDevDesc(CLibApplication.getAppContext(), dev);
    }

    /** A second line of the row; null for none. */
    public SpannableString getDevMoreDesc(DevInfo dev) {
        return null;
    }

    public String getDevCommAlarmMsg(Context ctx, DevErrItem errItem) {
        return "";
    }

    /** 0 none, 1 low battery, 3 alarm, 4 alarm paused, 5 detector alarm or fault. */
    public int hasAlarm(DevInfo dev) {
        return 0;
    }

    public boolean hasPushAlarm() {
        return false;
    }

    /** False when the battery is low. */
    public boolean isPowerFull(DevInfo dev) {
        return true;
    }

    /** The device's own state, reported with its Wi-Fi info; or null. */
    public Object getSubDevInfo(DevInfo dev) {
        return dev == null || dev.com_udp_info == null ? null : dev.com_udp_info.device_info;
    }

    public boolean isSubDevInfoValid(DevInfo dev) {
        return getSubDevInfo(dev) != null;
    }

    public boolean checkData(DevInfo dev) {
        return true;
    }

    /** Whether two devices' states are alike; the default type knows no state. */
    public boolean compareTo(Object dev1, Object dev2) {
        return false;
    }

    // ------------------------------------------------------------------ switching

    public boolean isDevOpen(DevInfo dev) {
        return dev != null && dev.isDevOnline();
    }

    public boolean isDevRunning(DevInfo dev) {
        return isDevOpen(dev);
    }

    /** Switches the device; true when the command was sent. */
    public boolean setDevOpen(DevInfo dev, boolean open) {
        return false;
    }

    public boolean isSupportSetPower() {
        return false;
    }

    /** 0 on, 1 off, 2 unknown. */
    public int getPowerStat(DevInfo dev) {
        return 2;
    }

    public boolean setPower(DevInfo dev, boolean on) {
        return false;
    }

    public void setPowerEffect(SoundUtls sound, boolean on) {
    }

    /** The list's swipe actions: bit 5 power, 10 IR remote, 11 report loss. */
    public BitSet getSlideActions(DevInfo dev) {
        return new BitSet();
    }

    public boolean isSupportReportLoss() {
        return false;
    }

    /** 0 lost, 1 not lost, 2 unknown. */
    public int getLossFlag(DevInfo dev) {
        return 2;
    }

    public boolean setLossFlag(DevInfo dev, boolean set) {
        return false;
    }

    public TimerApi getTimerApi(DevInfo dev) {
        return null;
    }

    // ------------------------------------------------------------------ pages

    /** Opens the type's control page for the device in bd ("handle"); a type with none opens nothing. */
    public void gotoControlPage(BaseActivity as, Bundle bd) {
    }

    /** Opens the page of a group of such devices; false when the type has none. */
    public boolean gotoGroupControlPage(BaseActivity as, DevInfo dev, Bundle bd) {
        return false;
    }

    public void gotoSmartconfigNextPage(BaseActivity as, Bundle bd) {
    }

    protected void gotoSpecificPage(BaseActivity as, Bundle bd, Class<?> page) {
        UIHelper.showPage(as, page, bd);
    }

    public Class<?> getHistoryActivity() {
        return null;
    }

    public Class<?> getTimerEditPageClass() {
        return null;
    }

    /** The device info page's groups of rows for a device of this type: name, sn, software version. */
    public void setShowInfoContent(List<InfoGroupItem> list) {
        list.add(new InfoGroupItem(getString(R.string.dev_info_base))
                .add(new InfoItem(getString(R.string.dev_info_name), InfoItem.SRC_DEV, "name"))
                .add(new InfoItem(getString(R.string.dev_info_sn), InfoItem.SRC_DEV, "sn"))
                .add(new InfoItem(getString(R.string.dev_info_soft_version), InfoItem.SRC_STAT, "softVersion")));
    }

    // ------------------------------------------------------------------ RF types and linkage snapshots

    /** The ext type of an RF device type (Slave.rfdev.dev_type), 0 when unknown; and back. */
    public int dttype2Exttype(int dtType) {
        return 0;
    }

    public int exttype2DtType(int extType) {
        return 0;
    }

    /** The device's state as a linkage snapshot; null when the type has none. */
    public JSONObject toJsonObject(Slave slave) {
        return null;
    }

    protected JSONObject buildConfig(String name, int value) {
        JSONObject config = new JSONObject();
        config.put("config_name", name);
        config.put("set_value", value);
        return config;
    }

    protected JSONArray buildJsonArray(JSONObject... configs) {
        JSONArray array = new JSONArray();
        for (JSONObject config : configs) {
            array.add(config);
        }
        return array;
    }

    /** A sub-device in a rule: {"master_sn": gateway sn, "slave_sn": [its sn]}. */
    protected JSONObject buildSlaveSnJson(long masterSn, long slaveSn) {
        JSONObject sn = new JSONObject();
        sn.put("master_sn", masterSn);
        JSONArray slaves = new JSONArray();
        slaves.add(slaveSn);
        sn.put("slave_sn", slaves);
        return sn;
    }
}
