/*
 * Holds the state of one Elian smart-config run. The constructor gives a new ElianManager the
 * Wi-Fi password and looks up the SDK device manager. The flags, device, scan listener and handler
 * are public, so an ElianConfigHandler built around this object can read and change them. stop()
 * clears the configuring flag and leaves the rest of the shutdown to the handler by posting
 * message 5.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.os.Handler;

import com.mediatek.elian.ElianManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import unnamed.ElianConfigHandler;

public final class ElianConfig {

    /**
     * Copies of the ConfigListener step codes 1, 2 and 3 to report through onStep or use as
     * message codes.
     */
    private final int stepConfig = ConfigListener.STEP_CONFIG;
    private final int stepFind = ConfigListener.STEP_FIND;
    private final int stepActive = ConfigListener.STEP_AVTIVE;
    /**
     * Stop message code 5, distinct from the step codes 1 to 3, so the handler can tell a stop
     * apart from a step.
     */
    private final int msgStop = 0x5;
    /**
     * 2 * 60 * 1000 = 120000 ms, a two-minute limit.
     */
    private final int timeoutMs = 2 * 60 * 1000;
    long startTime;

    public ElianManager elianManager = null;
    public Device device;
    public ConfigListener listener;
    public MSmartDeviceManager deviceManager;

    public boolean configuring = false;
    public boolean found = false;
    public boolean paused = false;
    public boolean configFinished = false;
    public MSmartDeviceManager.DeviceScanListener scanListener;

    public Handler handler = new ElianConfigHandler(this);

    /**
     * 初始化智能配网对象
     * @param  password 密码
     * @param listener 配置监听器
     * */
    public ElianConfig(Context context, String password, ConfigListener listener) {
        elianManager = new ElianManager(context);
        elianManager.setPassword(password);
        this.listener = listener;
        // The cast assumes that the manager registered under "device_manager" is an
        // MSmartDeviceManager; otherwise it throws a ClassCastException.
        deviceManager = (MSmartDeviceManager) MSmartSDK.getInstance().getSDKManager("device_manager");
    }

    /**
     * 停止配网
     */
    public final void stop() {
        this.configuring = false;
        // The flag is cleared before the message is posted, so the handler already sees
        // configuring as false.
        handler.sendEmptyMessage(msgStop);
    }

    /**
     * onStep receives one of the STEP_ values declared below.
     */
    public interface ConfigListener {
        void onError(MSmartErrorMessage errorMessage);
        void onSuccess(Device device);
        void onStep(int step);
        int STEP_CONFIG=0x1;
        int STEP_FIND=0x2;
        int STEP_AVTIVE=0x3;
    }


}
