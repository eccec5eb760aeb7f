package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * A label for the screens: a home's own label (id above 0), or a default label that gathers the
 * devices of one appliance type (id 0 until it is stored).
 */
public class LnkgLabelExport {
    public short id;
    public String name;
    public ArrayList<Long> devMembers = new ArrayList<Long>();
    /** Appliance type of a default label; 0 for a home's own label. */
    public int appliType;

    public LnkgLabelExport(int appliType, String name) {
        this.appliType = appliType;
        this.name = name;
    }

    public LnkgLabelExport(LnkgLabel label) {
        id = label.id;
        name = label.name;
        devMembers.addAll(label.members);
    }

    public void clearDev() {
        devMembers.clear();
    }

    public void addDev(long sn) {
        if (!devMembers.contains(sn)) {
            devMembers.add(sn);
        }
    }

    public boolean isSameAppliType(int type) {
        return appliType != 0 && appliType == type;
    }
}
