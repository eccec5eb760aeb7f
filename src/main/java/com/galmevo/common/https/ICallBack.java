package com.galmevo.common.https;

/** The steps of a request: onStart, then onSuccess or onError, then onFinish. */
public interface ICallBack<T> {
    void onStart();

    void onSuccess(T result);

    void onError(Throwable ex);

    void onFinish();
}
