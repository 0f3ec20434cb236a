// Stand-in for the Baidu Map SDK's asynchronous HTTP client (not served): a GET on its own
// thread; the body of a 200 reply goes to onSuccess, another status to onFailed(SERVER_ERROR),
// a failed connection to onFailed(NETWORK_ERROR).
package com.baidu.mapapi.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpClient {
    private static final int TIMEOUT_MS = 10000;

    public void get(final String url, final HttpClient.ProtoResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                int code;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    code = connection.getResponseCode();
                    try (InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while (in != null && (n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        body = out.toString("UTF-8");
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    callback.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);
                    return;
                }
                if (code == 200) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailed(HttpClient.HttpStateError.SERVER_ERROR);
                }
            }
        }, "baidu-http").start();
    }
}
