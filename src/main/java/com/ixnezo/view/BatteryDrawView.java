/*
 * Subclasses call the package-private show methods, and each one sets the level, state and content
 * description and then redraws. onDraw draws the outline first. Next comes the fill, cut to the
 * level from the bottom when vertical and from the left otherwise. A charging square goes on top.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery drawn in code: an outline filled to the level, red at or below the low mark, with a
 * bar across while charging and full green when charged. Its content description says what it
 * shows ("80%", "Low", "Full", "Charging", "Charged").
 */
abstract class BatteryDrawView extends View {
    static final int FULL = 100;
    /**
     * LEVEL draws the plain fill, CHARGING adds the yellow square, and CHARGED draws the fill
     * green.
     */
    private static final int STATE_LEVEL = 0, STATE_CHARGING = 1, STATE_CHARGED = 2;

    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final boolean vertical;
    private int level = FULL;
    private int lowMark = 20;
    private int state = STATE_LEVEL;

    BatteryDrawView(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        this.vertical = vertical;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3);
        outline.setColor(0xFFFFFFFF);
        show(FULL, STATE_LEVEL, "100%");
    }

    void setLowMark(int value) {
        lowMark = value;
        invalidate();
    }

    void showLevel(int value) {
        // Clamped to 0..100 so the fill never leaves the outline: 130 shows as 100%, and -5 as 0%.
        int clamped = Math.max(0, Math.min(FULL, value));
        show(clamped, STATE_LEVEL, clamped + "%");
    }

    void showLow() {
        // The level is min(lowMark, 10), which is never above lowMark, so the fill is always drawn
        // red. With the default mark of 20 it fills to 10.
        show(Math.min(lowMark, 10), STATE_LEVEL, "Low");
    }

    void showFull() {
        show(FULL, STATE_LEVEL, "Full");
    }

    void showCharging() {
        // Keeps the current level, so the fill stays where it was and the yellow square is added.
        show(level, STATE_CHARGING, "Charging");
    }

    void showCharged() {
        show(FULL, STATE_CHARGED, "Charged");
    }

    private void show(int newLevel, int newState, String desc) {
        level = newLevel;
        state = newState;
        setContentDescription(desc);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), pad = 3;
        rect.set(pad, pad, w - pad, h - pad);
        canvas.drawRect(rect, outline);
        // Charged takes precedence and draws green. Otherwise levels at or below lowMark draw red
        // and the rest draw white.
        fill.setColor(state == STATE_CHARGED ? 0xFF43A047 : level <= lowMark ? 0xFFE53935 : 0xFFFFFFFF);
        float part = level / (float) FULL;
        if (vertical) {
            // For level 40 on a view 100 px high, the inner box runs from 3 to 97 (94 px), so the
            // fill top is 97 - 37.6 = 59.4.
            rect.top = rect.bottom - (rect.bottom - rect.top) * part;
        } else {
            rect.right = rect.left + (rect.right - rect.left) * part;
        }
        canvas.drawRect(rect, fill);
        if (state == STATE_CHARGING) {
            fill.setColor(0xFFFFC107);
            // A square over the middle 30% of the view in each direction, drawn over the fill.
            canvas.drawRect(w * 0.35f, h * 0.35f, w * 0.65f, h * 0.65f, fill);
        }
    }
}
