package com.galmevo.linkage.muduleslist;

import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The home's devices as the linkage lists judge rules and templates by them. */
public class LnkModuleUtils {

    /** Each device followed by its RF sub-devices, each as a device of its own. */
    public static ArrayList<DevInfo> getAllDevInfoVirtual() {
        return LnkgCustomUtils.getAllDevInfoVirtual();
    }

    /**
     * Whether the list has a device of the manifest's types (sub type to its ext types, none
     * given: any). A trigger needs one that can report: with linkage support, online (a
     * sub-device in its normal state); any device of the type can act.
     */
    public static boolean isHasDevByTypes(List<DevInfo> devs, Map<Integer, ? extends List<Integer>> types,
            boolean isTrigger) {
        for (DevInfo dev : devs) {
            List<Integer> exts = types.get(dev.sub_type);
            if (!types.containsKey(dev.sub_type) || exts != null && !exts.isEmpty() && !exts.contains(dev.ext_type)) {
                continue;
            }
            if (!isTrigger || dev.isSupportLa()
                    && (dev.is_slave ? dev.obj_status == Slave.STATUS_NORMAL : dev.isDevOnline())) {
                return true;
            }
        }
        return false;
    }
}
