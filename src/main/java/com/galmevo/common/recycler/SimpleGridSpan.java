/*
 * Tells a GridLayoutManager how many columns the item at each position takes, by asking the
 * adapter with the fixed column count given when this lookup is built.
 */
package com.galmevo.common.recycler;

import android.support.v7.widget.GridLayoutManager;

/** The grid columns each item takes, as its data says (BaseHolderData.getItemSpanSize). */
public class SimpleGridSpan extends GridLayoutManager.SpanSizeLookup {
    private final BaseRecyclerAdapter mAdapter;
    private final int mColumnCount;

    public SimpleGridSpan(BaseRecyclerAdapter adapter, int columnCount) {
        mAdapter = adapter;
        mColumnCount = columnCount;
    }

    @Override
    public int getSpanSize(int position) {
        return mAdapter.getItemSpanSize(mColumnCount, position);
    }
}
