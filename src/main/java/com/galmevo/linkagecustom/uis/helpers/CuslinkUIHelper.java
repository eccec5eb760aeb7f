/*
 * Opens a wheel-picker dialog for choosing a delay. The export's delay, in seconds, is split into
 * hour, minute and second wheels whose options come from the export's range fields. Only wheels
 * with non-empty option lists are shown, and the caller's listener is passed straight to the
 * dialog.
 */
package com.galmevo.linkagecustom.uis.helpers;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class CuslinkUIHelper {
    public static void showDelaySelecDialog(final BaseActivity act, boolean editable, String title, long min, long max, LnkgCustomRuleDeviceItemExport export, CustomWheelViewHelper.OnCustomWheelDialogListener listener) {
        // A null export returns at once, so no dialog is shown and the listener is never called.
        if (export == null) return;

        // The delay is read as whole seconds: for 3725 the wheels start at hour 1 (3725/3600),
        // minute 2 (3725/60 = 62, 62 % 60) and second 5 (3725 % 60).
        int delay = export.delay;
        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        // The hour start value is not wrapped, so a delay of a day or more gives an hour value of
        // 24 or more.
        CustomWheelViewHelper.CustomWheelItem hourItem = CustomWheelViewHelper.buildWheelItem()
                .label(act.getString(R.string.timeformat_hour))
                .addDataSource(TimeUtils.getHourStrings(export.rangMin,export.rangMax,export.rangStep))
                .wheelIndex(0)
                .currentValue(delay/(1 * 60 * 60));

        CustomWheelViewHelper.CustomWheelItem minuteItem = CustomWheelViewHelper.buildWheelItem()
                .label(act.getString(R.string.timeformat_min))
                .addDataSource(TimeUtils.getMinStrings(export.rangMin,export.rangMax,export.rangStep))
                .wheelIndex(1)
                .currentValue(delay/(60) % 60);

        CustomWheelViewHelper.CustomWheelItem secondItem = CustomWheelViewHelper.buildWheelItem()
                .label(act.getString(R.string.timeformat_second))
                .addDataSource(TimeUtils.getSecStrings(export.rangMin,export.rangMax,export.rangStep))
                .wheelIndex(2)
                .currentValue(delay%60);

        // Wheels are added in hour, minute, second order; a wheel whose option list is empty for
        // the export's range is dropped, so the dialog can show fewer than three.
        if (!LnkgCustomUtils.isEmpty(hourItem.dataSource))
            items.add(hourItem);

        if (!LnkgCustomUtils.isEmpty(minuteItem.dataSource))
        items.add(minuteItem);

        if (!LnkgCustomUtils.isEmpty(secondItem.dataSource)){
            // a zero delay starts the seconds wheel at 1
            if (delay == 0)
                secondItem.currentValue(1);

            items.add(secondItem);
        }
        CustomWheelViewHelper.showCustomWheelDialog(act,title,items,listener);

    }
}
