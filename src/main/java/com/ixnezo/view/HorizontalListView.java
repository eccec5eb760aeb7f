package com.ixnezo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of an adapter's items side by side, rebuilt whenever the adapter's data change; its
 * content scrolls sideways (scrollTo(x)), and getNextX is where it stands now.
 */
public class HorizontalListView extends LinearLayout {
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void rebuild() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, old, this);
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
        }
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
    }

    /** Scrolls the row's content to x (clamped to what there is to show). */
    public void scrollTo(int x) {
        int max = 0;
        if (getChildCount() > 0) {
            max = Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
        }
        scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    /** The x the row's content stands at. */
    public int getNextX() {
        return getScrollX();
    }
}
