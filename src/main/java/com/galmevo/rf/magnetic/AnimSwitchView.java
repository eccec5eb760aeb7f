package com.galmevo.rf.magnetic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A slide switch: a track with a round knob that sits at the right when the switch is on and at
 * the left when it is off. The knob shows the side's icon and the track the state's text. The user
 * switches it by sliding the knob or tapping; only the user's switch is reported to the listener.
 */
public class AnimSwitchView extends View {
    private static final int ANIM_MS = 200;

    /** The user switched it: isOn is the new state (true on, knob at the right). */
    public interface SwitchStatusChange {
        void onSwitchStatusChangeListener(AnimSwitchView v, boolean isOn);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private Drawable leftIc;
    private Drawable rightIc;
    private String onDesc = "";
    private String offDesc = "";
    private SwitchStatusChange listener;
    private boolean on;
    /** The knob's place: 0 left, 1 right. */
    private float position;
    private ValueAnimator animator;
    private float downX;

    public AnimSwitchView(Context context) {
        this(context, null);
    }

    public AnimSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x66FFFFFF);
        knobPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setmLeftIc(Drawable icon) {
        leftIc = icon;
        invalidate();
    }

    public void setmRightIc(Drawable icon) {
        rightIc = icon;
        invalidate();
    }

    /** The texts shown while the switch is on and while it is off. */
    public void setmCenterDesc(String onText, String offText) {
        onDesc = onText == null ? "" : onText;
        offDesc = offText == null ? "" : offText;
        invalidate();
    }

    public void setSwitchStatusChangeListener(SwitchStatusChange l) {
        listener = l;
    }

    public boolean isOn() {
        return on;
    }

    /** Moves the knob to the state with an animation, without telling the listener. */
    public void animSwitch(boolean state) {
        on = state;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, state ? 1f : 0f).setDuration(ANIM_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                position = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Puts the knob at the state at once, without telling the listener. */
    public void immeSwitch(boolean state) {
        if (animator != null) {
            animator.cancel();
        }
        on = state;
        position = state ? 1f : 0f;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    performClick();
                } else if (dx > 0 != on) {
                    userSwitch(dx > 0);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        userSwitch(!on);
        return true;
    }

    private void userSwitch(boolean state) {
        animSwitch(state);
        if (listener != null) {
            listener.onSwitchStatusChangeListener(this, state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        float radius = h / 2f;
        track.set(0, 0, w, h);
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        float cx = radius + position * (w - h);
        canvas.drawCircle(cx, radius, radius - 2, knobPaint);
        Drawable icon = on ? rightIc : leftIc;
        if (icon != null) {
            int half = (int) (radius * 0.6f);
            icon.setBounds((int) cx - half, (int) radius - half, (int) cx + half, (int) radius + half);
            icon.draw(canvas);
        }
        textPaint.setTextSize(h * 0.32f);
        float textX = on ? (w - h) / 2f : h + (w - h) / 2f;
        canvas.drawText(on ? onDesc : offDesc, textX, radius - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
