package com.galmevo.airplug;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the device library and receives its events. The library calls
 * {@link #onClibEvent(int, int, int)} from its own thread; each event is handed on the main thread
 * to the pages in front, through their CallbackHandler.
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
                service.dispatch(event, handle, err);
            }
        });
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
