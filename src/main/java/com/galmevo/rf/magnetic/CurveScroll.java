/*
 * Lays out a scrolling history as a row of fixed-width columns built from an adapter, and draws a
 * curve through their points. setCurveScrollAdapter binds an adapter and rebuilds, and the
 * adapter's notifyDataSetChanged calls rebuild again through its owner link. rebuild recreates
 * every column as label, dot and label, and CurveRow, the scroll view's only child, reads each
 * column's dot position at draw time to join the dots.
 */
package com.galmevo.rf.magnetic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A history drawn as a curve that scrolls sideways: one column per item, its action above a
 * coloured point and its time below, the points joined by a curve. An item with point colour -1
 * is a date title (year above, date below) and has no point.
 */
public class CurveScroll extends HorizontalScrollView {
    /**
     * Every column is this wide, so the row is count times 72 dp wide and scrolls once that
     * exceeds the screen.
     */
    private static final int COLUMN_DP = 72;
    private static final int POINT_DP = 10;

    /** One column: action and time; mPointColor -1 marks a date title. */
    public static class CurveScrollData {
        public String mAction;
        public String mTime;
        public int mPointColor;
    }

    /** The items of the curve; notifyDataSetChanged redraws it. */
    public abstract static class CurveScrollDataAdapter {
        /**
         * Set by setCurveScrollAdapter and cleared when another adapter replaces this one, so
         * notifyDataSetChanged does nothing until the adapter is attached.
         */
        private CurveScroll owner;

        public abstract int getCount();

        public abstract CurveScrollData getItemData(int position);

        public void notifyDataSetChanged() {
            if (owner != null) {
                owner.rebuild();
            }
        }
    }

    private final CurveRow row;
    private CurveScrollDataAdapter adapter;

    public CurveScroll(Context context) {
        this(context, null);
    }

    public CurveScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new CurveRow(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCurveScrollAdapter(CurveScrollDataAdapter curveAdapter) {
        // Detaching the old adapter stops its notifyDataSetChanged from rebuilding this view.
        if (adapter != null) {
            adapter.owner = null;
        }
        adapter = curveAdapter;
        adapter.owner = this;
        rebuild();
    }

    private int dp(float value) {
        // Dip to pixels, truncated toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void rebuild() {
        // Every change throws away and recreates all columns; the order label, dot, label is what
        // CurveRow relies on when it takes child 1 as the dot.
        row.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CurveScrollData data = adapter.getItemData(i);
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            column.addView(label(data.mAction, data.mPointColor == -1));
            View point = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // A date title still gets a dot view, only transparent, so the curve passes through
            // its place too.
            dot.setColor(data.mPointColor == -1 ? 0 : data.mPointColor);
            point.setBackground(dot);
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(dp(POINT_DP), dp(POINT_DP));
            // Margins alternate between 6 and 18 dp, so with equal label heights the dots of odd
            // columns sit 12 dp lower and the curve zigzags.
            pointParams.topMargin = pointParams.bottomMargin = dp(i % 2 == 0 ? 6 : 18);
            column.addView(point, pointParams);
            column.addView(label(data.mTime, data.mPointColor == -1));
            row.addView(column, new LinearLayout.LayoutParams(dp(COLUMN_DP), LayoutParams.MATCH_PARENT));
        }
        row.requestLayout();
        row.invalidate();
    }

    private TextView label(String text, boolean title) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(0xFFFFFFFF);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, title ? 13 : 11);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        return label;
    }

    /** The columns side by side, with the curve through their points drawn behind. */
    private static class CurveRow extends LinearLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        CurveRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips its own onDraw unless this is cleared, and then the curve would
            // never be drawn.
            setWillNotDraw(false);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(0x99FFFFFF);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            float lastX = 0, lastY = 0;
            for (int i = 0; i < getChildCount(); i++) {
                LinearLayout column = (LinearLayout) getChildAt(i);
                View point = column.getChildAt(1);
                // The column's offset plus the dot's offset gives the dot's centre in this row's
                // coordinates.
                float x = column.getLeft() + point.getLeft() + point.getWidth() / 2f;
                float y = column.getTop() + point.getTop() + point.getHeight() / 2f;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    // Both control points share the midway x and take the two ends' heights, so
                    // each segment leaves and enters a dot level, making an S between dots at
                    // different heights.
                    float mid = (lastX + x) / 2f;
                    path.cubicTo(mid, lastY, mid, y, x, y);
                }
                lastX = x;
                lastY = y;
            }
            canvas.drawPath(path, paint);
        }
    }
}
