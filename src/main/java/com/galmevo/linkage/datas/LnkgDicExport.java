package com.galmevo.linkage.datas;

/** One dictionary entry of a home, for the app's name dictionary. */
public class LnkgDicExport {
    public byte[] key;
    public byte[] value;

    public LnkgDicExport(LnkgDict dict) {
        key = dict.key;
        value = dict.value;
    }
}
