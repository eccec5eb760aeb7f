package com.galmevo.linkagecustom.uis.view;

/**
 * The editor row of a custom config item; the ordinal is the manifest's ui_type.
 */
public enum ViewType {
    VIEW_TYPE_NONE,
    VIEW_TYPE_WHEELSELECT,
    VIEW_TYPE_SCENCE,
    VIEW_TYPE_CHECKBOX,
    VIEW_TYPE_SEEKBAR,
    VIEW_TYPE_TIMER,
    VIEW_TYPE_TEMP,
    VIEW_TYPE_TIMER_PERIOD,
    VIEW_TYPE_DHX,
    VIEW_TYPE_TIMER_LAST,
    VIEW_TYPE_COLORPICK,
    VIEW_TYPE_TIMER_PERIOD_NOREAPT,
    VIEW_TYPE_WC_L,
    VIEW_TYPE_SEEKBAR_DESC,
    VIEW_TYPE_WUKONG_KEY,
    VIEW_TYPE_WUKONGBSD_KEY,
    VIEW_TYPE_STB_KEY,
    VIEW_TYPE_TV_KEY,
    VIEW_MAX;

    public static boolean checkUiID(int id) {
        return id >= 0 && id < VIEW_MAX.ordinal();
    }
}
