package com.branoro.msmartsdk.access.common.transport;

import android.os.Bundle;

/**
 * 请求回调类
 */
public abstract class TransportCallback<T> {

    /**
     * 请求成功
     *
     * @param response 响应结果
     */
    public abstract void onResponseSuccess(TransportResponse<T> response);

    /**
     * 请求失败
     *
     * @param code     错误码
     * @param message  错误描述
     * @param response 响应Headers
     */
    public void onResponseFailure(int code, String message, Bundle response){

    }

    protected void onProgressUpdate(Bundle progress) {
    }
}
