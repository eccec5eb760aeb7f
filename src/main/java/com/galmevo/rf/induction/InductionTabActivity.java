package com.galmevo.rf.induction;

import com.galmevo.rf.RFDevTabActivity;
import com.ixnezo.utils.Config;

/**
 * The motion sensor's page: its control and its history as tabs. It makes the sensor's history
 * helper, which both tabs share, enters the device's history mode while in front and leaves it,
 * saving the history, when it goes.
 */
public class InductionTabActivity extends RFDevTabActivity {
    /** The history of the sensor whose page is open; null while none is. */
    public static InductionHistoryHelper sharedInductionHelper;
    private InductionHistoryHelper helper;

    @Override
    protected boolean initOrRefreshData() {
        if (slave() == null) {
            return false;
        }
        helper = new InductionHistoryHelper(this, handle, Config.getInstance().getAirPlugIsPhoneUser());
        sharedInductionHelper = helper;
        return true;
    }

    @Override
    protected Class[] getChildPages() {
        return new Class[] {InductionControl1Activity.class, InductionHistoryActivity.class};
    }

    @Override
    protected void onResume() {
        if (helper != null) {
            sharedInductionHelper = helper;
        }
        super.onResume();
        if (helper != null) {
            helper.setLeaveHistoryPage(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (helper != null) {
            helper.setLeaveHistoryPage(true);
            helper.saveAllHistories();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharedInductionHelper == helper) {
            sharedInductionHelper = null;
        }
    }
}
