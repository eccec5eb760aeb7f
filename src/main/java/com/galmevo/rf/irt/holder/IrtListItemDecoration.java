/*
 * Spaces and outlines the cells of the key grid: setItemSpace turns dp into pixels with the screen
 * density, getItemOffsets splits that space around each cell, and onDraw traces each cell's bottom
 * and right edges with the line paint.
 */
package com.galmevo.rf.irt.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The gaps between the key grid's cells (itemSpace dp), with lines of lineWidth dp in the line colour (0: none). */
public class IrtListItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint = new Paint();
    private int itemSpacePx;

    public IrtListItemDecoration(Context context, float lineWidthDp) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(lineWidthDp * density);
    }

    public void setItemSpace(int spaceDp) {
        itemSpacePx = Math.round(spaceDp * density);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The odd pixel goes to the right and bottom: with density 3 and 5 dp, 15 px gives 7 left
        // and top and 8 right and bottom, so two neighbours leave 15 px between them.
        int half = itemSpacePx / 2;
        outRect.set(half, half, itemSpacePx - half, itemSpacePx - half);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A line colour of 0 skips all drawing.
        if (paint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
            c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
        }
    }
}
