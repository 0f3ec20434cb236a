/*
 * Singleton hub that sends SDK events to registered listeners on the main thread and routes
 * internal events by code. dispatchSDKEvent calls each listener directly when already on the main
 * looper; otherwise it posts an EventDispatchTask to a main-looper Handler, and getListeners
 * exposes the listener set. dispatchInternalEvent hands one group of codes to the SDK's
 * "device_manager" and returns its answer. Codes 4099 and 24581 go to DevicePoolManager, which may
 * call dispatchSDKEvent in turn.
 */
package com.branoro.msmartsdk.business.internal;

import android.os.Handler;
import android.os.Looper;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.MSmartEventDispatcher;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.EventDispatchTask;

/**
 * Describe: SDK事件派发执行中心
 */
public class MSmartEventCenter {

    private static final MSmartEventCenter instance = new MSmartEventCenter();

    // 供外部派发任务访问监听器集合
    public static Set getListeners(MSmartEventCenter center) {
        return center.listeners;
    }

    public static MSmartEventCenter getInstance() {
        return instance;
    }

    // 事件监听器
    private final Set<MSmartEventListener> listeners = new CopyOnWriteArraySet();
    // Main Handler
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MSmartEventCenter() {
        super();
    }

    /**
     * 注册监听器
     */
    public void registerSDKEvent(MSmartEventListener listener) {
        if (listener != null) {
            // Because listeners is a set, registering the same listener twice keeps one entry, and
            // null is ignored. CopyOnWriteArraySet lets listeners register or unregister during a
            // dispatch loop without breaking it.
            listeners.add(listener);
        }
    }

    /**
     * 取消注册监听
     */
    public void unRegisterSDKEvent(MSmartEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 事件派发
     */
    public void dispatchSDKEvent(MSmartEvent event) {
        if (Utils.isMainThread()) {
            for (MSmartEventListener listener : listeners) {
                // Listeners run one after another, inside the caller's own main-thread call.
                listener.onSDKEventNotify(event);
            }
        } else {
            handler.post(new EventDispatchTask(this, event));
        }
    }

    /**
     * 内部事件派发
     */
    public MSmartErrorMessage dispatchInternalEvent(MSmartEvent event) {
        MSmartEventDispatcher dispatcher = null;
        int eventCode = event.getEventCode();

        switch (eventCode) {
            case 4097:
            case 4098:
            case 4100:
            case 4101:
                // The "device_manager" result is returned to the caller, and the cast requires
                // that manager to implement MSmartEventDispatcher.
                dispatcher = (MSmartEventDispatcher) MSmartSDK.getInstance().getSDKManager("device_manager");
                return dispatcher.dispatchSDKEvent(event);
            case 4099:
            case 24581:
                // 交由设备池处理后继续执行，返回null
                DevicePoolManager.getInstance().dispatchSDKEvent(event);
            default:
                break;
        }
        return null;
    }

}
