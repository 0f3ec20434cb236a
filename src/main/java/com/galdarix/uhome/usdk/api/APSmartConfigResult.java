package com.galdarix.uhome.usdk.api;

/** Result of a SmartLink configuration: the outcome and the device that came online. */
public class APSmartConfigResult {

    private uSDKErrorConst result_error;

    private uSDKDevice device;

    public uSDKErrorConst getResult_error() {
        return result_error;
    }

    public void setResult_error(uSDKErrorConst result_error) {
        this.result_error = result_error;
    }

    public uSDKDevice getDevice() {
        return device;
    }

    public void setDevice(uSDKDevice device) {
        this.device = device;
    }
}
