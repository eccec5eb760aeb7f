package com.galmevo.linkage.datas;

/** A rule or module that needs a newer manifest or app to be edited. */
public class LnkgUpdateExcption extends LnkgEditException {
    public LnkgUpdateExcption(String msg) {
        super(msg);
    }
}
