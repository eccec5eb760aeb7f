package com.galmevo.linkage.datas;

import com.ixnezo.clib.Slave;

import java.util.ArrayList;
import java.util.List;

/** A light group a shortcut acts on: its lamps. */
public class LnkgShortcutGroup {
    public List<Slave> devs = new ArrayList<Slave>();

    public LnkgShortcutGroup() {}
}
