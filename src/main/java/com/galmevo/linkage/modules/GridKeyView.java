/*
 * Shows a list of named keys as a grid of four columns under a config row's title. Each cell is
 * drawn filled when its key is selected and outlined otherwise. Callers load the keys with
 * updataData, change the selection with setSelect or clearSelect, read it back with getSelect, and
 * handle taps through the grid's item click listener. The adapter reads the same items list that
 * these methods change, so the grid shows a change only after refresh.
 */
package com.galmevo.linkage.modules;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/** A config row that shows keys in a grid of four columns; the subclass says which are selected. */
public abstract class GridKeyView extends CommViewHolder {

    public static class KeyItem {
        public final String name;
        /**
         * Package-private: code outside the package changes it only through setSelect and
         * clearSelect, by position.
         */
        boolean selected;

        public KeyItem(String name) {
            this.name = name;
        }
    }

    private final List<KeyItem> items = new ArrayList<KeyItem>();
    private final GridView grid;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, so the text and the background, the only things
            // that differ between keys, are both set again below.
            TextView cell = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.lnk_grid_key_item, parent, false));
            KeyItem item = items.get(position);
            cell.setText(item.name);
            cell.setBackgroundResource(item.selected ? R.drawable.shape_circle_full_main_color
                    : R.drawable.selector_circle_grey_blue);
            return cell;
        }
    };

    public GridKeyView(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.lnk_grid_key_view, null);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
        grid = new GridView(inflater.getContext()) {
            // A measure spec keeps its size in 30 bits, so Integer.MAX_VALUE >> 2 is the largest
            // AT_MOST size it can carry; the grid takes the height of all its rows instead of
            // scrolling inside itself.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // in the editor's scrolling page the grid shows all its rows
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        ((FrameLayout) itemRoot.findViewById(R.id.fl_grid_keys)).addView(grid);
    }

    /**
     * Copies the references of the given keys, so each KeyItem keeps its selected flag; an empty
     * list empties the grid.
     */
    public void updataData(List<KeyItem> keys) {
        items.clear();
        items.addAll(keys);
        refresh();
    }

    /**
     * Does not redraw: call refresh afterwards, or the cells keep their old backgrounds.
     */
    public void clearSelect() {
        for (KeyItem item : items) {
            item.selected = false;
        }
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * position must be within the current keys, or the list throws.
     */
    public void setSelect(int position, boolean selected) {
        items.get(position).selected = selected;
        refresh();
    }

    public boolean getSelect(int position) {
        return items.get(position).selected;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        grid.setOnItemClickListener(listener);
    }
}
