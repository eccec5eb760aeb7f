/*
 * Binds a group header row: a bold title, an arrow for the expanded state, and a click that flips
 * the group's state and calls the adapter's updateSelf.
 */
package com.galmevo.common.showinfo;

import android.graphics.Typeface;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoGroupItem;

/** A group's title row; a tap on an expandable group shows or hides its rows. */
public class InfoGroupHolder extends InfoHolder {

    public InfoGroupHolder(View itemView) {
        super(itemView);
        mTitle.setTypeface(null, Typeface.BOLD);
        itemView.setBackgroundResource(R.color.page_background);
    }

    @Override
    public void onBindData(Object data) {
        final InfoGroupItem group = (InfoGroupItem) data;
        mTitle.setText(group.mTitle);
        // Up triangle while expanded, down triangle while collapsed, blank when the group cannot
        // expand.
        mMsg.setText(!group.isExbandable() ? "" : group.isExbanding() ? "\u25B2" : "\u25BC");
        // The listener is cleared for fixed groups, so a recycled view does not keep an earlier
        // group's toggle.
        itemView.setOnClickListener(!group.isExbandable() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.setExbanding(!group.isExbanding());
                mAdapter.updateSelf();
            }
        });
    }
}
