/*
 * Holds one gateway's sn with the light group ids selected for it. It can be built from varargs,
 * from another export, or from a rule's stored group. Each constructor fills the instance's own
 * list, so two instances never share one gid list. Equality and hash cover both the sn and the
 * ordered id list.
 */
package com.galmevo.linkage.datas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/** Light groups of one gateway, selected in a rule. */
public class LnkgGwGroupExport implements Serializable {
    public long gwsn;
    public ArrayList<Integer> gid = new ArrayList<Integer>();

    public LnkgGwGroupExport(long gwsn, Integer... gid) {
        this.gwsn = gwsn;
        // A null varargs array, from an explicit null argument, leaves the list empty.
        if (gid != null) {
            this.gid.addAll(Arrays.asList(gid));
        }
    }

    public LnkgGwGroupExport(LnkgGwGroupExport other) {
        gwsn = other.gwsn;
        gid.addAll(other.gid);
    }

    public LnkgGwGroupExport(LnkgGwGroup inner) {
        gwsn = inner.gwsn;
        if (inner.gid != null) {
            gid.addAll(inner.gid);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LnkgGwGroupExport)) {
            return false;
        }
        LnkgGwGroupExport that = (LnkgGwGroupExport) o;
        // List equality keeps order, so ids [1, 2] and [2, 1] count as different selections.
        return gwsn == that.gwsn && gid.equals(that.gid);
    }

    @Override
    public int hashCode() {
        return 31 * Long.valueOf(gwsn).hashCode() + gid.hashCode();
    }
}
