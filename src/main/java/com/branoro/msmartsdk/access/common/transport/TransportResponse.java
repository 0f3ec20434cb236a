/*
 * Carries the outcome of one transport: a code, a message, the datagram involved and, when a
 * resolver succeeded, the converted result. Only code 0 counts as success, so the negative
 * constants and the 46xx codes used by TransportHelper are all failures.
 */
package com.branoro.msmartsdk.access.common.transport;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * 请求返回
 */
public class TransportResponse<Result> {

    public static final int ERROR_CODE_INTERRUPTED = -100;
    public static final int ERROR_CODE_REQUEST_FAILED = -101;
    public static final int ERROR_CODE_TIME_OUT = -102;
    public static final int ERROR_CODE_RESOLVE_FAILED = -103;
    public static final int ERROR_CODE_DISCONNECT = -104;
    protected static final int SUCCESS = 0;
    /**
     * 数据包
     */
    protected WifiDatagram mWifiDatagram;

    /**
     * 返回结果
     */
    protected Result mResult;
    public final int mCode;
    public final String mMessage;

    public TransportResponse(int code, String message, WifiDatagram wifiDatagram) {
        this.mMessage = message;
        this.mCode = code;
        this.mWifiDatagram = wifiDatagram;
    }

    public int getCode(){
        return mCode;
    }

    /**
     * @return 错误描述
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     *
     * @return 返回是否成功
     */
    public boolean isSuccess() {
        return mCode == SUCCESS;
    }




    public WifiDatagram getWifiDatagram() {
        return mWifiDatagram;
    }

    public Result getResult() {
        return mResult;
    }
    /**
     * Package-private, so only the transport code can attach a result; it stays null when no
     * resolver ran.
     */
    final void setResult(Result result) {
        this.mResult = result;
    }

}
