package com.ixnezo.utils.dict;

/** One name of a device in the name dictionary. */
public class NameInfo {
    public int id;
    public String name;

    public NameInfo() {}

    public NameInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
