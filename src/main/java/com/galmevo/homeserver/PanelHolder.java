/*
 * Binds the home server panel: a usage percentage shown both as text and on a progress bar, a row
 * height set from the data, and two port indicators coloured by link state.
 */
package com.galmevo.homeserver;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.common.recycler.BaseHolderData;

/** The home server's panel: how full its disks are, and which of its two Ethernet ports are linked. */
public class PanelHolder extends BaseHolder<PanelHolder.PanelHolderData> {

    public static class PanelHolderData extends BaseHolderData {
        /** Disk usage in percent. */
        public int mPercentValue;
        public int mLayoutHeight;
        /**
         * One flag for each indicator view in onBindView; setEthLine takes index 0 or 1, and any
         * other index throws ArrayIndexOutOfBoundsException.
         */
        final boolean[] mEthLinked = new boolean[2];

        public void setEthLine(int index, boolean linked) {
            mEthLinked[index] = linked;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_home_server_panel;
        }
    }

    public PanelHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindView(PanelHolderData data, int bindPosition) {
        super.onBindView(data, bindPosition);
        itemView.getLayoutParams().height = data.mLayoutHeight;
        ((TextView) findViewById(R.id.txt_panel_percent)).setText(data.mPercentValue + "%");
        ((ProgressBar) findViewById(R.id.progress_panel_usage)).setProgress(data.mPercentValue);
        // Index i here pairs with mEthLinked[i]; e.g. mEthLinked = {true, false} colours eth1
        // green and eth2 with the offline colour.
        int[] lines = {R.id.view_panel_eth1, R.id.view_panel_eth2};
        for (int i = 0; i < lines.length; i++) {
            findViewById(lines[i]).setBackgroundColor(getColor(data.mEthLinked[i] ? R.color.green : R.color.dev_state_offline));
        }
    }
}
