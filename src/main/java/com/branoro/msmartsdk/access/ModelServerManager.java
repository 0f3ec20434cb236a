/*
 * Singleton that sends cloud HTTP requests without a builder. Every postHttpData and getHttpData
 * overload funnels into executeRequest. executeRequest builds the host and path, adds the common
 * src, format, stamp and language parameters, and adds either sessionId or, for the token path,
 * the session ID as "code". It then adds params and files, maps the method string to a transport
 * code and submits through RequestContext, with ModelServerDataCallback wrapping the caller's
 * callback. app2baseTransmit instead hands its work to TransmitDataTask.
 */
package com.branoro.msmartsdk.access;

import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ModelServerDataCallback;
import unnamed.TransmitDataTask;

public class ModelServerManager {
    /**
     * Compared case-insensitively; any method string other than POST is sent as GET.
     */
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String TAG = "ModelServerManager";
    public static final String command_app_to_base = "app2base/data/transmit";
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /**
     * Created eagerly when the class loads; getInstanse returns this single instance.
     */
    private static ModelServerManager instance = new ModelServerManager();

    public static ModelServerManager getInstanse() {
        return instance;
    }

    /**
     * Passes every argument to TransmitDataTask and starts it with no arguments; the task does the
     * work.
     */
    public void app2baseTransmit(String cmd, int cmdType, String applianceId, String devCtrlString, String sessionId, MSmartDataCallback callback) {
        TransmitDataTask task = new TransmitDataTask(this, callback, devCtrlString, cmd, cmdType, applianceId, sessionId);
        task.execute(new Void[0]);
    }

    public void postHttpData(String host, int port, String version, String apiPath, Map<String, String> params, String bodyData, MSmartDataCallback callback) {
        executeRequest(METHOD_POST, host, port, version, apiPath, params, null, bodyData, callback);
    }

    /**
     * The body string is set on the request even for GET.
     */
    public void getHttpData(String host, int port, String version, String apiPath, Map<String, String> params, String bodyData, MSmartDataCallback callback) {
        executeRequest(METHOD_GET, host, port, version, apiPath, params, null, bodyData, callback);
    }

    /**
     * Replaces each listed value in the caller's map with its AES-128 ciphertext under the SDK
     * data key before sending. Version null gives the v1 path.
     */
    public void postHttpData(String host, int port, String apiPath, Map<String, String> params, List<String> encryptKeys, MSmartDataCallback callback) {
        if (params != null && !params.isEmpty() && encryptKeys != null && !encryptKeys.isEmpty()) {
            for (String key : params.keySet()) {
                if (encryptKeys.contains(key)) {
                    params.put(key, SecurityUtils.encodeAES128(params.get(key), SDKContext.getInstance().getDataKey()));
                }
            }
        }
        postHttpData(METHOD_POST, host, port, null, apiPath, params, callback);
    }

    public void postHttpData(String host, int port, String apiPath, Map<String, String> params, MSmartDataCallback callback) {
        postHttpData(METHOD_POST, host, port, null, apiPath, params, callback);
    }

    /**
     * Passes a null version, which parseRequestPath turns into v1.
     */
    public void postHttpData(String method, String host, int port, String apiPath, Map<String, String> params, MSmartDataCallback callback) {
        executeRequest(method, host, port, null, apiPath, params, null, null, callback);
    }

    public void postHttpData(String method, String host, int port, String version, String apiPath, Map<String, String> params, MSmartDataCallback callback) {
        executeRequest(method, host, port, version, apiPath, params, null, null, callback);
    }

    /**
     * Sends the files as file parameters through a POST with no body.
     */
    public void postHttpData(String host, int port, String apiPath, Map<String, String> params, Map<String, File> fileMap, MSmartDataCallback callback) {
        executeRequest(METHOD_POST, host, port, null, apiPath, params, fileMap, null, callback);
    }

    /**
     * Synchronizing on the instance makes building and submitting one request at a time per
     * manager. The port is appended only for plain HTTP with port > 0: host h with port 80 gives
     * "h:80", and otherwise the host is plain "h". The token path must match apiPath exactly. On
     * that path sessionId is not sent, and the session ID goes into params as "code" when params
     * is non-null, or straight onto the request otherwise.
     */
    private void executeRequest(String method, String host, int port, String version, String apiPath, Map<String, String> params, Map<String, File> fileMap, String bodyData, MSmartDataCallback callback) {
        synchronized (this) {
            HttpRequest request = new HttpRequest(new StringBuilder().append(host)
                    .append(!BuildConfig.IS_USE_HTTPS.booleanValue() && port > 0 ? ":" + port : "").toString(),
                    parseRequestPath(version, apiPath));
            request.setBodyData(bodyData);
            request.addRequestParam("src", SDKContext.getInstance().getAppSrc());
            request.addRequestParam("format", "2");
            request.addRequestParam("stamp", getTimestamp());
            request.addRequestParam("language",
                    SDKContext.getInstance().getContext().getResources().getConfiguration().locale.getLanguage()
                    .endsWith("zh") ? "zh_CN" : "en_US");
            if ("intellease/token/get".equals(apiPath)) {
                if (params != null) {
                    params.put("code", SDKContext.getInstance().getSessionID());
                } else {
                    request.addRequestParam("code", SDKContext.getInstance().getSessionID());
                }
            } else {
                request.addRequestParam("sessionId", SDKContext.getInstance().getSessionID());
            }
            if (params != null && !params.isEmpty()) {
                request.addRequestParams(params);
            }
            if (fileMap != null && !fileMap.isEmpty()) {
                for (String key : fileMap.keySet()) {
                    request.addRequestFileParam(key, fileMap.get(key));
                }
            }
            // Uses the same codes as HttpRequestHelper.setMethod: POST gives 1, or 3 with HTTPS,
            // and anything else gives 0, or 2 with HTTPS.
            int requestMethod = BuildConfig.IS_USE_HTTPS.booleanValue() ? METHOD_POST.equalsIgnoreCase(method) ? 3 : 2
                    : METHOD_POST.equalsIgnoreCase(method) ? 1 : 0;
            // Submits with no resolver; the response reaches the caller through
            // ModelServerDataCallback.
            new RequestContext<String>(request, null, (byte) requestMethod).submitRequest(new ModelServerDataCallback(this, callback));
        }
    }

    /**
     * An empty or null version becomes v1; for example, version "" with apiPath a/b gives
     * "/v1/a/b".
     */
    public String parseRequestPath(String version, String apiPath) {
        String format = "/%s/%s";
        Object[] objArr = new Object[2];
        if (TextUtils.isEmpty(version)) {
            version = "v1";
        }
        objArr[0] = version;
        objArr[1] = apiPath;
        return String.format(format, objArr);
    }

    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe.
     */
    public String getTimestamp() {
        synchronized (TIMESTAMP_FORMAT) {
            return TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
        }
    }

    protected static void setKeystoreOfCA(HttpRequest request) {
    }

    /**
     * Decrypts with AES-128 under the current SDK data key; encodeWithDatakey is its counterpart.
     */
    public static String decodeWithDatakey(String data) {
        return SecurityUtils.decodeAES128(data, SDKContext.getInstance().getDataKey());
    }

    public static String encodeWithDatakey(String data) {
        return SecurityUtils.encodeAES128(data, SDKContext.getInstance().getDataKey());
    }
}
