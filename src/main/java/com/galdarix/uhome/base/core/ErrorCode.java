package com.galdarix.uhome.base.core;

/**
 * Result codes of the smart-session SDK (phone as a device).
 */
public enum ErrorCode {
    RET_USDK_OK(0),
    ERR_USDK_INVALID_PARAM(-10001),
    ERR_USDK_UNSTARTED(-10002),
    ERR_USDK_TIMEOUT(-10003),
    ERR_USDK_NOT_CALL_INIT(-10005),
    ERR_INTERNAL(-10007),
    ERR_USDK_SEND_DATA_TO_SERVER(-10009);

    private final int id;

    ErrorCode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
