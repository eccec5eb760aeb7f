package com.galmevo.linkagecustom.datas;

import java.util.ArrayList;

/** A config group of a device: its name, its configs by name and those always set (prime). */
public class LnkgCustomGroupItem {
    public String name;
    public ArrayList<String> configs;
    public ArrayList<String> prime_config;

    public LnkgCustomGroupItem() {}
}
