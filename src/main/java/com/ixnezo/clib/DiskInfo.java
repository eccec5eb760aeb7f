package com.ixnezo.clib;

/** A home server's disks: the capacity of all and how much is used (MB), and each disk. */
public class DiskInfo {
    public int total_capacity;
    public int used_capacity;
    public DiskItemInfo[] disk_item;

    public DiskInfo() {}
}
