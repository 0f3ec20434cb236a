package com.galdarix.uhome.base.api;

/**
 * The SDK's result codes. Every inner service answers with one of these; uSDKErrorConst wraps them
 * one to one for the app. A code may carry a second id (the cause reported by a device or a
 * server) and a reason text.
 */
public enum ErrorConst {
    RET_USDK_OK(0),

    ERR_USDK_INVALID_PARAM(-10001),
    ERR_USDK_UNSTARTED(-10002),
    ERR_USDK_TIMEOUT(-10003),
    ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD(-10004),
    ERR_USDK_NOT_CALL_INIT(-10005),
    ERR_UNKNOWN(-10006),
    ERR_INTERNAL(-10007),
    ERR_USDK_ALREADY_STOPPED(-10008),
    ERR_USDK_SEND_DATA_TO_SERVER(-10009),
    ERR_USDK_DEVICE_IS_BUSY(-10010),
    ERR_USDK_START_FAILED(-10011),
    ERR_USDK_STARTING(-10012),
    ERR_USDK_NO_PERMISSION(-10013),
    ERR_USDK_LOAD_SERVER_FILE_FAILED(-10014),
    ERR_USDK_SERVER_EXIT(-10015),

    ERR_USDK_REMOTE_DEVICE_DUPLICATE(-13001),
    ERR_USDK_REMOTE_DEVICE_NOT_EXIST(-13002),

    ERR_USDK_WIFI_NOT_ENABLE(-21001),
    ERR_USDK_DEVICE_SCANNING(-21002),
    ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST(-21003),
    ERR_USDK_DEVICE_CONFIG_IN_PROGRESS(-21004),
    ERR_USDK_SMARTCONFIG_BE_CANCELED(-21005),
    ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE(-21006),

    ERR_USDK_DEVICE_ALREADY_CONNECTED(-30001),
    ERR_USDK_DEVICE_READ_ATTR(-30002),
    ERR_USDK_DEVICE_NOT_CONNECT(-30003),
    ERR_USDK_DEVICE_NOT_CONNECTED(-30004),
    ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT(-30005),
    ERR_USDK_NOT_SUPPORT(-30006),
    ERR_USDK_DEVICE_NOT_LOCAL(-30007),
    ERR_USDK_DEVICE_IS_NOT_READY_TO_BIND(-30008),
    ERR_USDK_CLOUD_IS_CONNECTED(-30009),
    RET_USDK_INVALID_COMMAND(-30010);

    private final int errorId;

    private int secondErrorId;

    private String reason;

    ErrorConst(int errorId) {
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }

    public int getCode() {
        return errorId;
    }

    public int getSecondErrorId() {
        return secondErrorId;
    }

    public void setSecondErrorId(int secondErrorId) {
        this.secondErrorId = secondErrorId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /** The code with this id; an unknown id gives ERR_UNKNOWN. */
    public static ErrorConst fromCode(int code) {
        for (ErrorConst item : values()) {
            if (item.errorId == code) {
                return item;
            }
        }
        return ERR_UNKNOWN;
    }
}
