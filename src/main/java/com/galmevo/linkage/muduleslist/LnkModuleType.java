package com.galmevo.linkage.muduleslist;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/** A group of the linkage lists: its kind (4: custom linkage), name, icon and colour. */
public class LnkModuleType {
    public static final int TYPE_OTHER = 0, TYPE_SAFE = 1, TYPE_ENV = 2, TYPE_TIMER = 3, TYPE_CUSTOM = 4;

    public int typeId;
    public int nameId;
    public int icon = R.drawable.img_linkage_group;
    /** The colour itself (not a resource) of the group's icon and of its rules' icons. */
    public int iconColor;

    private LnkModuleType(int typeId, int nameId, int colorId) {
        this.typeId = typeId;
        this.nameId = nameId;
        iconColor = CLibApplication.getAppContext().getResources().getColor(colorId);
    }

    public static LnkModuleType CreateCustomType() {
        return new LnkModuleType(TYPE_CUSTOM, R.string.linkage_type_custom, R.color.linkage_type_custom);
    }

    public static LnkModuleType CreateSafeType() {
        return new LnkModuleType(TYPE_SAFE, R.string.linkage_type_safe, R.color.linkage_type_safe);
    }

    public static LnkModuleType CreateEnvType() {
        return new LnkModuleType(TYPE_ENV, R.string.linkage_type_env, R.color.linkage_type_env);
    }

    public static LnkModuleType CreateTimerType() {
        return new LnkModuleType(TYPE_TIMER, R.string.linkage_type_timer, R.color.linkage_type_timer);
    }

    public static LnkModuleType CreateOtherType() {
        return new LnkModuleType(TYPE_OTHER, R.string.linkage_type_other, R.color.linkage_type_other);
    }
}
