package com.ixnezo.clib;

/** A label of a linkage home and the sns of the devices it holds. */
public class ClibLnkgLabel {
    public short id;
    public String name;
    public long[] members;

    public ClibLnkgLabel() {}
}
