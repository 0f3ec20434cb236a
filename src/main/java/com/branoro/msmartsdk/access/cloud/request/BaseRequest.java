/*
 * Builds the common HTTP request that every cloud call starts from. The constructor copies the app
 * id, key, source and client type from SDKContext. getBaseRequest or getBaseRequest2 then prefixes
 * the path with /v1 or /v2, adds the format, timestamp and language parameters and attaches the
 * server certificate in HTTPS builds, and the unlogged or logged-in variants add identity
 * parameters on top. RequestContext signs whatever parameters the request holds when it is
 * constructed, so every parameter must be added before that.
 */
package com.branoro.msmartsdk.access.cloud.request;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.network.http.HttpRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseRequest {

    protected static final String SERVER_VERSION = "v1";
    /**
     * The explicit port 10050 is appended only for plain HTTP builds; HTTPS builds add no port.
     */
    protected static final String SERVER_HOST = "iot.example" + (BuildConfig.IS_USE_HTTPS?"":":10050");
    protected static final String RESPONSE_FORMAT = "2";
    public static final String FORMAT_XML = "1";
    public static final String FORMAT_JSON = "2";
    /**
     * SimpleDateFormat is not thread-safe, which is why getTimestamp locks on this shared
     * instance; the pattern yields 14 digits, year down to second, in the device's default time
     * zone.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.US);
    /**
     * Resolves to RequestContext.METHOD_HTTPS_POST (3) in HTTPS builds and METHOD_HTTP_POST (1)
     * otherwise, matching the scheme chosen for the host above.
     */
    public static final byte HTTP_METHOD = BuildConfig.IS_USE_HTTPS?RequestContext.METHOD_HTTPS_POST:RequestContext.METHOD_HTTP_POST;
    public static final String CRT_FILE_NAME = "iot4.branoro.com.cn.crt";
    protected final SDKContext mSDKContext;
    protected final String mAppID;
    protected final String mAppKey;
    protected final String mAppSrc;
    protected final String mClientType;

    /**
     * Values are copied once, so a later change to the app id or key in SDKContext does not reach
     * an existing request object; the session id, by contrast, is read each time
     * getBaseLoginedRequest runs.
     */
    public BaseRequest(){
        mSDKContext = SDKContext.getInstance();
        mAppID = mSDKContext.getAppId();
        mAppKey = SDKContext.getInstance().getAppKey();
        mAppSrc = mSDKContext.getAppSrc();
        mClientType = mSDKContext.getClientType();
    }

    /**
     * 返回请求路径
     *
     * @param urlPath 请求路径后缀，不包含版本号
     */
    public String parseRequestPath(String urlPath) {
        // For example parseRequestPath("user/login") returns /v1/user/login; a path that already
        // starts with a slash would end up with two.
        return String.format("/%s/%s", SERVER_VERSION, urlPath);
    }

    /**
     * 返回请求路径
     *
     * @param urlPath 请求路径后缀，不包含版本号
     */
    public String parseRequestPath2(String urlPath) {
        return String.format("/%s/%s", "v2", urlPath);
    }

    public String getTimestamp(){
        synchronized (TIMESTAMP_FORMAT) {
            return TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis()));
        }
    }

    /**
     * Adds format 2 (JSON), a fresh stamp and the language; setKeystoreOfCA runs last and does
     * nothing in non-HTTPS builds.
     */
    protected final HttpRequest getBaseRequest(String urlPath) {
        HttpRequest httpRequest = new HttpRequest(SERVER_HOST, parseRequestPath(urlPath));
        httpRequest.addRequestParam("format", RESPONSE_FORMAT);
        httpRequest.addRequestParam("stamp", getTimestamp());
        httpRequest.addRequestParam("language", (isChineseLanguage() ? "zh_CN" : "en_US"));
        setKeystoreOfCA(httpRequest);
        return httpRequest;
    }

    protected final HttpRequest getBaseRequest2(String urlPath) {
        HttpRequest httpRequest = new HttpRequest(SERVER_HOST, parseRequestPath2(urlPath));
        httpRequest.addRequestParam("format", RESPONSE_FORMAT);
        httpRequest.addRequestParam("stamp", getTimestamp());
        httpRequest.addRequestParam("language", (isChineseLanguage() ? "zh_CN" : "en_US"));
        setKeystoreOfCA(httpRequest);
        return httpRequest;
    }

    /**
     * 构建一个无需登录调用的请求基础请求
     */
    protected final HttpRequest getBaseUnLoginRequest(String urlPath) {
        HttpRequest httpRequest = getBaseRequest(urlPath);
        httpRequest.addRequestParam("appId", mAppID);
        httpRequest.addRequestParam("src", mAppSrc);
        return httpRequest;
    }

    /**
     * Unlike the unlogged variant it sends sessionId instead of appId.
     */
    protected final HttpRequest getBaseLoginedRequest(String urlPath) {
        HttpRequest httpRequest = getBaseRequest(urlPath);
        httpRequest.addRequestParam("src",mAppSrc);
        httpRequest.addRequestParam("sessionId", mSDKContext.getSessionID());
        return httpRequest;
    }

    /**
     * Needs the Android context from initSDKContext; a language code ending in zh, such as zh
     * itself, selects zh_CN, and anything else selects en_US.
     */
    private static boolean isChineseLanguage(){
        String language = SDKContext.getInstance().getContext()
                .getResources().getConfiguration().locale
                .getLanguage();
        return language.endsWith("zh");
    }

    /**
     * Reads the certificate from the app assets on every call. If opening or parsing fails, the
     * error is printed and the request gets no certificate; closing the buffered stream also
     * closes the asset stream it wraps.
     */
    protected static void setKeystoreOfCA(HttpRequest mRequest) {
        Certificate ca = null;
        if(BuildConfig.IS_USE_HTTPS){
            InputStream is;
            BufferedInputStream bis = null;
            try {
                is = SDKContext.getInstance().getContext().getAssets().open(CRT_FILE_NAME);
                final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                bis = new BufferedInputStream(is);
                ca= cf.generateCertificate(bis);
            } catch (CertificateException e){
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            } finally {
                if(bis != null){
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (ca != null && mRequest != null){
                mRequest.setCertificate(ca);
            }
        }

    }

}
