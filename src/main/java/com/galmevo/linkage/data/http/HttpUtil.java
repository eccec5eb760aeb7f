/*
 * Fetches a URL with 15-second connect and read timeouts and reports through overridable hooks.
 * downloadFile buffers the whole body and keeps it for getResult, while downloadImg passes the
 * open stream on instead. Subclasses override doResult, doConnFail or doException, and the
 * connection is disconnected after the hook returns.
 */
package com.galmevo.linkage.data.http;

import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HTTP GET, run on the caller's (worker) thread. Each request ends in exactly one of
 * doResult, doConnFail (a status other than 200) or doException.
 */
public class HttpUtil {
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private String result;

    public HttpUtil(String url) {
        this.url = url;
    }

    /** Reads the body as UTF-8 text, then doResult(). */
    public void downloadFile() {
        get(true);
    }

    /** Hands the body stream to doResult(InputStream). */
    public void downloadImg() {
        get(false);
    }

    private void get(boolean asText) {
        HttpURLConnection conn = null;
        // Becomes true once a hook has been called, so an exception thrown later, by the hook or
        // while closing, is only logged and is not reported as a second outcome through
        // doException.
        boolean answered = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                answered = true;
                doConnFail(conn);
                return;
            }
            InputStream in = conn.getInputStream();
            if (asText) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies in 4 KB chunks until read reports the end of the stream.
                for (int len = in.read(buf); len > 0; len = in.read(buf)) {
                    bytes.write(buf, 0, len);
                }
                result = bytes.toString("UTF-8");
                answered = true;
                doResult();
            } else {
                // Set before the call because the stream is handed to the hook to read, so any
                // failure inside it counts as the hook's and is only logged.
                answered = true;
                doResult(in);
            }
            in.close();
        } catch (Exception e) {
            if (answered) {
                Log.Http.e("handling " + url + " failed: " + e);
            } else {
                doException(e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public String getResult() {
        return result;
    }

    public void doResult() {
    }

    public void doResult(InputStream istream) {
    }

    public void doConnFail(HttpURLConnection conn) {
    }

    public void doException(Exception e) {
        Log.Http.e("get " + url + " failed: " + e);
    }
}
