package com.ixnezo.clib;

/** The remote controls an air-conditioner plug drives: set-top box and TV. */
public class PrivRcInfo {
    public RcInfo stb_info;
    public RcInfo tv_info;

    public PrivRcInfo() {}
}
