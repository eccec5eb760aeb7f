package com.galmevo.airplug.smartsettings;

import android.view.View;

/**
 * One row of a smart settings page: a title with an optional description, and at the right a
 * tick (check item), a value and an arrow (more item) or a switch; optionally a group header
 * above it. The page redraws its rows from these fields.
 */
public class SmartSettingsItem {
    /** Reports a tap: for check and more rows (title, value shown at the right); for switches (old, new). */
    public interface OnSelectedListener<T> {
        void onSelected(View v, T curValue, T newValue);
    }

    static final int TYPE_CHECK = 0;
    static final int TYPE_MORE = 1;
    static final int TYPE_SWITCH = 2;

    final int mType;
    final String mTitle;
    final String mDesc;
    /** The value shown at the right. */
    public String mSelectDesc;
    /** Ticked (check row) or on (switch). */
    public boolean mSelectStat;
    int mIconRes;
    boolean mShowIcon;
    /** Taps on the row; on a switch row, taps beside the switch. */
    OnSelectedListener mListener;
    OnSelectedListener<Boolean> mSwitchListener;

    boolean mFirstItem;
    boolean mLastItem;
    boolean mShowHead;
    String mHeadTitle;
    String mHeadDesc;
    boolean mHeadBlank;
    View.OnClickListener mHeadListener;

    private SmartSettingsItem(int type, String title, String desc, String selectDesc) {
        mType = type;
        mTitle = title;
        mDesc = desc;
        mSelectDesc = selectDesc;
    }

    /** A row ticked with iconRes while selected (showIcon) and the value selectDesc at its right. */
    public static SmartSettingsItem buildRightCheckItem(String title, String desc, String selectDesc, int iconRes,
            boolean showIcon, OnSelectedListener listener) {
        SmartSettingsItem item = new SmartSettingsItem(TYPE_CHECK, title, desc, selectDesc);
        item.mIconRes = iconRes;
        item.mShowIcon = showIcon;
        item.mListener = listener;
        return item;
    }

    /** A row that opens more: the value selectDesc and an arrow at its right. */
    public static SmartSettingsItem buildRightMoreItem(String title, String desc, String selectDesc,
            OnSelectedListener<String> listener) {
        SmartSettingsItem item = new SmartSettingsItem(TYPE_MORE, title, desc, selectDesc);
        item.mListener = listener;
        return item;
    }

    /** A row with a switch. */
    public static SmartSettingsItem buildSingleChoiceItem(String title, String desc, boolean checked,
            OnSelectedListener<Boolean> onSwitch) {
        return buildProSingleChoiceItem(title, desc, checked, null, null, onSwitch);
    }

    /** A row with a switch whose row also opens more (onRowClick). */
    public static SmartSettingsItem buildProSingleChoiceItem(String title, String desc, boolean checked,
            String selectDesc, OnSelectedListener<String> onRowClick, OnSelectedListener<Boolean> onSwitch) {
        SmartSettingsItem item = new SmartSettingsItem(TYPE_SWITCH, title, desc, selectDesc);
        item.mSelectStat = checked;
        item.mListener = onRowClick;
        item.mSwitchListener = onSwitch;
        return item;
    }

    /** The first row of a group: a gap above it. */
    public void setFirtItem(boolean first) {
        mFirstItem = first;
    }

    /** The last row of a group: no divider below it, and a gap. */
    public void setLastItem(boolean last) {
        mLastItem = last;
    }

    /**
     * A group header above the row: its title and description; blank draws a gap without text;
     * listener takes taps on the header.
     */
    public void setTitleMsg(String title, String desc, boolean show, boolean blank, View.OnClickListener listener) {
        mHeadTitle = title;
        mHeadDesc = desc;
        mShowHead = show;
        mHeadBlank = blank;
        mHeadListener = listener;
    }
}
