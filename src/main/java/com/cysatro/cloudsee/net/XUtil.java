/*
 * Sends a JSON POST to the cloud on a new thread per call and reports the outcome on the main
 * thread through an xUtils CommonCallback. The worker runs post, which returns the reply body only
 * for HTTP 200 and throws otherwise. The outcome is then posted to the main looper, where exactly
 * one of onSuccess or onError is called, followed by onFinished.
 */
package com.cysatro.cloudsee.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs a JSON body with the user's token to the cloud API on a worker thread; the reply body (or
 * the error) is given to the callback on the main thread, then onFinished.
 */
class XUtil {

    /**
     * Main-looper handler, so the callbacks can touch views.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * callback and body must not be null; body is turned into text on the worker thread.
     */
    static void postJson(final String url, final String token, final JSONObject body, final Callback.CommonCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Throwable error = null;
                try {
                    result = post(url, token, body.toString());
                } catch (Throwable e) {
                    error = e;
                }
                final String reply = result;
                final Throwable ex = error;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            callback.onSuccess(reply);
                        } else {
                            callback.onError(ex, false);
                        }
                        callback.onFinished();
                    }
                });
            }
        }, "XUtil").start();
    }

    private static String post(String url, String token, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Timeouts in milliseconds: 10 s to connect and 15 s for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // The user's token goes in a request header named token.
            conn.setRequestProperty("token", token);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            // Any status but 200, including other 2xx codes, becomes an IOException such as "HTTP
            // 500", so the callback gets onError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads the whole body in 4 KB chunks, then decodes it as UTF-8.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after success or failure, so the connection is released either way.
            conn.disconnect();
        }
    }
}
