package com.ixnezo.clib;

/** Account details of the linkage cloud: the domain of its web service and the e-mail binding. */
public class LnkgMiscInfo {
    public String doname;
    public LnkgEmailPhoneBindInfo epb_info;

    public LnkgMiscInfo() {}
}
