/*
 * Runs each GET on a worker thread and returns its outcome to the main thread, so callbacks can
 * touch views. get builds the full URL, posts onStart, and queues the request. Every HttpUtil
 * outcome goes through answer, which posts onSuccess or onError followed by onFinish.
 */
package com.galmevo.common.https;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galmevo.linkage.data.http.HttpUtil;
import com.ixnezo.utils.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP(S) GET requests with query parameters, made by HttpUtil on a worker thread. All the
 * callback's steps run on the main thread: onStart, then onSuccess with the body of a 200 answer
 * or onError, then onFinish.
 */
public class CommHttpHelper {
    /**
     * A single shared instance, created lazily under the class lock.
     */
    private static CommHttpHelper instance;

    /**
     * A cached pool starts a new thread when all existing ones are busy, so concurrent requests do
     * not queue behind each other.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized CommHttpHelper getInstance() {
        if (instance == null) {
            instance = new CommHttpHelper();
        }
        return instance;
    }

    public void get(String url, Map<String, String> params, final ICallBack<String> cb) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // With null params the URL is used unchanged; appendQueryParameter encodes each key and
        // value.
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                builder.appendQueryParameter(p.getKey(), p.getValue());
            }
        }
        final String full = builder.build().toString();
        // onStart is posted before the worker starts, and the main handler runs posts in order, so
        // onStart always runs before the outcome that answer posts.
        main.post(new Runnable() {
            @Override
            public void run() {
                cb.onStart();
            }
        });
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Log.Http.d("GET " + full);
                new HttpUtil(full) {
                    @Override
                    public void doResult() {
                        answer(cb, getResult(), null);
                    }

                    @Override
                    public void doConnFail(HttpURLConnection conn) {
                        // A failed connection reaches the callback as an IOException through
                        // onError.
                        answer(cb, null, new IOException("HTTP status other than 200"));
                    }

                    @Override
                    public void doException(Exception e) {
                        answer(cb, null, e);
                    }
                }.downloadFile();
            }
        });
    }

    /** On the main thread: onSuccess with the body, or onError; then onFinish. */
    private void answer(final ICallBack<String> cb, final String body, final Throwable ex) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ex == null) {
                    cb.onSuccess(body);
                } else {
                    cb.onError(ex);
                }
                cb.onFinish();
            }
        });
    }
}
