/*
 * Receives a tap on a list item with its view and data.
 */
package com.galmevo.common.recycler.impl;

import android.view.View;

import com.galmevo.common.recycler.BaseHolderData;

public interface IItemClickListener {
    void onItemClick(View view, BaseHolderData data);
}
