package com.galmevo.common.https;

import com.ixnezo.utils.Log;

/** A callback that needs only the steps it overrides; an error is logged. */
public class CallBack<T> implements ICallBack<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex) {
        Log.Http.e("request failed: " + ex);
    }

    @Override
    public void onFinish() {
    }
}
