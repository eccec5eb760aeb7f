package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * A wait indicator laid over a page while it waits for an answer: a spinner with an optional text.
 * It takes the page's taps but not its keys, so that the page's back key can cancel the wait.
 */
public class LoadingDialog {
    private final PopupWindow popup;
    private final TextView text;

    private LoadingDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        text = (TextView) view.findViewById(R.id.txt_loading);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(false);
        popup.setTouchable(true);
    }

    /** An indicator for the page; the page keeps it while it is open. */
    public static LoadingDialog getInstance(Context context) {
        return new LoadingDialog(context);
    }

    public void show(View anchor) {
        show(anchor, null);
    }

    /** Shows the indicator over the anchor's window; an empty text shows the spinner alone. */
    public void show(View anchor, String msg) {
        text.setText(msg);
        text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        if (!popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }
}
