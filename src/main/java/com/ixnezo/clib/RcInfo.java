package com.ixnezo.clib;

/** One remote control: its fixed keys and the user's keys. */
public class RcInfo {
    public boolean is_matched;
    public RcFixedKeyInfo[] fk;
    public RcUserKeyInfo[] uk;

    public RcInfo() {}
}
