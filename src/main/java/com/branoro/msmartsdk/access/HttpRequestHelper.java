/*
 * Builds one HTTP request to the cloud API and runs it, either blocking through executeSync or
 * through HttpRequestTask. The constructor fixes the host, the path and the common query
 * parameters src, format, stamp and language. The fluent setters then record the method, the
 * session and app-id flags, the query and body maps, the files and, for each field name, the key
 * that field is AES-encrypted or decrypted with. build() must run before either execute call: it
 * adds sessionId and appId, serializes and encrypts the body, encrypts and attaches the query
 * parameters and, in HTTPS builds, attaches a bundled certificate. Registered response fields are
 * decrypted wherever they occur in the response JSON, either by executeSync or through the static
 * accessors the task uses.
 */
package com.branoro.msmartsdk.access;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.request.RequestContext;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequestTask;

public class HttpRequestHelper {


    /**
     * Each constant is one shared instance, so setKey replaces the key for everyone holding that
     * constant. The helper does not use it: each registered field keeps its own key beside its type.
     */
    public enum SecurityKeyType {
        APP_KEY,
        DATA_KEY,
        CUSTOMIZE_KEY;

        private String key;

        public final String getKey() {
            return this.key;
        }

        public final void setKey(String key) {
            this.key = key;
        }

        /**
         * For an enum, super.toString() returns the constant's name, so the output reads like
         * SecurityKeyType{ key='abc' |  this=DATA_KEY}.
         */
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("SecurityKeyType");
            sb.append("{");
            sb.append(" key='");
            sb.append(this.key).append("'");
            sb.append(" | ");
            sb.append(" this=");
            sb.append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    private static final String logTag = HttpRequestHelper.class.getSimpleName();

    /**
     * Holds the transport code chosen by setMethod, not the raw METHOD_GET/METHOD_POST value: 0 or
     * 1 over plain HTTP, and 2 or 3 when IS_USE_HTTPS is set. This code is what RequestContext
     * receives.
     */
    private byte method;

    private HttpRequest request;
    /**
     * Caller-facing method values; setMethod treats any value other than 1 as GET.
     */
    public static final byte METHOD_GET = (byte) 0;
    public static final byte METHOD_POST = (byte) 1;
    /**
     * Bundle keys written by executeSync for its result.
     */
    public static final String KEY_IS_SUCCESS = "is_success";
    public static final String KEY_RAW_DATA = "raw_data";
    public static final String KEY_ERROR = "error";

    /**
     * Gives a 14-digit local-time stamp. It is shared and SimpleDateFormat is not thread-safe, so
     * every format call here synchronizes on it.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * False unless setAppIdRequired(true) is called, so by default appId is not sent.
     */
    private boolean appIdRequired;

    /**
     * Holds the data key after setDataKey has decrypted it. The add...WithDataKey methods read it
     * when they are called, so setDataKey must come first for it to apply to them.
     */
    private String dataKey;

    /**
     * Maps a response field name to its (key type, key) pair. It is created lazily, and null means
     * no decryption. Decryption uses only the key value and ignores the type.
     */
    private Map<String, Map.Entry<SecurityKeyType, String>> decryptTypes;
    /**
     * When non-empty, build sends this value as sessionId in place of the SDK session ID.
     */
    private String sessionOverride;

    private boolean sessionRequired;

    /**
     * Filled by executeSync, or through storeSession by the asynchronous task.
     */
    private HttpSession session;

    /**
     * Held by reference; build copies its entries into a fresh JSONObject.
     */
    private Map<String, Object> bodyData;
    private Map<String, Map.Entry<SecurityKeyType, String>> bodyEncryptTypes;
    /**
     * Held by reference. applyParams writes encrypted values and the token "code" back into this
     * map, so the caller's map changes.
     */
    private Map<String, String> params;
    private Map<String, Map.Entry<SecurityKeyType, String>> paramEncryptTypes;

    // Accessors used by the asynchronous request task.
    public static HttpRequest getRequest(HttpRequestHelper helper) {
        return helper.request;
    }

    /**
     * Returns the stored session so the caller can assign and use it in one expression.
     */
    public static HttpSession storeSession(HttpRequestHelper helper, HttpSession session) {
        helper.session = session;
        return session;
    }

