/*
 * Receives a long press on a list item with its view and data.
 */
package com.galmevo.common.recycler.impl;

import android.view.View;

import com.galmevo.common.recycler.BaseHolderData;

public interface IItemLongClickListener {
    boolean onItemLongClick(View view, BaseHolderData data);
}
