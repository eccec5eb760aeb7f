package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

import java.io.Serializable;

/**
 * One history record of an RF sub-device: its index on the device (records count up from 1), its
 * time in seconds (-1 when the device had no valid clock), its type and value.
 */
public class RfCommHistoryItem implements Serializable, Comparable<RfCommHistoryItem> {
    /** Types: an alarm (for a motion sensor, a motion), arming or a pause, the battery. */
    public static final int TYPE_ALARM = 0;
    public static final int TYPE_GUARD = 1;
    public static final int TYPE_BATTERY = 3;
    /** The device kind of a motion sensor, for getHistoryDesc. */
    public static final byte KIND_INDUCTION = 3;

    public int index;
    public int timestamp;
    public boolean valid;
    public long sn;
    public int type;
    public int value;

    public RfCommHistoryItem() {}

    /** The record's text for a device of this kind. */
    public static String getHistoryDesc(Context context, RfCommHistoryItem item, byte devKind) {
        switch (item.type) {
        case TYPE_ALARM:
            return context.getString(devKind == KIND_INDUCTION ? R.string.rf_his_motion
                    : R.string.slave_rf_alarminfo_alarm);
        case TYPE_GUARD:
            return context.getString(item.value != 0 ? R.string.guard_open : R.string.guard_close);
        case TYPE_BATTERY:
            return context.getString(item.value != 0 ? R.string.slave_rf_alarminfo_battery_low
                    : R.string.slave_rf_alarminfo_rebattery);
        default:
            return context.getString(R.string.rf_his_unknown, item.type, item.value);
        }
    }

    @Override
    public int compareTo(RfCommHistoryItem other) {
        return Integer.compare(index, other.index);
    }

    /** A device's record is the same record whenever it comes: same device, same index. */
    @Override
    public boolean equals(Object o) {
        return o instanceof RfCommHistoryItem && ((RfCommHistoryItem) o).index == index
                && ((RfCommHistoryItem) o).sn == sn;
    }

    @Override
    public int hashCode() {
        return (int) (sn ^ (sn >>> 32)) * 31 + index;
    }
}
