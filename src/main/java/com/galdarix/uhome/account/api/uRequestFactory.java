/*
 * Runs each account request over HttpURLConnection on a shared cached pool, so requests overlap
 * and their answers come back in no fixed order. The public send methods set the method and pass
 * the request on. send performs the request, turns failures into onHttpError, and hands the answer
 * text to deliver. deliver parses the JSON head, picks the payload by the end of the URL, and
 * calls at most one listener method. The Context arguments are not read here.
 */
package com.galdarix.uhome.account.api;

import android.content.Context;

import com.galdarix.library.common.log.LogUtil;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.UacDevice;
import com.galdarix.uhome.account.service.AccountClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends account requests on a worker thread and hands the answer to the listener there.
 * An answer with retCode "00000" is a success; its payload depends on the call: the access
 * token for a login (also kept in AccountClient), the device ids for a bind, the devices for a
 * device list, the answer's head for the others. Any other retCode is a failure; no answer, or
 * an HTTP status other than 200, an HTTP error (retCode = the status, or "-1").
 */
public class uRequestFactory {

    /**
     * Compared as a string, so an answer whose numeric retCode 0 reads as "0" counts as a failure.
     */
    public static final String RET_OK = "00000";

    private static final uRequestFactory INSTANCE = new uRequestFactory();

    /**
     * Each request gets an idle or new thread, and listeners are called on these threads, not on
     * the main thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static uRequestFactory getSingleInstance() {
        return INSTANCE;
    }

    /**
     * Leaves requestType as the caller set it; null means POST.
     */
    public void sendRequest(Context context, ReqModel reqModel, IAccountListener listener) {
        send(reqModel, listener, false);
    }

    public void sendRequestDelete(Context context, ReqModel reqModel, IAccountListener listener) {
        // Overwrites any type set earlier, and the model keeps "DELETE" afterwards, so reusing it
        // for another call sends DELETE again.
        reqModel.setRequestType("DELETE");
        send(reqModel, listener, false);
    }

    public void sendRequestGet(Context context, ReqModel reqModel, IAccountListener listener) {
        // A GET never sends a body, even when bodys is set.
        reqModel.setRequestType("GET");
        send(reqModel, listener, false);
    }

    /** The payload of a custom request is the whole answer text. */
    public void sendCustomRequest(Context context, ReqModel reqModel, IAccountListener<String> listener) {
        // Success still needs retCode "00000"; a failing answer goes to onResponseFailed with its
        // head, not with the text.
        send(reqModel, listener, true);
    }

    private void send(final ReqModel reqModel, final IAccountListener listener, final boolean raw) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    text = execute(reqModel);
                } catch (HttpStatusException e) {
                    LogUtil.error("request %s failed: HTTP %d", reqModel.getUrl(), e.status);
                    notifyHttpError(listener, String.valueOf(e.status), e.getMessage());
                    return;
                } catch (IOException e) {
                    LogUtil.error("request %s failed: %s", reqModel.getUrl(), e.toString());
                    notifyHttpError(listener, "-1", e.toString());
                    return;
                }
                deliver(reqModel.getUrl(), text, listener, raw);
            }
        });
    }

    private String execute(ReqModel reqModel) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(reqModel.getUrl()).openConnection();
        try {
            // Allows 10 s to connect and 15 s between reads. Passing either limit throws
            // SocketTimeoutException, which becomes an HTTP error "-1".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            String method = reqModel.getRequestType() == null ? "POST" : reqModel.getRequestType();
            connection.setRequestMethod(method);
            if (reqModel.getHeaders() != null) {
                for (Map.Entry<String, String> header : reqModel.getHeaders().entrySet()) {
                    // Headers with a null value are not sent.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            String body = reqModel.getBodys();
            // Every method but GET sends the body, DELETE included; a null body sends nothing.
            if (!"GET".equals(method) && body != null) {
                byte[] data = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                // Content-Length is the UTF-8 byte count, so "é" counts as 2 bytes, not 1
                // character.
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = connection.getResponseCode();
            // Only 200 counts; 201 or 204 are reported as HTTP errors.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status, connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // The answer is decoded as UTF-8 whatever charset the server declares.
            return buffer.toString("UTF-8");
        } finally {
            // Runs even when the status check throws, so the connection is released on every path.
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(String url, String text, IAccountListener listener, boolean raw) {
        JsonObject answer;
        try {
            // Empty text parses to JSON null. That, a non-object such as "[]", or malformed text
            // all end in the catch as an HTTP error "-1" with "bad answer: " plus the text.
            answer = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            notifyHttpError(listener, "-1", "bad answer: " + text);
            return;
        }
        RespCommonModel head = new RespCommonModel();
        head.setRetCode(string(answer, "retCode"));
        head.setRetInfo(string(answer, "retInfo"));
        // Checked only after parsing; a null listener gets no call on either path, since
        // notifyHttpError also returns on null.
        if (listener == null) {
            LogUtil.warn("callback is null,so give up callback");
            return;
        }
        // The failure check comes before the payload choice, so raw requests also need "00000" to
        // succeed.
        if (!RET_OK.equals(head.getRetCode())) {
            listener.onResponseFailed(head);
            return;
        }
        if (raw) {
            listener.onResponseSuccess(text);
        } else if (url.endsWith("/user/login") || url.endsWith("/user/registerAndlogin")) {
            String token = string(answer, "accessToken");
            // The token is null when the answer has no accessToken; it is stored and passed on as
            // is.
            new AccountClient().setAccessToken(token);
            listener.onResponseSuccess(token);
        } else if (url.endsWith("/device/queryList")) {
            JsonElement devices = answer.get("devices");
            // Gson maps each entry onto UacDevice by field name; a missing "devices" key gives an
            // empty array.
            UacDevice[] list = devices == null ? new UacDevice[0] : new Gson().fromJson(devices, UacDevice[].class);
            listener.onResponseSuccess(list);
        } else if (url.endsWith("/device/bind") || url.endsWith("/device/bindSafe")) {
            // A missing deviceIds gives an empty array: {"retCode":"00000"} yields String[0].
            JsonArray ids = answer.has("deviceIds") ? answer.getAsJsonArray("deviceIds") : new JsonArray();
            String[] list = new String[ids.size()];
            for (int i = 0; i < list.length; i++) {
                // Numeric ids come back as their text, so 12 becomes "12".
                list[i] = ids.get(i).getAsString();
            }
            listener.onResponseSuccess(list);
        } else {
            listener.onResponseSuccess(head);
        }
    }

    /**
     * A missing key or a JSON null gives null; numbers and booleans come back as their text.
     */
    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * code is "-1" or the HTTP status as text.
     */
    private void notifyHttpError(IAccountListener listener, String code, String message) {
        if (listener == null) {
            return;
        }
        RespCommonModel error = new RespCommonModel();
        error.setRetCode(code);
        error.setRetInfo(message);
        listener.onHttpError(error);
    }

    /**
     * Carries the HTTP status so send can report it; as an IOException it fits execute's throws
     * clause.
     */
    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
