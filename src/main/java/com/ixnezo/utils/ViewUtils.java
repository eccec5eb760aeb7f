package com.ixnezo.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** Drawables built in code. */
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
    public static Drawable buildStateListDrawable(Drawable focused, Drawable pressed, Drawable selected,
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
}
