package com.ixnezo.clib;

/** A key of an IR remote; valid once it learned a code. */
public class RFIrtKey {
    public int id;
    public String key_name;
    public boolean valid;

    public RFIrtKey() {}
}
