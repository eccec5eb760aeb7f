package com.galmevo.linkage.datas;

import java.util.ArrayList;

/** Light groups of a gateway as a rule stores them: {gwsn, gid[]}. */
public class LnkgGwGroup {
    public long gwsn;
    public ArrayList<Integer> gid;

    public LnkgGwGroup() {}

    public LnkgGwGroup(LnkgGwGroupExport export) {
        gwsn = export.gwsn;
        if (export.gid != null) {
            gid = new ArrayList<Integer>(export.gid);
        }
    }
}
