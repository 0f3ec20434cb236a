/*
 * Pairs a built HTTP request with a result resolver and a transport method, signs the request as
 * soon as it is constructed, and dispatches it through one HttpHelper shared by every instance.
 * The signature input is the request path followed by all parameters sorted by name, then the app
 * key from SDKContext; its SHA-256 hash is added as the sign parameter. Anything added to the
 * request after construction is therefore not covered by the signature.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpHelper;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public final class RequestContext<T> {
    /**
     * These four codes are the only values submitRequest accepts; BaseRequest.HTTP_METHOD picks
     * between 1 and 3.
     */
    public static final byte METHOD_HTTP_GET = 0;
    public static final byte METHOD_HTTP_POST = 1;
    public static final byte METHOD_HTTPS_GET = 2;
    public static final byte METHOD_HTTPS_POST = 3;
    public static final HttpHelper HTTP_HELPER = new HttpHelper();
    protected final HttpRequest mHttpRequest;
    protected final HttpResultResolver<T> mHttpResultResolver;
    protected final byte mMethod;

    public RequestContext(HttpRequest request, HttpResultResolver<T> resolver,byte method){
        mHttpRequest = request;
        mHttpResultResolver = resolver;
        mMethod = method;
        generateSign(null);
    }

    public RequestContext(HttpRequest request, HttpResultResolver<T> resolver,byte method,String signStr){
        mHttpRequest = request;
        mHttpResultResolver = resolver;
        mMethod = method;
        generateSign(signStr);
    }

    /**
     * Any other method byte throws IllegalArgumentException instead of sending the request.
     */
    public final HttpSession<T> submitRequest(HttpCallback<T> callback){
        switch (mMethod){
            case METHOD_HTTP_GET:
                return doHttpGet(callback);
            case METHOD_HTTP_POST:
                return doHttpPost(callback);
            case METHOD_HTTPS_GET:
                return doHttpsGet(callback);
            case METHOD_HTTPS_POST:
                return doHttpsPost(callback);
            default:
                throw new IllegalArgumentException("Http Method Illegal");
        }
    }

    protected final HttpSession<T> doHttpPost(HttpCallback<T> callback){
        return HTTP_HELPER.doHttpPost(mHttpRequest,mHttpResultResolver,callback);
    }

    protected final HttpSession<T> doHttpGet(HttpCallback<T> callback){
        return HTTP_HELPER.doHttpGet(mHttpRequest,mHttpResultResolver,callback);
    }

    protected final HttpSession<T> doHttpsPost(HttpCallback<T> callback){
        return HTTP_HELPER.doHttpsPost(mHttpRequest, mHttpResultResolver, callback);
    }

    protected final HttpSession<T> doHttpsGet(HttpCallback<T> callback) {
        return HTTP_HELPER.doHttpsGet(mHttpRequest, mHttpResultResolver, callback);
    }

    /**
     * 计算sign并添加到请求参数中
     */
    public final void generateSign(String signStr) {
        Map<String, Object> params = new HashMap<>();
        StringBuilder builder;
        if (!TextUtils.isEmpty(signStr)) {//signStr中的参数参与签名，路径去掉查询串
            // For example a path /v1/a?x=1 is cut to /v1/a before signing, while a path with no
            // question mark is used whole.
            int signIndex = mHttpRequest.getRequestPath().indexOf("?");
            builder = new StringBuilder(signIndex == -1 ? mHttpRequest.getRequestPath() : mHttpRequest.getRequestPath().substring(0, signIndex));
            try {
                // If the JSON cannot be parsed the error is logged and params stays the empty map,
                // so only the request parameters are signed.
                params = Util.jsonToMap(signStr);
            } catch (JSONException e) {
                LogUtils.e("RequestContext", "generateSign failed : " + e.getMessage());
            }
        } else {
            builder = new StringBuilder(mHttpRequest.getRequestPath());
        }
        // Request parameters are added last, so on a duplicate key the request's value replaces
        // the one from signStr.
        params.putAll(mHttpRequest.getRequestParams());
        Object[] keys = params.keySet().toArray();
        // Keys are strings, so they sort in plain lexicographic order, with uppercase letters
        // before lowercase.
        Arrays.sort(keys);
        // Example: path /v1/p with parameters b=2 and a=1 produces /v1/pa=1&b=2 before the app key
        // is appended; no separator is placed between the path and the first pair.
        boolean isFirst = true;
        for (Object key : keys) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append("&");
            }
            String value = String.valueOf(params.get(key.toString()));
            if (!TextUtils.isEmpty(value)) {
                builder.append(key);
                builder.append("=");
                builder.append(value);
            }
        }
        // logged before the app key is appended so the key never reaches the log
        LogUtils.i("RequestContext", "begin generateSign :: " + builder.toString());
        builder.append(SDKContext.getInstance().getAppKey());
        String sign = Util.encodeSHA256(builder.toString());
        LogUtils.i("RequestContext", "end generateSign :: " + sign);
        // The sign parameter is added after the hash is computed, so it is never part of its own
        // input.
        mHttpRequest.addRequestParam("sign", sign);
    }
}
