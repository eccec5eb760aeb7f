package com.galmevo.rf.sc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detector's state circle: its icon in a ring. While running (alarm), waves flow out of the
 * ring, red in the foreground (alarm) colour, in the detector kind's colour otherwise.
 */
public class CircleFlowView extends View {
    /** Ring colours of the kinds: 0 CO, 1 smoke, 2 gas, 3 SOS. */
    private static final int[] STYLE_COLORS = {0xFF90A4AE, 0xFFB0BEC5, 0xFF4FC3F7, 0xFFFFB74D};
    private static final int ALARM_COLOR = 0xFFE53935;

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wave = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();
    private Bitmap center;
    private int style;
    private boolean running;
    private boolean foreground;
    private float phase;
    private ValueAnimator flow;

    public CircleFlowView(Context context) {
        this(context, null);
    }

    public CircleFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(6);
        wave.setStyle(Paint.Style.STROKE);
        wave.setStrokeWidth(4);
        setClickable(true);
    }

    /** The icon in the middle and the kind's style (0 CO, 1 smoke, 2 gas, 3 SOS). */
    public void initFlowView(Bitmap icon, int circleStyle) {
        center = icon;
        style = Math.max(0, Math.min(STYLE_COLORS.length - 1, circleStyle));
        invalidate();
    }

    public boolean getStatus() {
        return running;
    }

    /** Starts or stops the flowing waves. */
    public void setStatus(boolean run) {
        running = run;
        if (flow != null) {
            flow.cancel();
            flow = null;
        }
        if (run) {
            flow = ValueAnimator.ofFloat(0f, 1f).setDuration(1500);
            flow.setRepeatCount(ValueAnimator.INFINITE);
            flow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    phase = (Float) a.getAnimatedValue();
                    invalidate();
                }
            });
            flow.start();
        }
        invalidate();
    }

    /** True: the waves in the alarm colour. */
    public void setFlowStatus(boolean fore) {
        foreground = fore;
        invalidate();
    }

    /** Stops the waves and frees the icon. */
    public void recly() {
        setStatus(false);
        if (center != null && !center.isRecycled()) {
            center.recycle();
        }
        center = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.6f;
        int color = running && foreground ? ALARM_COLOR : STYLE_COLORS[style];
        ring.setColor(color);
        canvas.drawCircle(cx, cy, radius, ring);
        if (running) {
            wave.setColor(color);
            for (int i = 0; i < 2; i++) {
                float p = (phase + i / 2f) % 1f;
                wave.setAlpha((int) (255 * (1 - p)));
                canvas.drawCircle(cx, cy, radius + p * (Math.min(cx, cy) - radius), wave);
            }
        }
        if (center != null && !center.isRecycled()) {
            int half = (int) (radius * 0.6f);
            dst.set((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            canvas.drawBitmap(center, null, dst, null);
        }
    }
}
