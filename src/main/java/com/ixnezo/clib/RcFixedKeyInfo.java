package com.ixnezo.clib;

/** A fixed key of a remote control. */
public class RcFixedKeyInfo {
    public boolean has_code;

    public RcFixedKeyInfo() {}
}
