package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgLabel;

import java.util.ArrayList;

/** A label of a home with the sns of its devices. */
public class LnkgLabel {
    short id;
    String name;
    ArrayList<Long> members = new ArrayList<Long>();

    public LnkgLabel(ClibLnkgLabel clib) {
        id = clib.id;
        name = clib.name;
        if (clib.members != null) {
            for (long sn : clib.members) {
                members.add(sn);
            }
        }
    }
}
