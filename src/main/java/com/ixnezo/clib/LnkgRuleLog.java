package com.ixnezo.clib;

/** The rule log items the last log query of a home fetched, and the home's newest log index. */
public class LnkgRuleLog {
    public int latestIndex;
    public LnkgRuleLogItem[] plog;

    public LnkgRuleLog() {}
}
