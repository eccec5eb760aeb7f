/*
 * Builds a bottom sheet in code: a white column of choice rows above a separate white cancel row,
 * docked to the bottom of the window at full width. setItems replaces the choice rows. A tap on a
 * row passes its text and position to the listener given to setOnClickListener, and the dialog
 * stays open. The cancel row dismisses it.
 */
package com.ixnezo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

/** A strip of choices at the bottom of the screen, each in its colour, and a cancel button. */
public class StripDialog extends Dialog {

    /** A choice was picked: its text and place. */
    public interface ItemOnClickListener {
        void onItemClick(StripDialog dialog, String item, int position);
    }

    private final LinearLayout items;
    private final TextView cancel;
    private ItemOnClickListener listener;

    public StripDialog(Context context) {
        super(context);
        // The no-title request has to come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(0xFFFFFFFF);
        root.addView(items);
        cancel = row(context.getString(R.string.common_cancle), 0xFF777777);
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8 dp gap separates the choices from the cancel row; with the transparent window
        // background, what lies behind shows through it.
        cancelLp.topMargin = dp(8);
        cancel.setBackgroundColor(0xFFFFFFFF);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, cancelLp);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Colour 0 is fully transparent, so only the white rows show and no dialog frame does.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates; 14 dp at density 2.0 gives 28
     * px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Every row, cancel included, is centred 17 sp text with 14 dp of padding above and below.
     */
    private TextView row(String text, int color) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, dp(14), 0, dp(14));
        return row;
    }

    public void setCancelButtonTextColor(int color) {
        cancel.setTextColor(color);
    }

    /** The choices, top to bottom, with their text colours. */
    public void setItems(final String[] texts, int[] colors) {
        // Old rows are removed first, so each call shows exactly the texts given.
        items.removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            // A null colour array, or one shorter than texts, leaves the remaining rows in dark
            // grey.
            TextView row = row(texts[i], colors != null && i < colors.length ? colors[i] : 0xFF222222);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is a final copy per row, so each row reports its own index.
                        // texts is the caller's array, read at tap time.
                        listener.onItemClick(StripDialog.this, texts[position], position);
                    }
                }
            });
            items.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnClickListener(ItemOnClickListener l) {
        listener = l;
    }
}
