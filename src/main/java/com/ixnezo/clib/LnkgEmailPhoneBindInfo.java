package com.ixnezo.clib;

import android.util.Patterns;

/** The e-mail address bound to the linkage account, if any. */
public class LnkgEmailPhoneBindInfo {
    public String bind_email_content;

    public LnkgEmailPhoneBindInfo() {}

    public boolean isEmailValid() {
        return bind_email_content != null && Patterns.EMAIL_ADDRESS.matcher(bind_email_content).matches();
    }
}
