/*
 * Pairs one master SN with a list of slave SNs. The no-argument constructor leaves slave_sn null,
 * while the other constructors create the list. The copy constructor builds a new list element by
 * element, so the copy never shares the source's list. equals and hashCode cover the master SN and
 * the list contents together.
 */
package com.galmevo.linkage.datas;

import java.io.Serializable;
import java.util.ArrayList;

public class RfSn implements Serializable{
    public long master_sn;
    public ArrayList<Long> slave_sn;

    public RfSn() {
    }

    public RfSn(long master_sn) {
        this.master_sn = master_sn;
        slave_sn = new ArrayList<Long>();
    }

    public RfSn(long master_sn, long slave_sn) {
        this.master_sn = master_sn;
        this.slave_sn = new ArrayList<Long>();
        this.slave_sn.add(slave_sn);
    }

    public RfSn(RfSn rfSn) {
        this.master_sn = rfSn.master_sn;
        if (rfSn.slave_sn != null) {
            this.slave_sn = new ArrayList<Long>(rfSn.slave_sn.size());
            for (long item : rfSn.slave_sn) {
                this.slave_sn.add(item);
            }
        }
    }

    /**
     * Skips a slave SN that is already present. This needs slave_sn to be non-null: after the
     * no-argument constructor, findRfSn returns false and the add then throws.
     */
    public void addSlave(long slave_sn) {
        if (!findRfSn(master_sn, slave_sn)) {
            this.slave_sn.add(slave_sn);
        }
    }

    public boolean containSlaveSn(long sn) {
        if (slave_sn != null) {
            for (long item_sn : slave_sn) {
                if (item_sn == sn) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RfSn rfSn = (RfSn) o;

        // Equal when the masters match and both lists are null or hold the same SNs in the same
        // order, so [1,2] and [2,1] are not equal.
        return master_sn == rfSn.master_sn && !(slave_sn != null ? !slave_sn.equals(rfSn.slave_sn) : rfSn.slave_sn != null);

    }

    public boolean findRfSn(long master_sn, long slave_sn) {
        if (master_sn == this.master_sn && this.slave_sn != null) {
            for (long sn : this.slave_sn) {
                if (sn == slave_sn) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit master SN into an int by XORing its high and low halves, as
        // Long.hashCode does. Combining that with the list hash keeps hashCode consistent with
        // equals.
        int result = (int) (master_sn ^ (master_sn >>> 32));
        result = 31 * result + (slave_sn != null ? slave_sn.hashCode() : 0);
        return result;
    }
}
