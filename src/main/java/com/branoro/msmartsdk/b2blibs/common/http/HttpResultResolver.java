package com.branoro.msmartsdk.b2blibs.common.http;

/**
 * The b2b layer's reply resolver; the same contract as the SDK's.
 */
public abstract class HttpResultResolver<T> extends com.branoro.msmartsdk.common.network.http.HttpResultResolver<T> {
    public HttpResultResolver(Class<T> resultClass) {
        super(resultClass);
    }
}
