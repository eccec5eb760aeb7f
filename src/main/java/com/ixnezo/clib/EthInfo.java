package com.ixnezo.clib;

/** A home server's Ethernet ports. */
public class EthInfo {
    public EthItemInfo[] eth_item;

    public EthInfo() {}

    /** The port at index exists and has an address (its cable is linked). */
    public boolean isValidEthItem(int index) {
        return eth_item != null && index >= 0 && index < eth_item.length && eth_item[index] != null
                && eth_item[index].ip != 0;
    }
}
