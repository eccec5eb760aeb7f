package com.galmevo.common.recycler;

import com.galmevo.common.recycler.impl.IItemClickListener;
import com.galmevo.common.recycler.impl.IItemLongClickListener;

/**
 * The data of one RecyclerView item. Its layout id is also its view type; a holder class that
 * shows it nests the data class.
 */
public abstract class BaseHolderData {
    public IItemClickListener mItemClickListener;
    public IItemLongClickListener mItemLongClickListener;
    public int mBackgroundStyle = BaseHolder.BACKGROUND_STYLE_NONE;
    /** The holder showing this data now, or null. */
    public BaseHolder mHolder;
    /** The object the item was made from. */
    public Object mOriData;
    /** How many grid columns the item takes. */
    public int mItemSpanSize = 1;

    public int getItemSpanSize(int columnCount) {
        return Math.min(mItemSpanSize, columnCount);
    }

    /** The item's layout. */
    public abstract int getLayoutId();
}
