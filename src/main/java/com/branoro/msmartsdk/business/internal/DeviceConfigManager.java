/*
 * Holds one shared set of provisioning parameters and a Handler on the main looper that steps
 * through numbered messages. startAPConfigure records the device AP name, a fixed AP password and
 * encryption, the router credentials, a device key and the step callback, then queues
 * MSG_ENABLE_WIFI. MessageCallback receives each queued message on the main thread. All state
 * lives in the single instance, so a second start overwrites the first one's parameters, and
 * setCallback can swap the callback between steps.
 */
package com.branoro.msmartsdk.business.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/**
 * Describe: 智能设备配网管理器，申请连接路由器、AP设备扫描 -> 绑定设备 -> 设置dev_id。
 */
public class DeviceConfigManager {
    // 单例实例
    private static final DeviceConfigManager instance = new DeviceConfigManager();
    // 主线程Handler
    private final Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback());
    // 回调
    private MSmartStepDataCallback<Bundle> callback;
    // 当前应用上下文，
    private Context context;

    private String apSsid;
    private String apPassword;
    private String apEncryption;

    private String routerSsid;
    private String routerPassword;

    private String deviceKey;

    public static DeviceConfigManager getInstance() {
        return instance;
    }

    // 消息ID
    private static final int MSG_BASE = 1;
    /**
     * IDs count up from MSG_BASE: MSG_ENABLE_WIFI is 1 and MSG_FIND_DEVICE_IN_ROUTER is 9, then
     * MSG_CREATE_CHANNEL and MSG_ADD_DEVICE jump to 16 and 17.
     */
    public static final int MSG_ENABLE_WIFI = MSG_BASE + 0;
    public static final int MSG_CONNECT_ROUTER = MSG_BASE + 1;
    public static final int MSG_CONNECT_AP = MSG_BASE + 2;
    public static final int MSG_FIND_DEVICE_IN_AP = MSG_BASE + 3;
    public static final int MSG_CONNECT_DEVICE = MSG_BASE + 4;
    public static final int MSG_WRITE_ID = MSG_BASE + 5;
    public static final int MSG_GET_A0 = MSG_BASE + 6;
    public static final int MSG_SWITCH_AP_TO_STA = MSG_BASE + 7;
    public static final int MSG_FIND_DEVICE_IN_ROUTER = MSG_BASE + 8;
    public static final int MSG_CREATE_CHANNEL = MSG_BASE + 15;
    public static final int MSG_ADD_DEVICE = MSG_BASE + 16;


    /** 设置回调 */
    public void setCallback(MSmartStepDataCallback<Bundle> cb) {
        this.callback = cb;
    }

    /**
     * 调用启动配网入口
     * -----------------------------------------------------------
     */
    public boolean startAPConfigure(Context context, String apSsid, String routerSsid, String routerPassword, String deviceKey,
                                    MSmartStepDataCallback<Bundle> cb) {
        // Keeping the application context means the process-wide singleton does not hold on to an
        // Activity or other shorter-lived context.
        this.context = context.getApplicationContext();
        this.apSsid = apSsid;
        this.apPassword = "12345678";
        this.apEncryption = "WPA";
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.deviceKey = deviceKey;
        this.callback = cb;

        // The first step is only queued on the main looper, so the method returns before that step
        // runs.
        this.handler.obtainMessage(MSG_ENABLE_WIFI).sendToTarget();
        return false;
    }

    /** 终止stopAPConfigure */
    public boolean stopAPConfigure() {
        return true;
    }

    /**
     * 消息处理器
     * ---------------------------------------------------------
     */
    final class MessageCallback implements Handler.Callback {
        @Override
        public final boolean handleMessage(Message msg) {
            return false;
        }
    }

}
