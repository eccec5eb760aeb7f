package com.galmevo.common.recycler;

import android.view.ViewGroup;

/** Builds the holder for a view type, which is the item's layout id. */
public interface BaseHolderFactory {
    BaseHolder buildHolder(ViewGroup parent, int viewType);
}
