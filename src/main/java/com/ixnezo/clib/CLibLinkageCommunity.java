package com.ixnezo.clib;

/**
 * One linkage home (community) of the account: its devices, its rules as JSON text, the module
 * templates (url_array), labels, shortcuts, dictionary and the members it is shared with.
 */
public class CLibLinkageCommunity {
    public int handle;
    public int home_id;
    public String home_name;
    public boolean online;
    public boolean is_def_home;
    public DevInfo[] dev;
    /** Share code, set after a share request. */
    public String share;
    public byte[] home_passwd;
    /** Module template files of the home. */
    public String[] url_array;
    public int last_rule_time;
    public int last_template_time;
    public CLibLinkageRule[] rule_array;
    public ClibLnkgLabel[] lables;
    public ClibLnkgShortcut[] la_sc_key;
    public ClibLnkgDict[] dict;
    public ClibLnkgShareDesc[] share_desc_array;

    public CLibLinkageCommunity() {}
}
