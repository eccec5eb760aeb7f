package com.ixnezo.view.popmenu;

/** A tap on a PopMenu entry, told by the entry's title. */
public interface PopMenuItemClickListener {
    void onItemClick(String tag);
}
