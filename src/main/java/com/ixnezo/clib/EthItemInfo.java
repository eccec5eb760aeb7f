package com.ixnezo.clib;

/** One Ethernet port: its name, IPv4 address (first byte in the low bits, as Android keeps it) and send rate in bytes/s. */
public class EthItemInfo {
    public String name;
    public int ip;
    public int tx_rate;

    public EthItemInfo() {}
}
