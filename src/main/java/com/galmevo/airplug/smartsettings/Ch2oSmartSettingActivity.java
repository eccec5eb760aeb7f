/*
 * Lets the user pick a formaldehyde alarm threshold and an alarm interval in days plus hours, and
 * sends each choice to the device through CLib. The threshold is a fixed 80 or 50 ug/m³ standard,
 * or a custom value picked from a wheel. refreshData reads the device state into mStat. onResume
 * and matching device callbacks re-read it, and refreshUI copies it into the rows' check marks and
 * summaries. Row taps reach mItemListener, which either sends a standard at once or opens a wheel
 * dialog whose confirm handler sends the value; a failed send restores the shown value and shows a
 * failure tip.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/***
 * <pre>
 * 甲醛设置界面。
 *
 *     增加默认的中国标准、欧标、其他自定义(支持中间弹窗设置)。
 *     增加报警时间间隔。（*需要以天+小时的方式设置，并且自适应设置值）
 * </pre>
 */
public class Ch2oSmartSettingActivity extends BaseSmartSettingsActivity {
    /** 中国标准 */
    private SmartSettingsItem mCnStdItem;
    /** 欧洲标准 */
    private SmartSettingsItem mEuStdItem;
    /** 自定义标准 */
    private SmartSettingsItem mCusStdItem;
    /** 报警时间间隔 */
    private SmartSettingsItem mAlarmItem;

    /** 自定义标准，总共有20项 */
    private ArrayList<String> mCustomItems;
    /** 报警时间，0-30天 */
    private ArrayList<String> mAlarmDayItems;
    /** 报警时间，0-23小时 */
    private ArrayList<String> mAlarmHourItems;

    /** 设备状态 */
    private RFCh2oStat mStat;
    /** 选择的标准 */
    private byte mSelStandard;
    /** 选择的天数 */
    private int mSelDay;
    /** 选择的小时数 */
    private int mSelHour;
    /** 自定义标准下选择的索引值 */
    private int mSelItem;
    /** 自定义标准下的ug/m^3值 */
    private short mCusUgPerStere;

    @Override
    protected BaseSmartSettingsActivity.UIType obtainUIType(){
        return BaseSmartSettingsActivity.UIType.SMART_SECURITY;
    }

