package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgDict;

/** One dictionary entry of a home. */
public class LnkgDict {
    byte[] key;
    byte[] value;

    public LnkgDict(ClibLnkgDict clib) {
        key = clib.key;
        value = clib.value;
    }
}
