package com.galmevo.linkage.datas;

import java.util.ArrayList;

/** The range of a config item for the UI: two ends with a step, or a list of labelled values. */
public class LnkgRangeExport {
    public enum RANGE_TYPE {
        TYPE_NONE,
        TYPE_ENDS,
        TYPE_ENUM
    }

    public RANGE_TYPE rangeType = RANGE_TYPE.TYPE_NONE;
    public int start;
    public int end;
    public int step = 1;
    public ArrayList<DescItem> desc;

    public class DescItem {
        public String label;
        public int value;
    }
}
