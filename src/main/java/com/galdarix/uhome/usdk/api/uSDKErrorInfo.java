package com.galdarix.uhome.usdk.api;

/** Result of a blocking device operation: the result and the device's own error id. */
public class uSDKErrorInfo {
    public int error_info_id;
    public uSDKErrorConst errorConst;
}
