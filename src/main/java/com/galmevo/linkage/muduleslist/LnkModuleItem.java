package com.galmevo.linkage.muduleslist;

/** A row of the linkage lists: a rule (id = rule id) or a template (id = module id). */
public class LnkModuleItem {
    public int id;
    public String name;
    /** The image file of the row, else iconId. */
    public String iconPath;
    public int iconId;
    /** The kind of the prime trigger device (templates). */
    public String device;
    /** Whether the home has the devices the rule or template needs. */
    public boolean editAble = true;
    public boolean enable;
    /** When the rule last ran, as shown. */
    public String lastTime;
}
