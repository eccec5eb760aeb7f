package com.galmevo.linkage.label;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixnezo.view.SwipeListView;

import java.util.HashMap;
import java.util.List;

/**
 * An expandable list's groups and their children, with the slide width of each row, which the
 * subclass sets as it binds the row (0, the default: the row does not slide), for a
 * {@link SwipeListView}.
 */
public abstract class BaseSwipeAdapter<G, C> extends BaseExpandableListAdapter {

    /** A tap on a slid-out button of a row: the row's data, the button's index and text. */
    public interface OnSwipeItemClickListener<T> {
        void onItemClick(T data, int position, String text);
    }

    protected Context mContext;
    protected List<G> mGroupList;
    protected List<List<C>> mChildList;
    protected OnSwipeItemClickListener<C> mChildSwipeItemClickListener;
    /** The rows of the list before the adapter's own (header views). */
    protected int mIndexOffset;

    private SwipeListView mSwipeListView;
    /** Slide width by packed position (ExpandableListView.getPackedPositionForChild/Group). */
    private final HashMap<Long, Integer> slideWidths = new HashMap<Long, Integer>();
    private int unScrollPos = Integer.MAX_VALUE;

    protected BaseSwipeAdapter(Context context, List<G> groups, List<List<C>> children) {
        mContext = context;
        mGroupList = groups;
        mChildList = children;
    }

    public void setSwipeListView(SwipeListView listView) {
        mSwipeListView = listView;
    }

    /** childPosition -1: the group's own row. */
    public void setSlideWidth(int groupPosition, int childPosition, int widthPx) {
        slideWidths.put(childPosition < 0 ? ExpandableListView.getPackedPositionForGroup(groupPosition)
                : ExpandableListView.getPackedPositionForChild(groupPosition, childPosition), widthPx);
    }

    /** The rows from this one on (counted without the header rows) do not slide. */
    public void setUnScrollPos(int position) {
        unScrollPos = position;
    }

    public int getSlideWidth(long packedPosition, int listPosition) {
        Integer width = slideWidths.get(packedPosition);
        return listPosition - mIndexOffset >= unScrollPos || width == null ? 0 : width;
    }

    /** Every group and child, expanded or not. */
    public int getAllItemCount() {
        int count = getGroupCount();
        for (int i = 0; i < getGroupCount(); i++) {
            count += getChildrenCount(i);
        }
        return count;
    }

    public void setOnChildSwipeItemClickListener(OnSwipeItemClickListener<C> listener) {
        mChildSwipeItemClickListener = listener;
    }

    /** The rows are bound anew: an open row closes. */
    @Override
    public void notifyDataSetChanged() {
        if (mSwipeListView != null) {
            mSwipeListView.cancelSwipe();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<C> children = mChildList == null || groupPosition >= mChildList.size() ? null
                : mChildList.get(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
