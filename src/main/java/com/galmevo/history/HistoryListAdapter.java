/*
 * Backs an expandable list of history records grouped by day, where each group value is a day's
 * first record time in Unix seconds and the children are that day's records. updateData replaces
 * both lists, turning null into empty, and does not notify the list itself. expandAll then opens
 * every group through the list view passed in. Group rows show the date, or a
 * time-not-synchronised text when the time is negative; child rows keep a holder in the view's
 * tag.
 */
package com.galmevo.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * The history list of a history page: one group per day (its first record's time) with the day's
 * records as children.
 */
public class HistoryListAdapter extends BaseExpandableListAdapter {
    /**
     * Needed only by expandAll, since groups are expanded on the view, not on the adapter.
     */
    private final ExpandableListView listView;
    private List<Integer> groups = new ArrayList<>();
    private List<List<CommHistoryUiItem>> children = new ArrayList<>();

    public HistoryListAdapter(ExpandableListView listView) {
        this.listView = listView;
    }

    /** The days (first record's time each) and the records of each. */
    public void updateData(List<Integer> groupData, List<List<CommHistoryUiItem>> childData) {
        // The lists are kept by reference, not copied, so later changes by the caller show
        // through.
        groups = groupData == null ? new ArrayList<Integer>() : groupData;
        children = childData == null ? new ArrayList<List<CommHistoryUiItem>>() : childData;
    }

    public void expandAll() {
        for (int i = 0; i < getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A children list shorter than the groups list is tolerated; groups beyond it report no
        // children.
        return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
    }

    @Override
    public Integer getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public CommHistoryUiItem getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions; since hasStableIds returns false, the list does not rely on them
        // across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView day = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_history_group, parent, false));
        int time = getGroup(groupPosition);
        // A negative time marks records whose device clock was not set, as
        // CommHistoryUiItem.timestamp describes.
        day.setText(time < 0 ? parent.getContext().getString(R.string.lock_time_unsynchronous)
                : Timer.getTime(time, "yyyy/MM/dd E"));
        return day;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ViewChildHolder holder;
        // A new row creates a holder and stores it in the view's tag; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewChildHolder(parent);
            convertView = holder.getItemView();
            convertView.setTag(holder);
        } else {
            holder = (ViewChildHolder) convertView.getTag();
        }
        holder.bindView(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
