/*
 * Holds one account request for uRequestFactory: the full URL, the body text, the headers and the
 * HTTP method.
 */
package com.galdarix.uhome.account.model;

import java.util.Map;

/** One account request: address, body, headers, method. */
public class ReqModel {

    private String url;

    /**
     * Sent as UTF-8 for every method except GET; null sends no body.
     */
    private String bodys;

    /**
     * Entries with a null value are not sent.
     */
    private Map<String, String> headers;

    private boolean https;

    /**
     * null means POST; sendRequestDelete and sendRequestGet overwrite it.
     */
    private String requestType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBodys() {
        return bodys;
    }

    public void setBodys(String bodys) {
        this.bodys = bodys;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
}
