package com.ixnezo.clib;

/** State of a multi-channel switch: bit i of on_off_stat is channel i. */
public class RFSwitchStat {
    public byte group_num;
    public int on_off_stat;
    public boolean support_name_set;
    public RFSwitchName[] keys;

    public RFSwitchStat() {}

    public boolean getSwitchStat(int channel) {
        return (on_off_stat >> channel & 1) != 0;
    }
}
