/*
 * One row of the rule-editing list, holding its display text, icon path, the export behind a
 * condition or action, and its set value. The itemType field picks among the five row kinds below.
 */
package com.galmevo.linkagecustom.uis.uiDatas;

import com.galmevo.linkagecustom.datas.LnkgCustomMutexItem;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;

public class CuslnkEditItem {
    public String           name;           //标题(大标题、If条件名称、Then动作名称)
    public String           desc;           //辅助值(大标题、If条件名称、Then动作名称)
    public LnkgCustomRuleDeviceItemExport rule_item; //条件/动作的export
    public String           icon_path;      //图标路径(If、Then的条件、动作的图标)
    public LnkgCustomMutexItem mutex_set_value;//设置的互斥项
    public String           set_value;      //额外显示的值(Then时的值)
    public String           relation;       //关系
    public String           config_name;    //配置名称
    public int              itemType;       //项目的类型

    /**
     * Row kinds are numbered 1 to 5, so a new object's default itemType of 0 matches none of them.
     */
    public static final int ITEMTYPE_CONTENT_PERIOD = 1;
    public static final int ITEMTYPE_CONTENT_IF_NOMARL = 2;
    public static final int ITEMTYPE_CONTENT_THEN_NOMARL = 3;
    public static final int ITEMTYPE_CONTENT_IF_ADD = 4;
    public static final int ITEMTYPE_CONTENT_THEN_ADD = 5;
}
