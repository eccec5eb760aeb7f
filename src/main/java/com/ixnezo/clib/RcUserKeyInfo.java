package com.ixnezo.clib;

/** A key the user added to a remote control. */
public class RcUserKeyInfo {
    public byte key_id;
    public String name;
    public boolean has_code;

    public RcUserKeyInfo() {}
}