    /**
     * Same effect as storeSession.
     */
    public static HttpSession assignSession(HttpRequestHelper helper, HttpSession session) { return storeSession(helper, session); }
    /**
     * Same effect as decryptField.
     */
    public static JSONObject decryptBodyField(HttpRequestHelper helper, JSONObject json, String paramName) throws JSONException { return decryptField(helper, json, paramName); }

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Decrypts the registered field in place at every depth and returns the same object.
     */
    public static JSONObject decryptField(HttpRequestHelper helper, JSONObject json, String paramName) throws JSONException {
        return helper.decryptJsonField(json, paramName);
    }

    public static byte getMethod(HttpRequestHelper helper) {
        return helper.method;
    }

    public static HttpSession getSession(HttpRequestHelper helper) {
        return helper.session;
    }

    public static Map getDecryptTypes(HttpRequestHelper helper) {
        return helper.decryptTypes;
    }

    public HttpRequestHelper(String ip, int port, String version, String apiPath) {
        this.sessionRequired = true;
        setMethod(METHOD_POST);
        this.request = new HttpRequest(String.format("%s:%s", ip,
                !BuildConfig.IS_USE_HTTPS.booleanValue() && port > 0 ? Integer.valueOf(port) : ""),
                String.format("/%s/%s", TextUtils.isEmpty(version) ? "v1" : version, apiPath));
        this.request.addRequestParam("src", SDKContext.getInstance().getAppSrc());
        this.request.addRequestParam("format", "2");
        String stamp;
        synchronized (TIMESTAMP_FORMAT) {
            stamp = TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
        }
        this.request.addRequestParam("stamp", stamp);
        String language;
        // Any device language ending in "zh" sends zh_CN; every other language sends en_US.
        if (SDKContext.getInstance().getContext().getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            language = "zh_CN";
        } else {
            language = "en_US";
        }
        this.request.addRequestParam("language", language);
    }

    /**
     * Maps the caller's value onto a transport code. Over plain HTTP, POST gives 1 and anything
     * else gives 0. With HTTPS, POST gives 3 and anything else gives 2.
     */
    public HttpRequestHelper setMethod(byte method) {
        if (BuildConfig.IS_USE_HTTPS.booleanValue()) {
            switch (method) {
                case (byte) 1:
                    this.method = (byte) 3;
                    break;
                default:
                    this.method = (byte) 2;
                    break;
            }
        } else {
            switch (method) {
                case (byte) 1:
                    this.method = (byte) 1;
                    break;
                default:
                    this.method = (byte) 0;
                    break;
            }
        }
        return this;
    }

    /**
     * Passing false stops build from adding sessionId.
     */
    public HttpRequestHelper setSessionRequired(boolean sessionRequired) {
        this.sessionRequired = sessionRequired;
        return this;
    }

    /**
     * A null or empty value makes build fall back to the SDK session ID.
     */
    public HttpRequestHelper setSession(String session) {
        this.sessionOverride = session;
        return this;
    }

    public HttpRequestHelper setAppIdRequired(boolean appIdRequired) {
        this.appIdRequired = appIdRequired;
        return this;
    }

    public HttpRequestHelper setRequestTimeout(int timeout) {
        this.request.setRequestTimeout(timeout);
        return this;
    }

    /**
     * The argument is decrypted with daesWithKey under the app key, so callers pass the data key
     * in its encrypted form.
     */
    public HttpRequestHelper setDataKey(String dataKey) {
        this.dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey, SDKContext.getInstance().getAppKey());
        return this;
    }

    /**
     * A null or empty map is ignored. Files are added to the request at once, not during build.
     */
    public HttpRequestHelper setFileParams(Map<String, File> fileMap) {
        if (!(fileMap == null || fileMap.isEmpty())) {
            for (String key : fileMap.keySet()) {
                this.request.addRequestFileParam(key, (File) fileMap.get(key));
            }
        }
        return this;
    }

    /**
     * The body is serialized only if this map is non-null when build runs.
     */
    public HttpRequestHelper setBodyData(Map<String, Object> params) {
        this.bodyData = params;
        return this;
    }

