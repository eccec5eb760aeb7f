package com.ixnezo.clib;

/** One disk: serial, capacity in MB, model and temperature in degrees Celsius. */
public class DiskItemInfo {
    public String serial;
    public int capacity;
    public String model;
    public int temp;

    public DiskItemInfo() {}
}
