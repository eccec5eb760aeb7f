package com.galmevo.linkage.datas;

/** A home by name, id and handle, for home lists. */
public class LnkgCommunityDigestExport {
    public String name;
    public int id;
    public int handle;

    public LnkgCommunityDigestExport() {}
}
