/*
 * Holds constants shared by the custom linkage screens: Activity request and result codes, keys
 * for values passed between screens, codes for if or then, add or modify, and AND or OR between
 * conditions, and limits on rule count and name length. It also has a lookup that checks a config
 * name against a string array resource.
 */
package com.galmevo.linkagecustom.uis.uiDatas;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class CommonData {
    /**
     * Request and result codes are distinct values, so a screen receiving both can tell them
     * apart.
     */
    public static final int REQUEST_CODE = 10001;
    public static final int RESULT_CODE = 10002;

    public static final String CUSTOM_LINK_RULE_ID = "rule_id"; //新建/编辑时的ruleId

    public static final String ACTIVITY_TITLE = "title";//界面标题

    public static final String CUSTOM_LINK_CONFIG_NAME = "config_name";
    public static final String CUSTOM_LINK_CONFIG_RULE_ID = "config_rule_id";// 编辑时候的ruleID
    public static final String CUSTOM_LINK_CONFIG_RULE_ITEM_ID = "config_rule_item_id";

    public static final String CUSTOM_LINK_ADD_TYPE = "type"; //传入的类型
    public static final String CUSTOM_LINK_ACTION_KEY = "action"; //动作
    public static final String CUSTOM_WUKONG_ENH_LEARN_IR = "ir_learned_key"; //悟空学习遥控器
    public static final String CUSTOM_WUKONG_ENH_STB = "stb_keys"; //悟空学习机顶盒
    public static final String CUSTOM_WUKONG_ENH_STB_KEY = "stb_learned_keys"; //悟空学习的机顶盒Key值
    public static final String CUSTOM_WUKONG_ENH_TV = "tv_keys"; //悟空学习电视Key值
    public static final String CUSTOM_LINK_SET_VALUE = "set_value"; //设设置值
    public static final String CUSTOM_LINK_SERIALIZABLE_EXPORT = "serializable_export"; //序列化的export


    public static final String KEY_STYLE = "key.style"; //Activity跳转传参
    public static final String KEY_VALUE = "key.value"; //Activity跳转传参
    public static final String KEY_ARRAY = "key.arr"; //Activity跳转传参

    public static final String KEY_IS_MODULES_PAGE = "is_click_add";//on-点击添加的模块界面,off-有条件界面

    /**
     * The if/then codes and the add/modify codes reuse the values 1 and 2, so a byte read back
     * means one or the other only through the key it was stored under.
     */
    public static final byte CUSTOM_LINK_TYPE_IF = 1; //按钮代表"如果"
    public static final byte CUSTOM_LINK_TYPE_THEN = 2; //按钮代表"那么"
    public static final byte CUSTOM_LINK_ACTION_ADD = 1; //动作是添加
    public static final byte CUSTOM_LINK_ACTION_MOD = 2; //动作是修改


    public static final int CUSTOM_LINK_WUKONG_IR_DELAY_TIME = 2;



    /**
     * The AND and OR codes start at 1, so a zero byte matches neither relation.
     */
    public static final byte CUSTOM_LINK_IF_AND    = 0x01; //条件间的关系 - 和
    public static final byte CUSTOM_LINK_IF_OR     = 0x02; //条件间的关系 - 或

    /**
     * Rule count, rule name length and condition or action length all share the same limit of 128.
     */
    public static final int CUSTOM_LINK_RULES_MAX = 128;//联动规则最大数量


    public static final int CUSTOM_LINK_LEN_RULENAME_MAX = 128;//联动规则名称的最大长度
    public static final int CUSTOM_LINK_LEN_RULEITEM_MAX = 128;//联动规则中条件/动作的最大长度

    /**
     * Scans the array in order and returns true on the first exact, case-sensitive match; a null
     * or unknown name gives false. The array is read from the application context's resources on
     * every call.
     */
    public static boolean isWukongIR(String configName) {
        boolean isWukongIR = false;
        String []wukongIrArray = CLibApplication.getAppContext().getResources().getStringArray(R.array.cuslink_group_wukong_ir_name);
        for (String wukongIR : wukongIrArray) {
            if (wukongIR.equals(configName)) {
                isWukongIR = true;
                break;
            }
        }
        return isWukongIR;
    }

}
