package com.ixnezo.clib;

import java.io.Serializable;

/**
 * One run of a rule in a home's log. Items sort by index, newest (highest) first, and an index
 * stands for one item.
 */
public class LnkgRuleLogItem implements Serializable, Comparable<LnkgRuleLogItem> {
    public int index;
    public int time;
    public int rule_id;
    public String rule_name;

    public LnkgRuleLogItem() {}

    @Override
    public int compareTo(LnkgRuleLogItem o) {
        return Integer.compare(o.index, index);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LnkgRuleLogItem && ((LnkgRuleLogItem) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
