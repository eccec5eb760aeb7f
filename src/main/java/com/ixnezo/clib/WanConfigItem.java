package com.ixnezo.clib;

/** One WAN connection. */
public class WanConfigItem {
    public int wan_phy_type;

    public WanConfigItem() {}
}
