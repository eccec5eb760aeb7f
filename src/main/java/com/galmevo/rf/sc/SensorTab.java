package com.galmevo.rf.sc;

import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.RFDevTabActivity;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.Slave;

/**
 * A detector's page (gas, CO, smoke, SOS): its control and its history as tabs, told the
 * detector's kind (its RF device type). The device's history starts here: the history agent gets
 * its helper, and the device stays in history mode while the page is in front.
 */
public class SensorTab extends RFDevTabActivity {

    @Override
    protected boolean initOrRefreshData() {
        Slave slave = slave();
        if (slave == null || slave.rfdev == null || !(slave.rfdev.dev_priv_data instanceof CommDetector)) {
            return false;
        }
        CommDetector detector = (CommDetector) slave.rfdev.dev_priv_data;
        extra.putInt("devType", slave.rfdev.dev_type);
        extra.putBoolean("isShowTitle", false);
        HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle,
                new HistoryRecordAgent.OnDefaultSupportV1Listener(detector.stat != null
                        && detector.stat.is_support_new_history));
        return true;
    }

    @Override
    protected Class[] getChildPages() {
        return new Class[] {SensorControlActivity.class, SensorHistoryActivity.class};
    }

    @Override
    protected void onPause() {
        super.onPause();
        HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, true);
        HistoryRecordAgent.getInstance().saveAllHistories(handle);
    }
}
