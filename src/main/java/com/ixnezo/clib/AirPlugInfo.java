package com.ixnezo.clib;

/** The state of an air-conditioner plug: its learned keys and remote-control codes. */
public class AirPlugInfo {
    public AirPlugNoScreenKeyInfo[] keys;
    public PrivRcInfo priv_rc;

    public AirPlugInfo() {}
}
