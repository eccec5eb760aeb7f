package com.galmevo.airplug;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the device library and receives its events. The library calls
 * {@link #onClibEvent(int, int, int)} from its own thread; on the main thread each event first goes
 * through the linkage data (LinkageManager.clibEventCallback), which may hold it back until its
 * downloads are done, and then to the pages in front, through their CallbackHandler. Held events
 * come back through {@link #onClibSentEvent(int, int, int)} and go straight to the pages.
 */
public class CLibService {
    private static CLibService instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BaseActivity> receivers = new CopyOnWriteArrayList<>();

    public static synchronized CLibService getInstance() {
        if (instance == null) {
            instance = new CLibService();
        }
        return instance;
    }

    /** Brings up the library for the app that starts. */
    public void start(Context context) {
        receivers.clear();
        int ret = CLib.ClInit(context);
        Log.CLibService.d("ClInit ret = " + ret);
    }

    /** The library's entry for its events: (event, object handle, error or argument). */
    public static void onClibEvent(final int event, final int handle, final int err) {
        final CLibService service = getInstance();
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LinkageManager.getInstance().clibEventCallback(event, handle, err)) {
                    service.dispatch(event, handle, err);
                }
            }
        });
    }

    /** The library's entry for events sent again (CLib.sendEvent): they are not held twice. */
    public static void onClibSentEvent(final int event, final int handle, final int err) {
        final CLibService service = getInstance();
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                service.dispatch(event, handle, err);
            }
        });
    }

    /** The linkage account and its homes as the library has them; null when none is logged in. */
    public CLibLinkageInfo getClibLinkageInfo() {
        return CLib.ClLkGetLinkageInfo();
    }

    /** One linkage home by its handle, read afresh. */
    public CLibLinkageCommunity getClibLinkageCommunity(int handle) {
        return CLib.ClLkGetCommunity(handle);
    }

    /** The RF sub-device with this handle, read afresh. */
    public Slave getSlaveInfo(int handle) {
        return MyUtils.getSlaveBySlaveHandle(handle, false);
    }

    /** The login with this handle, or the login whose device has it. */
    public UserInfo getUserInfo(int handle) {
        for (UserInfo user : UserManager.sharedUserManager().getUsers()) {
            DevInfo dev = user.getMasterDeviceInfo();
            if (user.handle == handle || dev != null && dev.handle == handle) {
                return user;
            }
        }
        return null;
    }

    private void dispatch(int event, int handle, int err) {
        Log.CLibService.d("event = " + event + ", handle = " + handle + ", err = " + err);
        for (BaseActivity activity : receivers) {
            activity.CallbackHandler(event, handle, err);
        }
    }

    void addReceiver(BaseActivity activity) {
        if (!receivers.contains(activity)) {
            receivers.add(activity);
        }
    }

    void removeReceiver(BaseActivity activity) {
        receivers.remove(activity);
    }
}
