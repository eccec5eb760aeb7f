package com.galmevo.rf.induction;

import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.history.filter.CommFilterHistoryActivity;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion sensor's history tab: its records by day, from the history the tab page shares;
 * filtered to the records of one title (the sensor's, or low battery). It asks the sensor for its
 * newer records (an older sensor answers with its change, a newer one pushes them); seeing them
 * reads them all.
 */
public class InductionHistoryActivity extends CommFilterHistoryActivity {
    private final List<Integer> groups = new ArrayList<>();
    private final List<List<CommHistoryUiItem>> children = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        if (InductionTabActivity.sharedInductionHelper != null) {
            InductionTabActivity.sharedInductionHelper.startQueryHistory();
            InductionTabActivity.sharedInductionHelper.clearRemainCount();
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int arg) {
        super.CallbackHandler(event, handle, arg);
        InductionHistoryHelper helper = InductionTabActivity.sharedInductionHelper;
        if (helper == null || handle != getIntent().getIntExtra("handle", 0)) {
            return;
        }
        if (event == 1285) {
            helper.startQueryHistory();
        } else if (event == 4 || event == 1286 || event == 1291) {
            helper.obtainHisFromSDK();
            refreshHistory();
            helper.clearRemainCount();
        }
    }

    @Override
    protected String[] getFilters() {
        return new String[] {getString(R.string.rf_his_filter_all), getString(R.string.rf_induct_his_short),
                getString(R.string.guard_title_low_title_battery)};
    }

    @Override
    protected PopMenuItemClickListener getFilterClickListener() {
        return new PopMenuItemClickListener() {
            @Override
            public void onItemClick(String itemText) {
                setFilterDesc(itemText);
                refreshHistory();
            }
        };
    }

    /** The shared history by day, keeping only the chosen filter's records (all for the first). */
    private void filter() {
        groups.clear();
        children.clear();
        InductionHistoryHelper helper = InductionTabActivity.sharedInductionHelper;
        if (helper == null) {
            return;
        }
        helper.filterAllHistory2UiData();
        String title = getCurrFilterIndex() > DF_TYPE_INDEX ? getCurrFilterDesc() : null;
        for (int i = 0; i < helper.getGroupData().size(); i++) {
            List<CommHistoryUiItem> day = new ArrayList<>();
            for (CommHistoryUiItem item : helper.getChildData().get(i)) {
                if (title == null || title.equals(item.title)) {
                    day.add(item);
                }
            }
            if (!day.isEmpty()) {
                groups.add(day.get(0).timestamp);
                children.add(day);
            }
        }
    }

    @Override
    protected List<Integer> getGroupData() {
        filter();
        return groups;
    }

    @Override
    protected List<List<CommHistoryUiItem>> getChildData() {
        return children;
    }
}
