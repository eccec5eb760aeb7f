package com.galmevo.linkagecustom.datas;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders a device item's configs for the mutex check: prime configs first, then the one the user
 * changed last (the smallest order index), so that the latest choice excludes the others.
 */
public class LnkgCustomMutexComparator implements Comparator<LnkgCustomRuleConfigItemExport>, Serializable {
    @Override
    public int compare(LnkgCustomRuleConfigItemExport a, LnkgCustomRuleConfigItemExport b) {
        if (a.isPrimeConfig != b.isPrimeConfig) {
            return a.isPrimeConfig ? -1 : 1;
        }
        return Long.compare(a.currentOrderIndex(), b.currentOrderIndex());
    }
}
