package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

/** The e-mail address bound to the linkage account, if any. */
public class LnkgEmailPhoneBindInfo {
    public String bind_email_content;

    public LnkgEmailPhoneBindInfo() {}

    public boolean isEmailValid() {
        return MyUtils.isEmailValid(bind_email_content);
    }
}