    /**
     * Reads the app key at call time and tags each name APP_KEY. Registering a name again replaces
     * its earlier entry.
     */
    public HttpRequestHelper addBodyDataAESEncodeWithAppKey(String... paramNameArray) {
        if (this.bodyEncryptTypes == null) {
            this.bodyEncryptTypes = new HashMap();
        }
        String appKey = SDKContext.getInstance().getAppKey();
        for (String key : paramNameArray) {
            this.bodyEncryptTypes.put(key, new AbstractMap.SimpleImmutableEntry<>(SecurityKeyType.APP_KEY, appKey));
        }
        return this;
    }

    /**
     * Uses the key from setDataKey if one is set, otherwise the SDK data key, resolved at call
     * time.
     */
    public HttpRequestHelper addBodyDataAESEncodeWithDataKey(String... paramNameArray) {
        if (this.bodyEncryptTypes == null) {
            this.bodyEncryptTypes = new HashMap();
        }
        String dataKey = TextUtils.isEmpty(this.dataKey) ? SDKContext.getInstance().getDataKey() : this.dataKey;
        for (String key : paramNameArray) {
            this.bodyEncryptTypes.put(key, new AbstractMap.SimpleImmutableEntry<>(SecurityKeyType.DATA_KEY, dataKey));
        }
        return this;
    }

    /**
     * CUSTOMIZE_KEY entries are encrypted by encryptValue with encodeAES, the same path as
     * DATA_KEY.
     */
    public HttpRequestHelper addBodyDataAESEncodeWithKey(String paramName, String key) {
        if (this.bodyEncryptTypes == null) {
            this.bodyEncryptTypes = new HashMap();
        }
        this.bodyEncryptTypes.put(paramName, new AbstractMap.SimpleImmutableEntry<>(SecurityKeyType.CUSTOMIZE_KEY, key));
        return this;
    }

    /**
     * Registers response fields that executeSync decrypts under the app key read now.
     */
    public HttpRequestHelper addAESDecodeWithAppKey(String... paramNameArray) {
        if (this.decryptTypes == null) {
            this.decryptTypes = new HashMap();
        }
        String appKey = SDKContext.getInstance().getAppKey();
        for (String key : paramNameArray) {
            this.decryptTypes.put(key, new AbstractMap.SimpleImmutableEntry<>(SecurityKeyType.APP_KEY, appKey));
        }
        return this;
    }

    /**
     * Resolves the data key the same way as addBodyDataAESEncodeWithDataKey.
     */
    public HttpRequestHelper addAESDecodeWithDataKey(String... paramNameArray) {
        if (this.decryptTypes == null) {
            this.decryptTypes = new HashMap();
        }
        String dataKey = TextUtils.isEmpty(this.dataKey) ? SDKContext.getInstance().getDataKey() : this.dataKey;
        for (String key : paramNameArray) {
            this.decryptTypes.put(key, new AbstractMap.SimpleImmutableEntry<>(SecurityKeyType.DATA_KEY, dataKey));
        }
        return this;
    }

    public HttpRequestHelper addAESDecodeWithKey(String paramName, String key) {
        if (this.decryptTypes == null) {
            this.decryptTypes = new HashMap();
        }
        this.decryptTypes.put(paramName, new AbstractMap.SimpleImmutableEntry<>(SecurityKeyType.CUSTOMIZE_KEY, key));
        return this;
    }

    /**
     * Query parameters are encrypted and attached later, in build through applyParams.
     */
    public HttpRequestHelper setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Only names that are present in params at build time are encrypted.
     */
    public HttpRequestHelper addParamsAESEncodeWithAppKey(String... paramNameArray) {
        if (this.paramEncryptTypes == null) {
            this.paramEncryptTypes = new HashMap();
        }
        String appKey = SDKContext.getInstance().getAppKey();
        for (String key : paramNameArray) {
            this.paramEncryptTypes.put(key, new AbstractMap.SimpleImmutableEntry<>(SecurityKeyType.APP_KEY, appKey));
        }
        return this;
    }

    public HttpRequestHelper addParamsAESEncodeWithDataKey(String... paramNameArray) {
        if (this.paramEncryptTypes == null) {
            this.paramEncryptTypes = new HashMap();
        }
        String dataKey = TextUtils.isEmpty(this.dataKey) ? SDKContext.getInstance().getDataKey() : this.dataKey;
        for (String key : paramNameArray) {
            this.paramEncryptTypes.put(key, new AbstractMap.SimpleImmutableEntry<>(SecurityKeyType.DATA_KEY, dataKey));
        }
        return this;
    }

