package com.galmevo.rf.irt;

import com.galmevo.airplug.R;
import com.galmevo.rf.RFDevTabActivity;

/** The IR remote's page: its custom keys, titled with the remote's name. */
public class RFIrtTabActivity extends RFDevTabActivity {

    @Override
    protected Class[] getChildPages() {
        return new Class[] {RFIrtCustomKeyActivity.class};
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[] {R.drawable.tab_irt_keys};
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[] {R.string.rf_irt_tab_keys};
    }
}
