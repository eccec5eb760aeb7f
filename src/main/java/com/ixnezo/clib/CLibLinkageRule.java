package com.ixnezo.clib;

/** A rule of a linkage home: its id, its JSON text and its run state. */
public class CLibLinkageRule {
    public int rule_id;
    public String rule;
    public boolean enable;
    public int state;
    /** Time of the last run, in seconds; 0 if it never ran. */
    public int last_exec_time;

    public CLibLinkageRule() {}
}
