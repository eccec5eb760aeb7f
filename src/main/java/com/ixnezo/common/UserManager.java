package com.ixnezo.common;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.UserInfo;

import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The users the device library keeps and their devices. Every lookup reads the library afresh, so
 * that what it returns is the state after the latest event.
 */
public class UserManager {
    private static UserManager instance;

    /** Sns of the devices in the active linkage home; null when no home is active. */
    private HashSet<Long> linkageDevSns;

    public static synchronized UserManager sharedUserManager() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserInfo[] getUsers() {
        UserInfo[] users = CLib.ClUserList();
        return users == null ? new UserInfo[0] : users;
    }

    public UserInfo findUserByHandle(int handle) {
        for (UserInfo user : getUsers()) {
            if (user.handle == handle) {
                return user;
            }
        }
        return null;
    }

    /** The master device of each user; with a linkage home active, of those in the home. */
    public DevInfo[] getAllMasterDevInfo() {
        ArrayList<DevInfo> devs = new ArrayList<>();
        for (UserInfo user : getUsers()) {
            DevInfo dev = user.getMasterDeviceInfo();
            if (dev != null && (linkageDevSns == null || linkageDevSns.contains(dev.sn))) {
                devs.add(dev);
            }
        }
        return devs.toArray(new DevInfo[0]);
    }

    /** Every device of the current user kind. */
    public static ArrayList<DevInfo> getAllDevInfo(boolean isPhoneUser) {
        return new ArrayList<>(Arrays.asList(sharedUserManager().getAllMasterDevInfo()));
    }

    /** Logs in a device by its sn and password. */
    public void addUser(String sn, String password) {
        CLib.ClUserLogin(new UserInfo(), sn, password, 0);
    }

    /** Takes the devices of the active linkage home as the devices the app shows. */
    public void updateLinkageDev() {
        DevInfo[] devs = LinkageManager.getInstance().getCurInnerCommunityDevs();
        if (devs == null) {
            linkageDevSns = null;
            return;
        }
        linkageDevSns = new HashSet<>();
        for (DevInfo dev : devs) {
            linkageDevSns.add(dev.sn);
        }
    }

    public DevInfo findDevBySn(long sn) {
        for (DevInfo dev : getAllMasterDevInfo()) {
            if (dev.sn == sn) {
                return dev;
            }
        }
        return null;
    }

    public DevInfo findDevByHandle(int handle) {
        for (DevInfo dev : getAllMasterDevInfo()) {
            if (dev.handle == handle) {
                return dev;
            }
        }
        return null;
    }

    /** An object (a device's own or an RF sub-device) of any device, by its sn. */
    public Obj findObjBySn(long sn) {
        for (DevInfo dev : getAllMasterDevInfo()) {
            Obj obj = dev.findObjBySn(sn);
            if (obj != null) {
                return obj;
            }
        }
        return null;
    }

    /** An object of any device of the current user kind, by its sn. */
    public static Obj getObjBySn(long sn, boolean isPhoneUser) {
        return sharedUserManager().findObjBySn(sn);
    }

    /** An object of any device of the current user kind, by its handle. */
    public static Obj getObjByHandle(int handle, boolean isPhoneUser) {
        for (DevInfo dev : sharedUserManager().getAllMasterDevInfo()) {
            Obj obj = dev.findObjByHandle(handle);
            if (obj != null) {
                return obj;
            }
        }
        return null;
    }

    /** The RF gateways among the master devices. */
    public ArrayList<DevInfo> getAllRFDevInfo() {
        ArrayList<DevInfo> gateways = new ArrayList<>();
        for (DevInfo dev : getAllMasterDevInfo()) {
            if (RFDevGwInfo.getGwInfoFromDev(dev) != null) {
                gateways.add(dev);
            }
        }
        return gateways;
    }
}
