package com.ixnezo.clib;

/** A notice of the linkage cloud; the app only passes it on. */
public class LinkageNotify {
    public LinkageNotify() {}
}
