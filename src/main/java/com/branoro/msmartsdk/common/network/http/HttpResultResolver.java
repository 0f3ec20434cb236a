/*
 * Base for parsers of reply bodies. HttpHelper calls resolverHttpRespData and then isSuccess, and
 * on failure copies the error code and message into the response.
 */
package com.branoro.msmartsdk.common.network.http;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

/**
 * Turns a reply body into the result object and tells whether the server reported success.
 */
public abstract class HttpResultResolver<T> {
    protected Class<T> mResultClass;
    /**
     * Protected so subclasses can fill them; HttpHelper reads both through the getters only when
     * isSuccess returns false.
     */
    protected int errorCode;
    protected String errorMsg;

    public HttpResultResolver(Class<T> resultClass) {
        mResultClass = resultClass;
    }

    public abstract T resolverHttpRespData(String responseData) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException, JSONException;

    public abstract boolean isSuccess();

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
