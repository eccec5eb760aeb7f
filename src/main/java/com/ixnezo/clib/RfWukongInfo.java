package com.ixnezo.clib;

/** State of an IR remote. */
public class RfWukongInfo {
    public RFIrtState irt_state;

    public RfWukongInfo() {}
}
