/*
 * Draws a row of page points. Each is a filled circle in the normal colour, or in the selected
 * colour at index selectedPoint, with a ring in the stroke colour on top. Each setter stores its
 * value and calls invalidate, so the next onDraw uses it. The row is centred across the width,
 * with its centre line at positionY of the height.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The page indicator of a pager: one point per page, the current one filled. It fills its parent
 * and draws the row of points centred, at a fraction of the parent's height.
 */
public class PagerPoint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor;
    private int selectedColor;
    private int normalStrokeColor;
    /**
     * Sizes are pixels. The setters keep the stroke and point sizes at 1 or more and the space at
     * 0 or more.
     */
    private int strokeSize = 1;
    private int pointSize = 10;
    private int spaceSize = 10;
    /**
     * Not clamped: 0.9 in a 200 px tall view puts the centres at y 180.
     */
    private float positionY = 0.9f;
    private int totalPointNum;
    private int selectedPoint;

    public PagerPoint(Context context) {
        super(context);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setNormalStrokeColor(int color) {
        normalStrokeColor = color;
        invalidate();
    }

    public void setStrokeSize(int px) {
        strokeSize = Math.max(1, px);
        invalidate();
    }

    public void setPointSize(int px) {
        pointSize = Math.max(1, px);
        invalidate();
    }

    public void setSpaceSize(int px) {
        spaceSize = Math.max(0, px);
        invalidate();
    }

    /** Where the row of points lies, as a fraction of the height (0 top, 1 bottom). */
    public void setPositionY(float fractionOfHeight) {
        positionY = fractionOfHeight;
        invalidate();
    }

    public void setTotalPointNum(int num) {
        totalPointNum = num;
        invalidate();
    }

    public void setSelectedPoint(int index) {
        selectedPoint = index;
        invalidate();
    }

    public int getSelectedPoint() {
        return selectedPoint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each spec's size is taken whatever its mode, so the view fills the space its parent
        // offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (totalPointNum <= 0) {
            return;
        }
        float radius = pointSize / 2f;
        float rowWidth = totalPointNum * pointSize + (totalPointNum - 1) * spaceSize;
        // x starts at the first centre. Three 10 px points with 10 px spaces make a 50 px row; in
        // a 200 px width that puts the centres at 80, 100 and 120.
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() * positionY;
        for (int i = 0; i < totalPointNum; i++) {
            paint.setStyle(Paint.Style.FILL);
            // An index outside 0 to totalPointNum - 1 leaves every point in the normal colour.
            paint.setColor(i == selectedPoint ? selectedColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeSize);
            paint.setColor(normalStrokeColor);
            // Shrinking the ring's radius by half the stroke keeps the whole stroke inside the
            // filled circle's edge.
            canvas.drawCircle(x, y, radius - strokeSize / 2f, paint);
            x += pointSize + spaceSize;
        }
    }
}