    @Override
    protected String obtainListHead(){
        return getString(R.string.hcho_standard_desc);
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    /**
     * Builds each row only once and reuses it on later calls, so check marks and summaries set by
     * the refresh methods survive a rebuild of the list. The three standard rows form one group,
     * opened by the setFirtItem flag and closed by the setLastItem flag; the alarm row stands
     * apart.
     */
    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> list = new ArrayList<SmartSettingsItem>();

        if(mCnStdItem == null){
            mCnStdItem = SmartSettingsItem.buildRightCheckItem(getString(R.string.hcho_standard_cn_tip),
                    null, getString(R.string.hcho_standard_cn), R.drawable.air_plug_led_stat, true, mItemListener);
            mCnStdItem.setFirtItem(true);
        }
        list.add(mCnStdItem);

        if(mEuStdItem == null){
            mEuStdItem = SmartSettingsItem.buildRightCheckItem(getString(R.string.hcho_standard_eu_tip),
                    null, getString(R.string.hcho_standard_eu), R.drawable.air_plug_led_stat, true, mItemListener);
        }
        list.add(mEuStdItem);

        if(mCusStdItem == null){
            mCusStdItem = SmartSettingsItem.buildRightCheckItem(getString(R.string.hcho_standard_custom),
                    null, "", R.drawable.air_plug_led_stat, true, mItemListener);
            mCusStdItem.setLastItem(true);
        }
        list.add(mCusStdItem);

        if(mAlarmItem == null){
            mAlarmItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_induction_settime),
                    null, "", mItemListener);
            mAlarmItem.setTitleMsg(" ", null, true, true, null);
        }
        list.add(mAlarmItem);

        return list;
    }

    @Override
    protected boolean obtainDevFlag() {
        return false;
    }

    /**
     * Runs the first state read; without a valid state the screen reports the device as offline
     * and closes itself.
     */
    @Override
    protected void obtainExtrasData(Bundle savedInstanceState) {

        if(!refreshData()){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
    }

    /**
     * Custom thresholds are in mg/m³, starting at 0.01 and rising in 0.01 steps while the loop
     * index stays below MAX / STEP.
     */
    private static final float CUSTOM_STD_MIN = 0.01f;
    private static final float CUSTOM_STD_MAX = 0.2f;
    private static final float CUSTOM_STD_STEP = 0.01f;

    /**
     * The day wheel covers 0 to 30 inclusive, while the hour bound is exclusive, so hours run 0 to
     * 23; the device keeps the period in minutes, 1440 per day.
     */
    private static final int ALARM_PERIOD_DAY_MAX = 30;
    private static final int ALARM_PERIOD_HOUR_MAX = 24;
    private static final int MINUTE_PER_DAY = 24 * 60;

    /**
     * Fills the day and hour wheel labels once, rebuilding a list only when it is null or empty.
     * Index i of each list equals its day or hour count, which refreshAlarmPeriod and the dialog
     * rely on when converting between indexes and minutes.
     */
    private void prepareAlarmIntervalItems() {
        if (mAlarmDayItems == null || mAlarmDayItems.isEmpty()) {
            mAlarmDayItems = new ArrayList<String>();

            String unit = getString(R.string.timeformat_day);
            for (int i = 0; i <= ALARM_PERIOD_DAY_MAX; i++) {
                String desc = String.format(Locale.CHINA, "%d%s", i, unit);
                mAlarmDayItems.add(desc);
            }
        }

        if (mAlarmHourItems == null || mAlarmHourItems.isEmpty()) {
            mAlarmHourItems = new ArrayList<String>();

            String unit = getString(R.string.appli_timer_unit);
            String unitMul = getString(R.string.appli_timer_units);
            for (int i = 0; i < ALARM_PERIOD_HOUR_MAX; i++) {
                String desc;
                // 0 and 1 take the singular hour unit, larger counts the plural one.
                if (i == 0 || i == 1) {
                    desc = String.format(Locale.CHINA, "%d%s", i, unit);
                } else {
                    desc = String.format(Locale.CHINA, "%d%s", i, unitMul);
                }
                mAlarmHourItems.add(desc);
            }
        }
    }

    /**
     * Builds the custom wheel labels once. The value accumulates in float, but formatting to two
     * decimals still yields labels such as 0.03, the same string form refreshCustomStd searches
     * for.
     */
    private void prepareDialogItems() {
        if (mCustomItems == null || mCustomItems.isEmpty()) {
            mCustomItems = new ArrayList<String>();

            float stdVal = CUSTOM_STD_MIN;
            for (int i = 0; i < (CUSTOM_STD_MAX / CUSTOM_STD_STEP); i++) {
                String data = String.format(Locale.CHINA, "%.2f", stdVal);
                mCustomItems.add(data);
                stdVal += CUSTOM_STD_STEP;
            }
        }
    }

    /**
     * Dispatches row taps by comparing the tip text with string resources. The two fixed standards
     * are applied and sent at once; the custom row and the alarm row only open dialogs, and their
     * values are sent on confirm.
     */
    private SmartSettingsItem.OnSelectedListener mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {

        @Override
        public void onSelected(View v, String tip, String value) {
            if (getString(R.string.hcho_standard_cn_tip).equals(tip)) {
                mSelStandard = 0x00;
                refreshSelStandard(mSelStandard, true);
                cmdHandler.doRefreshNow();
            } else if (getString(R.string.hcho_standard_eu_tip).equals(tip)) {
                mSelStandard = 0x01;
                refreshSelStandard(mSelStandard, true);
                cmdHandler.doRefreshNow();
            } else if (getString(R.string.hcho_standard_custom).equals(tip)) {
                showCustomStandardDialog();
            } else if (getString(R.string.rf_induction_settime).equals(tip)) {
                showAlarmIntervalDialog();
            }
        }
    };

    /**
     * 重新选择并发送标准指令
     *
     * @param std 要选中的标准
     * @param needSend 是否向设备发送阈值
     */
    private void refreshSelStandard(byte std, boolean needSend) {
        // 设置选择项状态
        mCnStdItem.mSelectStat = false;
        // All three check marks are cleared first, so std 0 to 2 leaves exactly one checked; any
        // other std leaves none checked and a threshold of 0.
        mEuStdItem.mSelectStat = false;
        mCusStdItem.mSelectStat = false;

        short ugPerStere = 0;
        switch (std) {
            // Fixed thresholds in ug/m³ are 80 for the Chinese standard and 50 for the European
            // one; custom uses the value last confirmed in the custom dialog.
            case 0:
                mCnStdItem.mSelectStat = true;
                ugPerStere = 80;
                break;
            case 1:
                mEuStdItem.mSelectStat = true;
                ugPerStere = 50;
                break;
            case 2:
                mCusStdItem.mSelectStat = true;
                ugPerStere = mCusUgPerStere;
                break;
        }

        // The standard sent is read from mSelStandard, which every caller passing needSend sets to
        // std just before. On a non-zero result the state is re-read and the check marks are
        // redrawn from it without sending again, undoing the failed choice on screen; the tip
        // shows for 2000 ms.
        if (needSend) {
            if (CLib.ClRfJqSetThreshold(mHandle, mSelStandard, ugPerStere) != 0) {
                if (refreshData()) {
                    refreshSelStandard(mStat.std, false);
                }
                AlertToast.showCenterTips(this, getString(R.string.common_fail), 2000);
            }
        }
    }

    /**
     * Splits the device period, in minutes, into day and hour indexes. For example, 1500 minutes
     * gives 1 day plus 60 minutes, so 1 hour, and 90 minutes gives 0 days and 1 hour, with the
     * leftover minutes dropped. A zero or missing period keeps the previous selection.
     */
    private void refreshAlarmPeriod() {
        prepareAlarmIntervalItems();
        if (mStat != null) {
            if (mStat.period > 0) {
                if (mStat.period < MINUTE_PER_DAY) {
                    // 小于一天的就以小时为单位
                    mSelDay = 0;
                    mSelHour = mStat.period / 60;
                } else {
                    // 大于一天就以一天为单位
                    mSelDay = mStat.period / MINUTE_PER_DAY;
                    // 然后取余数，除以60得到小时单位
                    mSelHour = mStat.period % MINUTE_PER_DAY / 60;
                }
            }
        }
        // 数据校正
        mSelDay = mSelDay <= ALARM_PERIOD_DAY_MAX ? mSelDay : ALARM_PERIOD_DAY_MAX;
        mSelHour = mSelHour >= ALARM_PERIOD_HOUR_MAX ? ALARM_PERIOD_HOUR_MAX - 1 : mSelHour;

        // Both indexes were clamped to the list ends (day 30, hour 23) so these lookups stay in
        // range; 50000 minutes, which is 34 days, is shown as 30 days.
        String day = mAlarmDayItems.get(mSelDay);
        String hour = mAlarmHourItems.get(mSelHour);
        mAlarmItem.mSelectDesc = day + hour;
    }


    /**
     * Updates the custom row summary from the device value in mg/m³ and moves the wheel selection
     * to the matching label; a value not found in the list leaves the selection where it was. It
     * does nothing when the device threshold equals mCusUgPerStere.
     */
    private void refreshCustomStd() {
        if (mStat != null && mStat.thr_ch2o != mCusUgPerStere) {
            String mgPerStere = mStat.getCusStdMgPerStere();
            String summary = String.format(Locale.getDefault(), "%smg/m³", mgPerStere);
            mCusStdItem.mSelectDesc = summary;

            prepareDialogItems();
            int index = mCustomItems.indexOf(mgPerStere);
            if (index != -1) {
                mSelItem = index;
            }
        }
    }

    /**
     * Keeps the last good state when the read returns null, so a single missed read does not clear
     * the screen; the result is true only when a state exists and is marked valid.
     */
    private boolean refreshData() {
        RFCh2oStat stat = RFCh2oDev.getState(mHandle);
        if (stat != null) {
            mStat = stat;
        }
        return mStat != null && mStat.valid;
    }

    /** 刷新各个UI项 */
    private void refreshUI() {
        // Check marks are redrawn from the device standard without sending, so refreshing the
        // screen never writes to the device.
        if (mStat != null) {
            refreshSelStandard(mStat.std, false);
            refreshCustomStd();
            refreshAlarmPeriod();
        }
    }

    /** 显示用户自定义弹窗 */
    private void showCustomStandardDialog() {
        // One wheel over the custom labels, starting at mSelItem.
        prepareDialogItems();

        CustomWheelViewHelper.CustomWheelItem firstItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(mCustomItems).currentValue(mSelItem).wheelIndex(0);

        List<CustomWheelViewHelper.CustomWheelItem> list = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        list.add(firstItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... data) {
                // The handler acts only when exactly three strings come back; the first holds the
                // chosen label.
                if (data == null || data.length != 3) {
                    return;
                }

                // An unknown label keeps the previous index.
                int index = mCustomItems.indexOf(data[0]);
                mSelItem = index == -1 ? mSelItem : index;

                String summary = String.format(Locale.CHINA, "%smg/m³", mCustomItems.get(mSelItem));
                mCusStdItem.mSelectDesc = summary;

                // Converts mg/m³ to ug/m³ by multiplying by 1000 and truncating to a short, so
                // 0.10 becomes 100. Selecting standard 2 then checks the custom row and sends this
                // value.
                float value = Float.valueOf(mCustomItems.get(mSelItem));
                mCusUgPerStere = (short) (value * 1000);
                mSelStandard = 0x02;
                refreshSelStandard(mSelStandard, true);
                cmdHandler.doRefreshNow();
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.hcho_custom_standard_dialog_title),
                list, listener);
    }

    /** 显示用户设置天数+小时的弹窗 */
    private void showAlarmIntervalDialog() {
        // Two wheels, days then hours, each starting at the current selection.
        prepareAlarmIntervalItems();

        CustomWheelViewHelper.CustomWheelItem firstItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(mAlarmDayItems).currentValue(mSelDay).wheelIndex(0);
        CustomWheelViewHelper.CustomWheelItem secondItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(mAlarmHourItems).currentValue(mSelHour).wheelIndex(1);

        List<CustomWheelViewHelper.CustomWheelItem> list = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        list.add(firstItem);
        list.add(secondItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... data) {
                if (data == null || data.length != 3) {
                    return;
                }

                // Labels map back to counts by list position, since each index equals its number
                // of days or hours.
                mSelDay = mAlarmDayItems.indexOf(data[0]);
                mSelHour = mAlarmHourItems.indexOf(data[1]);

                mAlarmItem.mSelectDesc = data[0] + data[1];

                // 时间改为分钟
                short val = (short) (mSelDay * MINUTE_PER_DAY + mSelHour * 60);

                // The period is sent in minutes: 2 days and 3 hours gives 2*1440+180 = 3060. On
                // failure the shown interval is rebuilt from the last known device state and a
                // 2000 ms tip appears; a refresh is requested either way.
                if (CLib.ClRfJqSetAlarmPeriod(mHandle, val) != 0) {
                    refreshAlarmPeriod();
                    AlertToast.showCenterTips(Ch2oSmartSettingActivity.this,
                            getString(R.string.common_fail), 2000);
                }
                cmdHandler.doRefreshNow();
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.rf_induction_settime_set),
                list, listener);
    }

    /**
     * Each time the screen returns, the state is re-read, and if it is valid the rows are redrawn
     * and a refresh is requested.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (refreshData()) {
            refreshUI();
            cmdHandler.doRefreshNow();
        }
        HistoryRecordAgent.getInstance().setLeaveHistoryPage(mHandle, true);
    }

    /**
     * Only events for this screen's handle count here. Types 1 to 4 and 11 re-read state and
     * redraw, and other types get only the base class handling.
     */
    @Override
    protected void CallbackHandler(int type, int handle, int param) {
        super.CallbackHandler(type, handle, param);
        if (handle != mHandle) {
            return;
        }
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (refreshData()) {
                    refreshUI();
                    cmdHandler.doRefreshNow();
                }
                break;
        }
    }
}
