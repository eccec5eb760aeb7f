package com.galmevo.common.https;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP(S) GET requests with query parameters, made on a worker thread. All the callback's steps
 * run on the main thread: onStart, then onSuccess with the body of a 200 answer or onError, then
 * onFinish.
 */
public class CommHttpHelper {
    private static final int TIMEOUT_MS = 15000;
    private static CommHttpHelper instance;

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
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                builder.appendQueryParameter(p.getKey(), p.getValue());
            }
        }
        final String full = builder.build().toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                cb.onStart();
            }
        });
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Throwable error = null;
                try {
                    body = fetch(full);
                } catch (IOException e) {
                    error = e;
                }
                final String result = body;
                final Throwable ex = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            cb.onSuccess(result);
                        } else {
                            cb.onError(ex);
                        }
                        cb.onFinish();
                    }
                });
            }
        });
    }

    private static String fetch(String url) throws IOException {
        Log.Http.d("GET " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
