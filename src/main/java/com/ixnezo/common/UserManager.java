package com.ixnezo.common;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.UserInfo;

import java.util.ArrayList;

/**
 * The users the device library keeps and their devices. Every lookup reads the library afresh, so
 * that what it returns is the state after the latest event.
 */
public class UserManager {
    private static UserManager instance;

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

    /** The master device of each user. */
    public ArrayList<DevInfo> getAllMasterDevInfo() {
        ArrayList<DevInfo> devs = new ArrayList<>();
        for (UserInfo user : getUsers()) {
            DevInfo dev = user.getMasterDeviceInfo();
            if (dev != null) {
                devs.add(dev);
            }
        }
        return devs;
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
}
