package com.galmevo.linkage.modules;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** A config row of the module rule editor: a title line, the row's own views and a divider. */
public abstract class CommViewHolder {
    public View itemRoot;
    public TextView txvTitle;
    public ImageView imvDown;
    public View viewBottom;

    /** Binds the config item (data); dividerLayout: View.VISIBLE, or View.GONE for a last row. */
    protected abstract void setViewHolder(Object data, Context ctx, int isSelect, int dividerLayout);

    /** The devices chosen for the item: "key.arr", their sns (ArrayList of Long). */
    public void setViewExtValue(Bundle bundle) {
    }

    public void setCommHolderTitle(String title) {
        txvTitle.setText(title);
    }

    public void setImvIsShow(int dividerLayout) {
        imvDown.setVisibility(dividerLayout);
        viewBottom.setVisibility(dividerLayout);
    }
}
