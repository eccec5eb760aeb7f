package com.ixnezo.clib;

/** The keys of an IR remote: num of them in key. */
public class RFIrtState {
    public int num;
    public RFIrtKey[] key;

    public RFIrtState() {}

    /** The key at this index, or null past the last one. */
    public RFIrtKey getKey(int index) {
        return key != null && index >= 0 && index < Math.min(num, key.length) ? key[index] : null;
    }

    public RFIrtKey findKeyById(int id) {
        for (int i = 0; i < num; i++) {
            RFIrtKey k = getKey(i);
            if (k != null && k.id == id) {
                return k;
            }
        }
        return null;
    }
}
