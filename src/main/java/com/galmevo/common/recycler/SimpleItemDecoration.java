/*
 * Draws a divider under each visible item and a shorter one along its right edge, both with one
 * paint whose width is set from dp when the decoration is built; items whose holder draws its own
 * decoration get neither line.
 */
package com.galmevo.common.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.airplug.R;
import com.ixnezo.utils.screen.ScreenUtil;

/**
 * Thin lines below and at the right of each item, kept verticalPadding px from the item's top and
 * bottom at the right; a holder that draws its own (BaseHolder.drawDecoration) gets none.
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final float mLineWidth;
    private int mVerticalPadding;

    public SimpleItemDecoration(Context context, float lineWidthDp) {
        // At least 1 px, so a small dp value on a low-density screen still gives a visible line.
        mLineWidth = Math.max(1, ScreenUtil.dp2px(context, lineWidthDp));
        mPaint.setColor(context.getResources().getColor(R.color.white_20));
        mPaint.setStrokeWidth(mLineWidth);
    }

    public void setVerticalPadding(int px) {
        mVerticalPadding = px;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder instanceof BaseHolder && ((BaseHolder) holder).drawDecoration(canvas, parent, mPaint)) {
                continue;
            }
            // Moving in by half the stroke width keeps the whole line inside the child; e.g. a 2
            // px line on a child whose bottom is 100 is centred at 99 and covers 98 to 100.
            float bottom = child.getBottom() - mLineWidth / 2;
            canvas.drawLine(child.getLeft(), bottom, child.getRight(), bottom, mPaint);
            float right = child.getRight() - mLineWidth / 2;
            canvas.drawLine(right, child.getTop() + mVerticalPadding, right, child.getBottom() - mVerticalPadding, mPaint);
        }
    }
}
