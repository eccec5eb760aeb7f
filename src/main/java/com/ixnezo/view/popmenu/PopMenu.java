/*
 * Builds a new PopupWindow on each show from the entries added so far. It is a white vertical list
 * with one TextView per entry, showing the icon at the start and the title. A tap dismisses the
 * window and passes the title to the listener, so entries with equal titles report alike. The
 * window is focusable and has a transparent background drawable.
 */
package com.ixnezo.view.popmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.utils.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/** A menu dropping from a view: one row per entry (icon and title); a tap closes it and reports the entry. */
public class PopMenu {
    private final Context mContext;
    private final List<PopMenuItem> mItems = new ArrayList<>();
    private PopMenuItemClickListener mListener;
    /**
     * Holds the window made by the most recent show call; the row click handlers dismiss whatever
     * it holds when tapped.
     */
    private PopupWindow mWindow;

    public PopMenu(Context context) {
        mContext = context;
    }

    public void addItem(PopMenuItem item) {
        mItems.add(item);
    }

    public void setOnItemClickListener(PopMenuItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        build().showAsDropDown(anchor);
    }

    /** Drops the menu with its right edge at the view's right edge. */
    public void showAlignRight(View anchor) {
        // Gravity.END lines the popup up with the anchor's end edge rather than its start.
        build().showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    private PopupWindow build() {
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.color.white);
        int pad = ScreenUtil.dp2px(mContext, 12);
        for (final PopMenuItem item : mItems) {
            TextView row = new TextView(mContext);
            row.setText(item.mTitle);
            row.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            // An icon resource of 0 draws no icon, which is how entries made with
            // PopMenuItem(String) appear.
            row.setCompoundDrawablesWithIntrinsicBounds(item.mIconRes, 0, 0, 0);
            row.setCompoundDrawablePadding(pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The end padding is twice the others: 24 dp against 12.
            row.setPadding(pad, pad, pad * 2, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(item.mTitle);
                    }
                }
            });
            list.addView(row);
        }
        mWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        return mWindow;
    }
}
