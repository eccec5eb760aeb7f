package com.ixnezo.clib;

/** A key the air-conditioner plug learned. */
public class AirPlugNoScreenKeyInfo {
    public byte key_id;
    public String name;
    public boolean is_learn_code;

    public AirPlugNoScreenKeyInfo() {}
}
