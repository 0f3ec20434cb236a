/*
 * Builds an HttpURLConnection from an HttpRequest, sends it and turns every outcome into an
 * HttpResponse code, so callers get no exception. The four public methods differ only in scheme
 * and method, and all of them go through submit. submit runs execute inline when there is no
 * callback and on a shared thread pool when there is one. execute places the parameters, writes
 * the body, requires status 200, reads the body and hands it to the resolver.
 */
package com.branoro.msmartsdk.common.network.http;

import android.os.Handler;
import android.os.Looper;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs HttpRequests: parameters go in the query of a GET and as a form in a POST (in the query
 * when a JSON body is set, multipart when files are attached); HTTPS trusts the request's CA
 * certificate. Without a callback the call runs on the calling thread; with one it runs on a
 * worker and the callback is called on the main thread.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    private static final String UTF8 = "UTF-8";
    /**
     * Cached pool: each asynchronous request takes an idle thread or a new one, with no upper
     * bound on the thread count.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Callbacks are posted to the main looper, so HttpCallback methods run on the UI thread even
     * though execute runs on a worker.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public <T> HttpSession<T> doHttpGet(HttpRequest request, HttpResultResolver<T> resolver, HttpCallback<T> callback) {
        return submit("http", false, request, resolver, callback);
    }

    public <T> HttpSession<T> doHttpPost(HttpRequest request, HttpResultResolver<T> resolver, HttpCallback<T> callback) {
        return submit("http", true, request, resolver, callback);
    }

    public <T> HttpSession<T> doHttpsGet(HttpRequest request, HttpResultResolver<T> resolver, HttpCallback<T> callback) {
        return submit("https", false, request, resolver, callback);
    }

    public <T> HttpSession<T> doHttpsPost(HttpRequest request, HttpResultResolver<T> resolver, HttpCallback<T> callback) {
        return submit("https", true, request, resolver, callback);
    }

    private <T> HttpSession<T> submit(final String scheme, final boolean post, final HttpRequest request,
                                      final HttpResultResolver<T> resolver, final HttpCallback<T> callback) {
        final HttpSession<T> session = new HttpSession<>();
        // Synchronous path: the session is already complete when it is returned, so getResponse
        // does not block.
        if (callback == null) {
            session.setResponse(execute(scheme, post, request, resolver));
            return session;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final HttpResponse<T> response = execute(scheme, post, request, resolver);
                // The session is filled before the callback is posted, so a thread waiting in
                // getResponse is released even while the main thread is busy.
                session.setResponse(response);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-zero code, including a server error reported through the
                        // resolver, goes to onResponseFailure.
                        if (response.isSuccess()) {
                            callback.onResponseSuccess(response);
                        } else {
                            callback.onResponseFailure(response);
                        }
                    }
                });
            }
        });
        return session;
    }

    private <T> HttpResponse<T> execute(String scheme, boolean post, HttpRequest request, HttpResultResolver<T> resolver) {
        String body;
        HttpURLConnection connection = null;
        try {
            String path = request.getRequestPath();
            String form = encodeParams(request.getOrderedParams());
            // Files turn a POST into multipart; a GET never sends them.
            boolean multipart = post && !request.getFileParams().isEmpty();
            // Parameters go into the URL for a GET and for a POST whose body is JSON or multipart;
            // only a plain form POST carries them in the body.
            boolean paramsInQuery = !post || request.getBodyData() != null || multipart;
            if (paramsInQuery && form.length() > 0) {
                // Appends to any query the path already has: path /a?x=1 with params k=v gives
                // /a?x=1&k=v, and path /a gives /a?k=v.
                path += (path.contains("?") ? "&" : "?") + form;
            }
            URL url = new URL(scheme + "://" + request.getHost() + path);
            LogUtils.i(TAG, (post ? "POST " : "GET ") + url);
            connection = (HttpURLConnection) url.openConnection();
            // Only an HTTPS connection whose request has a certificate gets the custom socket
            // factory; every other connection keeps the platform's default trust.
            if (connection instanceof HttpsURLConnection && request.getCertificate() != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(trusting(request).getSocketFactory());
            }
            connection.setConnectTimeout(request.getRequestTimeout());
            connection.setReadTimeout(request.getRequestTimeout());
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                connection.setDoOutput(true);
                byte[] data;
                if (multipart) {
                    // nanoTime makes the boundary differ from one request to the next.
                    String boundary = "----msmart" + System.nanoTime();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    data = multipartBody(boundary, request.getFileParams());
                } else if (request.getBodyData() != null) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    data = request.getBodyData().getBytes(UTF8);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    data = form.getBytes(UTF8);
                }
                // The body is written and the stream closed before getResponseCode, which then
                // waits for the server's reply.
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, becomes CODE_HTTP_ERROR with
            // the status as resultCode, and no body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                return new HttpResponse<>(HttpResponse.CODE_HTTP_ERROR, status, "HTTP " + status, null, null);
            }
            body = read(connection.getInputStream());
        } catch (IOException e) {
            LogUtils.e(TAG, "request failed: " + e);
            // Covers timeouts, refused connections, TLS handshake failures and stream errors;
            // String.valueOf turns a null message into the text null.
            return new HttpResponse<>(HttpResponse.CODE_NETWORK_ERROR, 0, String.valueOf(e.getMessage()), null, null);
        } catch (GeneralSecurityException e) {
            return new HttpResponse<>(HttpResponse.CODE_REQUEST_ERROR, 0, String.valueOf(e.getMessage()), null, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        LogUtils.i(TAG, "response: " + body);
        // With no resolver, the raw body is the outcome and the result stays null.
        if (resolver == null) {
            return new HttpResponse<>(HttpResponse.CODE_SUCCESS, 0, null, null, body);
        }
        try {
            T result = resolver.resolverHttpRespData(body);
            // isSuccess is read after resolverHttpRespData on the same resolver. When it is false,
            // the resolver's errorCode and errorMsg become resultCode and message, and the parsed
            // result is kept.
            if (resolver.isSuccess()) {
                return new HttpResponse<>(HttpResponse.CODE_SUCCESS, 0, null, result, body);
            }
            return new HttpResponse<>(HttpResponse.CODE_SERVER_ERROR, resolver.getErrorCode(), resolver.getErrorMsg(), result, body);
        } catch (Exception e) {
            LogUtils.e(TAG, "resolve failed: " + e);
            // Any parse failure becomes CODE_RESOLVE_ERROR, and the raw body is kept for
            // inspection.
            return new HttpResponse<>(HttpResponse.CODE_RESOLVE_ERROR, 0, String.valueOf(e.getMessage()), null, body);
        }
    }

    /**
     * Builds a TLS context whose only trust anchor is the request's certificate, held in an empty
     * in-memory key store. A server whose chain does not lead to it fails the handshake, which
     * surfaces as an IOException.
     */
    private static SSLContext trusting(HttpRequest request) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", request.getCertificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /**
     * URL-encodes keys and values in the map's iteration order. For example, {a: "x y", b: "1"}
     * gives a=x+y&b=1. A null value yields key=, and an empty map yields an empty string.
     */
    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), UTF8)).append('=')
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), UTF8));
        }
        return sb.toString();
    }

    /**
     * Writes one part per file: the boundary line, a Content-Disposition naming the map key and
     * the file's name, an octet-stream type, a blank line, the raw bytes and then CRLF. A closing
     * boundary ending in -- follows the last part.
     */
    private static byte[] multipartBody(String boundary, Map<String, File> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Map.Entry<String, File> entry : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
            InputStream in = new FileInputStream(entry.getValue());
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes(UTF8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        out.flush();
        return bytes.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString(UTF8);
    }
}
