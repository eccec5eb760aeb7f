package com.galmevo.common.showinfo.info;

import java.util.ArrayList;
import java.util.List;

/** A titled group of info rows; an expandable group shows its rows only while expanded. */
public class InfoGroupItem {
    public final String mTitle;
    public List<InfoItem> mChildrens = new ArrayList<>();
    private final boolean mExbandable;
    private boolean mExbanding = true;

    public InfoGroupItem(String title) {
        this(title, false);
    }

    public InfoGroupItem(String title, boolean exbandable) {
        mTitle = title;
        mExbandable = exbandable;
    }

    public InfoGroupItem add(InfoItem item) {
        mChildrens.add(item);
        return this;
    }

    /** A group is shown when one of its rows has a value. */
    public boolean isValidItem() {
        for (InfoItem item : mChildrens) {
            if (!item.invisible()) {
                return true;
            }
        }
        return false;
    }

    public boolean isExbandable() {
        return mExbandable;
    }

    public boolean isExbanding() {
        return mExbanding;
    }

    public void setExbanding(boolean exbanding) {
        mExbanding = exbanding;
    }
}
