/*
 * Shows one network port row. The nested data class carries the interface name, address, speed and
 * row height, and onBindView writes these into the row's views after the base binding.
 */
package com.galmevo.homeserver;

import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.common.recycler.BaseHolderData;

/** One Ethernet port of the home server: its name, address and send speed. */
public class NetPortItemHolder extends BaseHolder<NetPortItemHolder.NetPortItemHolderData> {

    public static class NetPortItemHolderData extends BaseHolderData {
        public String mInterfaceName;
        public String mIpAddr;
        public String mSpeed;
        /**
         * Row height in pixels, applied to the item's layout params on each bind.
         */
        public int mLayoutItemHeight;

        @Override
        public int getLayoutId() {
            return R.layout.item_home_server_port;
        }
    }

    public NetPortItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindView(NetPortItemHolderData data, int bindPosition) {
        super.onBindView(data, bindPosition);
        // Written straight into the existing layout params, so it takes effect at the next layout
        // pass.
        itemView.getLayoutParams().height = data.mLayoutItemHeight;
        ((TextView) findViewById(R.id.txt_port_name)).setText(data.mInterfaceName);
        ((TextView) findViewById(R.id.txt_port_ip)).setText(data.mIpAddr);
        ((TextView) findViewById(R.id.txt_port_speed)).setText(data.mSpeed);
    }
}
