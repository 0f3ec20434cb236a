/*
 * Adds a sub-device of a given model to a gateway on its own HandlerThread. startConfig() creates
 * the GatewaySLKAdapter and the "add_sub_device" thread only when they are missing, builds a
 * SubDeviceConfigHandler on that thread's looper, resets the retry count and posts message 1. The
 * static accessors expose the model id, gateway id, adapter, listener, retry count and handler to
 * other code that holds an instance. getSubDeviceList and addSubDevice start a SubDeviceListTask
 * or an AddSubDeviceTask bound to this object. stopConfig() and the static release() both lead to
 * releaseThread, which clears the queue and quits the looper, so the next start builds a fresh
 * thread.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;

import unnamed.SubDeviceConfigHandler;
import unnamed.SubDeviceListTask;
import unnamed.AddSubDeviceTask;

/**
 * 网关子设备配置
 */

public class GatewaySubDeviceConfig {

    /**
     * Message codes for the handler; of these, only stepStart is posted in this class.
     */
    private final int stepStart = 1;
    private final int stepList = 2;
    private final int stepAdd = 3;
    private final int stepStop = 4;
    private final String tag = GatewaySubDeviceConfig.class.getSimpleName();
    private GatewaySLKAdapter adapter = null;
    private String modelId;
    private String gatewayId;
    /**
     * Reset to 0 by every startConfig.
     */
    private int retryCount = 0;
    private HandlerThread handlerThread = null;
    private Handler handler;
    private GatewayVM.OnSubConfigListener listener;

    public static String getModelId(GatewaySubDeviceConfig config) {
        return config.modelId;
    }

    public static String getGatewayId(GatewaySubDeviceConfig config) {
        return config.gatewayId;
    }

    public static int getRetryCount(GatewaySubDeviceConfig config) {
        return config.retryCount;
    }

    /**
     * 返回当前重试次数后再加一
     */
    public static int getAndIncrementRetryCount(GatewaySubDeviceConfig config) {
        // Post-increment: the first call after a start returns 0 and leaves the count at 1.
        return config.retryCount++;
    }

    /**
     * Returns the count before the increment, the same value getAndIncrementRetryCount returns.
     */
    public static int incrementRetryCount(GatewaySubDeviceConfig config) { return getAndIncrementRetryCount(config); }

    public static GatewayVM.OnSubConfigListener getListener(GatewaySubDeviceConfig config) {
        return config.listener;
    }

    /**
     * Gives code outside the class a way to quit the worker thread without calling stopConfig.
     */
    public static void release(GatewaySubDeviceConfig config) {
        config.releaseThread();
    }

    public static GatewaySLKAdapter getAdapter(GatewaySubDeviceConfig config) {
        return config.adapter;
    }

    public static String getTag(GatewaySubDeviceConfig config) {
        return config.tag;
    }

    public static Handler getHandler(GatewaySubDeviceConfig config) {
        return config.handler;
    }

    /**
     * 网关子设备配置
     * @param modelId 子设备类型ID
     * @param gatewayId 网关设备ID
     * @param listener 配网监听器
     */
    public GatewaySubDeviceConfig(String modelId, String gatewayId, GatewayVM.OnSubConfigListener listener) {
        LogUtils.d(tag, "GatewaySubDeviceConfig modelID:" + modelId +" gatewayID:" + gatewayId);
        this.modelId = modelId;
        this.gatewayId = gatewayId;
        this.listener = listener;
    }

    /**
     * 启动配网
     */
    public void startConfig() {
        LogUtils.d(tag, "startConfig");
        // The adapter is created once; the thread is reused by later starts until a stop.
        if (adapter == null) {
            adapter = new GatewaySLKAdapter();
        }
        // A stopped thread is set to null, so the next start creates a new thread and a new
        // handler on its looper.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("add_sub_device");
            handlerThread.start();
            handler = new SubDeviceConfigHandler(this, handlerThread.getLooper());
        }
        retryCount = 0;
        // Message 1 runs on the worker thread, not on the caller's thread.
        handler.sendEmptyMessage(stepStart);
    }

    /**
     * 停止配网
     */
    public void stopConfig() {
        releaseThread();
    }

    /**
     * Synchronized so that concurrent calls cannot both pass the null check and quit the same
     * thread twice.
     */
    private synchronized void releaseThread() {
        if (handlerThread == null) {
            return;
        }
        // A null token removes every pending message and callback before the looper quits.
        handler.removeCallbacksAndMessages(null);
        // quitSafely, available from API 18, lets messages already due run first; quit drops them
        // as well.
        if (Build.VERSION.SDK_INT >= 18)
            handlerThread.quitSafely();
        else
            handlerThread.quit();
        handlerThread = null;
    }

    public void getSubDeviceList(String gatewayID) {
        new ArrayList<>();
        // Each call starts a new task bound to this config for the given gateway.
        new SubDeviceListTask(this, gatewayID).execute();
    }

    public void addSubDevice(String modeID, String gatewayID) {
        new AddSubDeviceTask(this, modeID, gatewayID).execute();
    }
}
