package com.galmevo.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The histories of one device (or home) as CommLocHisHelper saves them, with their indexes. */
public class HistoryItem<T> {
    public long sn;
    public int lastIndex;
    public int lastReadIndex;
    public int version;
    /** Saved under "historys", the key CommLocHisHelper reads. */
    @JSONField(name = "historys")
    public List<T> histories;

    public HistoryItem() {}

    public int sizeOfHis() {
        return histories == null ? 0 : histories.size();
    }
}
