package com.ixnezo.clib;

/** A member of a shared linkage home: the user's id, its description and its level. */
public class ClibLnkgShareDesc {
    public int user_id;
    public byte level;
    public String desc;

    public ClibLnkgShareDesc() {}
}
