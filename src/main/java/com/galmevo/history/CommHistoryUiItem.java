package com.galmevo.history;

import android.support.annotation.ColorInt;

import java.util.List;

/**
 * A history record as its page shows it: time, title (on an outline of titleBgColor, 0 none),
 * description, the timeline's lines above and below (View visibilities) and grouped detail lines.
 */
public class CommHistoryUiItem {
    /** Unix seconds; negative when the device's time was not set. */
    public int timestamp;
    @ColorInt
    public int titleBgColor;
    public String title;
    public String desc;
    public int topLineVisible;
    public int bottomLineVisible;
    public List<GroupItem> groupItems;

    /** A detail line with its counted sub-lines. */
    public static class GroupItem {
        public String desc;
        public List<ChildItem> childs;
    }

    public static class ChildItem {
        public String desc;
        public int count;
    }
}
