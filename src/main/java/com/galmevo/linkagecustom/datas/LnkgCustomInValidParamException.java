package com.galmevo.linkagecustom.datas;

import com.galmevo.linkage.datas.LnkgEditException;

/** A custom rule part built from a missing rule or manifest. */
public class LnkgCustomInValidParamException extends LnkgEditException {
    public LnkgCustomInValidParamException(String msg) {
        super(msg);
    }
}
