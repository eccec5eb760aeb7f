/*
 * A section heading for the period, if or then part of a rule.
 */
package com.galmevo.linkagecustom.uis.uiDatas;

public class CuslnkEditItemTitle {
    /**
     * Period is 0, so a new title's default type is the period.
     */
    public static final byte ITEMTYPE_PERIOD = 0; //时期
    public static final byte ITEMTYPE_IF     = 1; //如果
    public static final byte ITEMTYPE_THEN   = 2; //那么

    public byte   type;         //标题的类型,上面三种
    public String title;        //标题
    public String relation;     //条件间的关系
}
