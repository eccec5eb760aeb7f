/*
 * Holds a row's title and value text views; onBindData fills them from an InfoItem, and subclasses
 * reuse the same views for other item types.
 */
package com.galmevo.common.showinfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoItem;

/** A label and value row of the device info page. */
public class InfoHolder extends RecyclerView.ViewHolder {
    protected final TextView mTitle;
    protected final TextView mMsg;
    /**
     * Set through attachAdapter and null until then, so a subclass that calls into it on a click
     * needs the adapter attached first.
     */
    protected InfoAdapter mAdapter;

    public InfoHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.txt_devinfo_title);
        mMsg = (TextView) itemView.findViewById(R.id.txt_devinfo_msg);
    }

    public void attachAdapter(InfoAdapter adapter) {
        mAdapter = adapter;
    }

    public void onBindData(Object data) {
        InfoItem item = (InfoItem) data;
        mTitle.setText(item.mTitle);
        mMsg.setText(item.mMsg);
    }
}
