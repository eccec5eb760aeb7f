package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.linkage.label.BaseSwipeAdapter;

/**
 * An expandable list whose rows slide left under the finger to show the buttons laid past their
 * right edge, as far as the row's slide width in its {@link BaseSwipeAdapter} (0: the row does not
 * slide). A row slid more than half way stays open until cancelSwipe or a touch on another row.
 */
public class SwipeListView extends ExpandableListView {
    private final int touchSlop;
    private float downX, downY;
    private int downPos = INVALID_POSITION;
    private View swipeRow;
    private int swipeWidth;
    private int startScroll;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPos = pointToPosition((int) downX, (int) downY);
            if (swipeRow != null && swipeRow != getChildAt(downPos - getFirstVisiblePosition())) {
                cancelSwipe();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || startSwipe(ev)) {
                    int x = (int) (startScroll + downX - ev.getX());
                    swipeRow.scrollTo(Math.max(0, Math.min(swipeWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (swipeRow.getScrollX() > swipeWidth / 2) {
                        swipeRow.scrollTo(swipeWidth, 0);
                    } else {
                        cancelSwipe();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A sideways move on a row that slides starts its swipe; the list itself lets the gesture go. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = downX - ev.getX();
        ExpandableListAdapter adapter = getExpandableListAdapter();
        View row = getChildAt(downPos - getFirstVisiblePosition());
        if (row == null || !(adapter instanceof BaseSwipeAdapter) || Math.abs(dx) < touchSlop
                || Math.abs(dx) < Math.abs(downY - ev.getY())) {
            return false;
        }
        int width = ((BaseSwipeAdapter<?, ?>) adapter).getSlideWidth(getExpandableListPosition(downPos), downPos);
        if (width <= 0) {
            return false;
        }
        swipeRow = row;
        swipeWidth = width;
        startScroll = row.getScrollX();
        swiping = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** Closes the open row. */
    public void cancelSwipe() {
        if (swipeRow != null) {
            swipeRow.scrollTo(0, 0);
            swipeRow = null;
        }
        swiping = false;
    }
}
