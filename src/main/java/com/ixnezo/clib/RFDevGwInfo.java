package com.ixnezo.clib;

import java.util.ArrayList;
import java.util.List;

/** State of an RF gateway: its radio channel and mode, light groups, linked alarm and hotspot. */
public class RFDevGwInfo {
    public byte channel;
    public byte commpat;
    public RFDevGroupInfo[] groupInfos;
    public boolean union_alarm_valid;
    public boolean union_alarm_onoff;
    public boolean support_hpinfo;
    public Object hpinfo;

    public RFDevGwInfo() {}

    /** The gateway state of a device, or null when it is no RF gateway. */
    public static RFDevGwInfo getGwInfoFromDev(DevInfo dev) {
        if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof RFDevGwInfo) {
            return (RFDevGwInfo) dev.com_udp_info.device_info;
        }
        return null;
    }

    /** Deletes all the gateway's sub-devices; 0 when the gateway took the command. */
    public static int RFGWDevDelAll(DevInfo dev) {
        return CLib.ClRfGwDevDelAll(dev.handle);
    }

    public static RFDevGwInfo getRFGwInfo(DevInfo dev) {
        return getGwInfoFromDev(dev);
    }

    /**
     * The gateway's light groups of this group type that hold devices, each as a user whose device
     * stands for the group (the gateway with group_id and the group's name).
     */
    public static List<UserInfo> buildGroupUserInfoByType(DevInfo dev, int groupType) {
        List<UserInfo> users = new ArrayList<>();
        RFDevGwInfo info = getGwInfoFromDev(dev);
        if (info == null || info.groupInfos == null) {
            return users;
        }
        for (RFDevGroupInfo group : info.groupInfos) {
            if (group == null || group.group_type != groupType || group.buildDisplayGroupInfo(dev).isEmptyGroup()) {
                continue;
            }
            DevInfo groupDev = dev.copyHead();
            groupDev.name = group.name;
            groupDev.group_id = group.group_id;
            UserInfo user = new UserInfo();
            user.handle = dev.handle;
            user.local_devsn = dev.sn;
            user.dev = new DevInfo[] {groupDev};
            users.add(user);
        }
        return users;
    }
}
