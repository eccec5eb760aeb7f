package com.ixnezo.view.popmenu;

/** An entry of a PopMenu: its icon and title (the title is what the click reports). */
public class PopMenuItem {
    public final int mIconRes;
    public final String mTitle;

    /** An entry without an icon. */
    public PopMenuItem(String title) {
        this(0, title);
    }

    public PopMenuItem(int iconRes, String title) {
        mIconRes = iconRes;
        mTitle = title;
    }
}
