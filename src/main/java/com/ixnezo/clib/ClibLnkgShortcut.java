package com.ixnezo.clib;

/** A shortcut slot of a linkage home; valid when it is bound to the rule rule_id. */
public class ClibLnkgShortcut {
    public boolean valid;
    public String name;
    public int rule_id;

    public ClibLnkgShortcut() {}
}
