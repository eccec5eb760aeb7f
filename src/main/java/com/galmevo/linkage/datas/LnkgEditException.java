package com.galmevo.linkage.datas;

/** A rule or module that the app can show but not edit: it may only be deleted. */
public class LnkgEditException extends Exception {
    public LnkgEditException(String msg) {
        super(msg);
    }
}
