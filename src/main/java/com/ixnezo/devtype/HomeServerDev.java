/*
 * Registers the home server as a device type: its group name and FAQ text, HomeServerActivity as
 * its control page, and its info page content. The info page takes the base groups first, then two
 * array groups read from the device's stat info (SRC_STAT): one row per disk item and one row per
 * Ethernet item, each child built from its index and element path.
 */
package com.ixnezo.devtype;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoArrayGroupItem;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;
import com.galmevo.homeserver.HomeServerActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DiskItemInfo;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/** The home server (NAS): its disks and Ethernet ports, shown on its panel (HomeServerActivity). */
public class HomeServerDev extends WuDev {

    public HomeServerDev(int[] subTypes, ArrayList<String> propertyAry) {
        super(subTypes, propertyAry);
    }

    @Override
    public int getGroupNameRid() {
        return R.string.home_server_name;
    }

    @Override
    public String getWudevFaqUrl(DevInfo dev) {
        return getString(R.string.faq_home_server);
    }

    @Override
    public void gotoControlPage(BaseActivity as, Bundle bd) {
        gotoSpecificPage(as, bd, HomeServerActivity.class);
    }

    /** Also a row per disk (model and size) and per Ethernet port (its address). */
    @Override
    public void setShowInfoContent(List<InfoGroupItem> list) {
        // The base groups go first, so the disk and port groups end the list.
        super.setShowInfoContent(list);
        list.add(new InfoArrayGroupItem(getString(R.string.home_server_disks), InfoItem.SRC_STAT, "disk_info.disk_item") {
            @Override
            protected InfoItem buildChild(int index, String elementPath) {
                // Disks are lettered from 0: index 0 gives the disk name plus "A", index 1 plus
                // "B".
                return new InfoItem(getString(R.string.home_server_disk_name) + (char) ('A' + index), InfoItem.SRC_STAT,
                        elementPath) {
                    @Override
                    protected String format(Object value) {
                        DiskItemInfo disk = (DiskItemInfo) value;
                        // The row shows the model, two spaces, then the capacity divided by 1024
                        // with a "G" appended.
                        return disk.model + "  " + disk.capacity / 1024 + "G";
                    }
                };
            }
        });
        list.add(new InfoArrayGroupItem(getString(R.string.home_server_ports), InfoItem.SRC_STAT, "eth_info.eth_item") {
            @Override
            protected InfoItem buildChild(int index, String elementPath) {
                // Ports are numbered from 1 (index 0 shows the port label plus "1"). The path
                // appends ".ip", so format gets only the element's ip field, not the whole item.
                return new InfoItem(getString(R.string.home_server_eth) + (index + 1), InfoItem.SRC_STAT,
                        elementPath + ".ip") {
                    @Override
                    protected String format(Object value) {
                        // The ip value must arrive as an Integer for this cast;
                        // MyUtils.getIpString turns it into address text.
                        return MyUtils.getIpString((Integer) value);
                    }
                };
            }
        });
    }
}
