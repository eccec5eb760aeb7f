package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Drawables and colour lists built in code; the soft keyboard. */
public class ViewUtils {

    /** A rounded rectangle filled with fillColor, with a stroke. */
    public static GradientDrawable buildShapeStrokeDrawable(int fillColor, int strokeColor, int strokeWidthPx,
            int cornerRadiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidthPx, strokeColor);
        drawable.setCornerRadius(cornerRadiusPx);
        return drawable;
    }

    /** A drawable per state: focused, pressed, selected, and the normal one; null leaves one out. */
    public static StateListDrawable buildStateListDrawable(Drawable focused, Drawable pressed, Drawable selected,
            Drawable normal) {
        StateListDrawable list = new StateListDrawable();
        if (focused != null) {
            list.addState(new int[] {android.R.attr.state_focused}, focused);
        }
        if (pressed != null) {
            list.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            list.addState(new int[] {android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            list.addState(new int[] {}, normal);
        }
        return list;
    }

    /** A circle filled with fillColor inside a stroke of strokeColor. */
    public static GradientDrawable buildShapeStrokeCircleDrawable(int strokeColor, int fillColor, int strokeWidthPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidthPx, strokeColor);
        return drawable;
    }

    /** Text colours by state: normal, selected, pressed, disabled. */
    public static ColorStateList buildColorStateListDrawable(int normal, int selected, int pressed, int disabled) {
        return new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, {android.R.attr.state_pressed},
                {android.R.attr.state_selected}, {}}, new int[] {disabled, pressed, selected, normal});
    }

    /** Opens the soft keyboard for the field after delayMs (once its window can take it). */
    public static void tryShowSoftInput(final EditText editText, int delayMs) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, delayMs);
    }

    public static void tryHideSoftInput(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
