package com.ixnezo.clib;

/** Build information of the device library. */
public class CLibInfo {
    public int svn;

    public CLibInfo() {}
}
