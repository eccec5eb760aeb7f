package com.ixnezo.clib;

/** A record of the detector's history. */
public class CommDetectorHistory {
    public boolean is_valid;

    public CommDetectorHistory() {}
}
