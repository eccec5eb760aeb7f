package com.ixnezo.clib;

/** One dictionary entry of a linkage home. */
public class ClibLnkgDict {
    public byte[] key;
    public byte[] value;

    public ClibLnkgDict() {}
}
