package com.branoro.msmartsdk.common.network.http;

import com.branoro.msmartsdk.BuildConfig;

import java.io.File;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: host (with a port when given), path (which may carry a query already),
 * parameters, files, an optional JSON body and the CA certificate to trust over HTTPS.
 */
public class HttpRequest {
    private final String mHost;
    private final String mPath;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, File> mFileParams = new LinkedHashMap<>();
    private String mBodyData;
    private Certificate mCertificate;
    private int mTimeout = BuildConfig.HTTP_TIME_OUT;

    public HttpRequest(String host, String path) {
        // a trailing ":" comes from callers that add an empty port
        mHost = host.endsWith(":") ? host.substring(0, host.length() - 1) : host;
        mPath = path;
    }

    /** A null value is not sent (nor signed). */
    public void addRequestParam(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    public void addRequestParams(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            addRequestParam(entry.getKey(), entry.getValue());
        }
    }

    public void addRequestFileParam(String key, File file) {
        mFileParams.put(key, file);
    }

    public Map<String, String> getRequestParams() {
        return new HashMap<>(mParams);
    }

    Map<String, String> getOrderedParams() {
        return mParams;
    }

    Map<String, File> getFileParams() {
        return mFileParams;
    }

    public String getHost() {
        return mHost;
    }

    public String getRequestPath() {
        return mPath;
    }

    public void setBodyData(String bodyData) {
        mBodyData = bodyData;
    }

    public String getBodyData() {
        return mBodyData;
    }

    public void setCertificate(Certificate certificate) {
        mCertificate = certificate;
    }

    public Certificate getCertificate() {
        return mCertificate;
    }

    public void setRequestTimeout(int timeout) {
        mTimeout = timeout;
    }

    public int getRequestTimeout() {
        return mTimeout;
    }
}