    public HttpRequestHelper addParamsAESEncodeWithKey(String paramName, String key) {
        if (this.paramEncryptTypes == null) {
            this.paramEncryptTypes = new HashMap();
        }
        this.paramEncryptTypes.put(paramName, new AbstractMap.SimpleImmutableEntry<>(SecurityKeyType.CUSTOMIZE_KEY, key));
        return this;
    }

    /**
     * Order matters: sessionId and appId go in first so applyParams can remove sessionId for the
     * token path. Then the body is serialized and encrypted, the query parameters are encrypted
     * and attached, and finally the certificate is set. applyParams overwrites params with
     * ciphertext, so a second build would encrypt those values again.
     */
    public HttpRequestHelper build() {
        Certificate cert = null;
        if (this.sessionRequired) {
            this.request.addRequestParam("sessionId", TextUtils.isEmpty(this.sessionOverride) ? SDKContext.getInstance().getSessionID() : this.sessionOverride);
        }
        if (this.appIdRequired) {
            this.request.addRequestParam("appId", SDKContext.getInstance().getAppId());
        }
        if (this.bodyData != null) {
            JSONObject bodyDataJson = null;
            try {
                bodyDataJson = new JSONObject();
                for (String key : this.bodyData.keySet()) {
                    bodyDataJson.put(key, this.bodyData.get(key));
                }
                // Each registered name is encrypted wherever it appears, at any depth of the body
                // JSON.
                if (this.bodyEncryptTypes != null) {
                    for (String key2 : this.bodyEncryptTypes.keySet()) {
                        bodyDataJson = encryptJsonField(bodyDataJson, key2);
                    }
                }
            } catch (JSONException exp) {
                LogUtils.e(logTag, exp.getMessage());
            }
            this.request.setBodyData(bodyDataJson.toString());
        }
        applyParams();
        HttpRequest request = this.request;
        // Reads the bundled X.509 certificate from the app assets. Any read or parse error is
        // printed and leaves cert null, and the request then goes out with no certificate set.
        if (BuildConfig.IS_USE_HTTPS.booleanValue()) {
            BufferedInputStream stream = null;
            try {
                InputStream certStream = SDKContext.getInstance().getContext().getAssets().open("iot4.branoro.com.cn.crt");
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                stream = new BufferedInputStream(certStream);
                cert = certificateFactory.generateCertificate(stream);
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered stream also closes the asset stream it wraps.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (cert != null && request != null) {
                request.setCertificate(cert);
            }
        }
        return this;
    }

    /**
     * Submits with no callback and uses the session that submitRequest returns. rawData stays
     * empty unless the response succeeded, so decryption runs only on successful, non-empty data.
     * If the raw data is not a JSON object, JSONException reaches the caller.
     */
    public Bundle executeSync() throws JSONException {
        JsonResolver<Void> resolver = new JsonResolver(Void.class);
        HttpRequest request = this.request;
        byte requestMethod = this.method;
        RequestContext<Void> context = new RequestContext(request, resolver, requestMethod);
        this.session = context.submitRequest(null);
        String rawData = "";
        if (this.session.getResponse().isSuccess()) {
            rawData = this.session.getResponse().getRawData();
        }
        if (!(this.decryptTypes == null || TextUtils.isEmpty(rawData))) {
            // Re-parses rawData for each registered field. For example, with "token" registered,
            // {"data":{"token":"X"}} becomes {"data":{"token":daesWithKey(X, key)}}.
            for (String key : this.decryptTypes.keySet()) {
                rawData = decryptJsonField(new JSONObject(rawData), key).toString();
            }
        }
        Bundle result = new Bundle();
        result.putBoolean(KEY_IS_SUCCESS, this.session.getResponse().isSuccess());
        result.putString(KEY_RAW_DATA, rawData);
        // The error entry holds an MSmartErrorMessage built from the response code, result code
        // and message on failure, and null on success.
        result.putSerializable(KEY_ERROR, this.session.getResponse().isSuccess() ? null : new MSmartErrorMessage(this.session.getResponse().getCode(), this.session.getResponse().getResultCode(), this.session.getResponse().getMessage(), null));
        return result;
    }

    /**
     * The task receives this helper and reads its request, method and decrypt map through the
     * static accessors. build should therefore run first.
     */
    public void executeAsync(MSmartDataCallback<String> callback) {
        new HttpRequestTask(this, callback).execute(new Void[0]);
    }

    /**
     * Nothing is added when params is null. For a path containing intellease/token/get, the SDK
     * session ID goes in as "code" and the sessionId added by build is removed. That removal only
     * applies when sessionRequired is true, because only then was sessionId added.
     */
    private void applyParams() {
        if (this.params != null) {
            if (this.request.getRequestPath().contains("intellease/token/get")) {
                if (this.sessionRequired) {
                    this.request.getRequestParams().remove("sessionId");
                }
                // This put happens before the isEmpty check, so on the token path even an empty
                // params map ends up sending "code".
                this.params.put("code", SDKContext.getInstance().getSessionID());
            }
            // Encrypts only registered names that params actually contains, then copies all
            // entries into the request.
            if (!this.params.isEmpty()) {
                if (this.paramEncryptTypes != null) {
                    for (String key : this.paramEncryptTypes.keySet()) {
                        if (this.params.containsKey(key)) {
                            this.params.put(key, encryptValue((String) this.params.get(key), this.paramEncryptTypes.get(key)));
                        }
                    }
                }
                this.request.addRequestParams(this.params);
            }
        }
    }

    /**
     * APP_KEY values go through eaesWithKey. DATA_KEY and CUSTOMIZE_KEY values go through
     * encodeAES.
     */
    private static String encryptValue(String value, Map.Entry<SecurityKeyType, String> keyType) {
        return keyType.getKey() == SecurityKeyType.APP_KEY ? EncodeAndDecodeUtils.getInstance().eaesWithKey(value, keyType.getValue()) : EncodeAndDecodeUtils.getInstance().encodeAES(value, keyType.getValue());
    }

    /**
     * Walks the object depth-first and encrypts every primitive value whose key equals paramName,
     * converting it to a string first, so a number becomes an encrypted string. Arrays are walked
     * only through their object elements. Any exception is logged and the partly processed object
     * is returned.
     */
    private JSONObject encryptJsonField(JSONObject json, String paramName) {
        try {
            Iterator it = json.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (json.optJSONArray(key) == null && json.optJSONObject(key) == null) {
                    if (key.equals(paramName)) {
                        json.put(key, encryptValue(json.get(key).toString(), this.bodyEncryptTypes.get(paramName)));
                        // After a match, the scan moves on to the next key of this object.
                        continue;
                    }
                }
                if (json.optJSONObject(key) != null) {
                    encryptJsonField(json.getJSONObject(key), paramName);
                }
                if (json.optJSONArray(key) != null) {
                    JSONArray array = json.getJSONArray(key);
                    int i = 0;
                    while (i < array.length()) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            encryptJsonField(item, paramName);
                        }
                        i++;
                    }
                }
            }
        } catch (Exception exp) {
            LogUtils.e(logTag, exp.getMessage());
        }
        return json;
    }

    /**
     * Follows the same walk as encryptJsonField. Array elements are fetched with getJSONObject, so
     * a non-object element throws JSONException to the caller instead of being skipped.
     */
    private JSONObject decryptJsonField(JSONObject json, String paramName) throws JSONException {
        Iterator it = json.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (json.optJSONArray(key) == null && json.optJSONObject(key) == null) {
                if (key.equals(paramName)) {
                    String value = json.get(key).toString();
                    json.put(key, EncodeAndDecodeUtils.getInstance().daesWithKey(value, this.decryptTypes.get(paramName).getValue()));
                    continue;
                }
            }
            if (json.optJSONObject(key) != null) {
                decryptJsonField(json.getJSONObject(key), paramName);
            }
            if (json.optJSONArray(key) != null) {
                JSONArray array = json.getJSONArray(key);
                int i = 0;
                while (i < array.length()) {
                    decryptJsonField(array.getJSONObject(i), paramName);
                    i++;
                }
            }
        }
        return json;
    }
}
