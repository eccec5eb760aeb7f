package com.galmevo.linkagecustom.uis.uiDatas;

/** A config group of a rule item in the action editor: its name and whether it is the one in use. */
public class CuslnkConditionGroupData {
    public boolean is_select_group;
    public String group_name;
}
