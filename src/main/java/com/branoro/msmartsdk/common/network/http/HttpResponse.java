package com.branoro.msmartsdk.common.network.http;

/**
 * Outcome of one request. code 0 is success; the local failures are CODE_* (-100 to -104), and
 * for -104 resultCode is the server's errorCode and result may hold the server's result object.
 */
public class HttpResponse<T> {
    public static final int CODE_SUCCESS = 0;
    /** the request could not be built or sent */
    public static final int CODE_REQUEST_ERROR = -100;
    /** the server answered with an HTTP status other than 200 */
    public static final int CODE_HTTP_ERROR = -101;
    /** no connection or no answer in time */
    public static final int CODE_NETWORK_ERROR = -102;
    /** the answer could not be parsed */
    public static final int CODE_RESOLVE_ERROR = -103;
    /** the server reported an error */
    public static final int CODE_SERVER_ERROR = -104;

    private final int mCode;
    private final int mResultCode;
    private final String mMessage;
    private final T mResult;
    private final String mRawData;

    HttpResponse(int code, int resultCode, String message, T result, String rawData) {
        mCode = code;
        mResultCode = resultCode;
        mMessage = message;
        mResult = result;
        mRawData = rawData;
    }

    public boolean isSuccess() {
        return mCode == CODE_SUCCESS;
    }

    public int getCode() {
        return mCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public T getResult() {
        return mResult;
    }

    public String getRawData() {
        return mRawData;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + mCode + ", resultCode=" + mResultCode + ", message='" + mMessage + "'}";
    }
}
