/*
 * Watches a connected DeviceSocket with timed messages on a Handler bound to the main looper.
 * Message 4097 is scheduled ten seconds after the last send or receive, and sendHeartbeat builds
 * an empty type-123 datagram and writes it on the AsyncTask pool. Each send also posts 4099 three
 * seconds later, and each receive clears the pending flag and removes messages 4098 to 4100, so
 * traffic in either direction keeps pushing the cycle forward. The static accessors give code
 * outside the class access to the socket, handler, pending flag, listener and SN, and destroy must
 * run once the socket closes.
 */
package com.branoro.msmartsdk.access.local;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.LogUtils;

import unnamed.HeartbeatHandlerCallback;
import unnamed.HeartbeatSendTask;

/**
 * 设备心跳
 * <p/>
 * 此类在设备连接成功后,启动心跳功能,
 * 如果心跳机制判断设备无法连接,则回调 {@link DeviceHeartbeatListener#onHeartbeatFailed(String)} 方法.
 * <p/>
 * {@link #notifyDataSend(byte[])} 方法在发送数据后,进行相关数据处理
 * {@link #notifyDataReceive(byte[])} 方法在有数据接收后,进行心跳确认.
 */
public class DeviceHeartbeat {
    private final DeviceSocket socket;
    /**
     * 设备SN
     */
    private final String deviceSN;
    /**
     * 设备ID
     */
    private final String deviceID;

    /**
     * 心跳监听器.
     */
    private DeviceHeartbeatListener heartbeatListener;


    /**
     * 心跳默认开启
     */
    private boolean enabled = true;


    /**
     * 标识设备心跳是否超时
     */
    private volatile boolean heartbeatPending;
    /**
     * 处理心跳的 {@link Handler}
     */
    private volatile Handler handler;

    public static DeviceSocket getSocket(DeviceHeartbeat heartbeat) {
        return heartbeat.socket;
    }

    public static boolean setHeartbeatPending(DeviceHeartbeat heartbeat, boolean pending) {
        heartbeat.heartbeatPending = pending;
        return pending;
    }

    public static Handler getHandler(DeviceHeartbeat heartbeat) {
        return heartbeat.handler;
    }

    public static boolean isHeartbeatPending(DeviceHeartbeat heartbeat) {
        return heartbeat.heartbeatPending;
    }

    /**
     * 构造心跳包(类型 123)并在线程池中发送.
     */
    public static void sendHeartbeat(DeviceHeartbeat heartbeat) {
        // Without a handler the socket was not connected at construction, so nothing is sent.
        if (heartbeat.handler != null) {
            WifiDatagram datagram = WifiDatagram.buildDatagram(new byte[0], (short) 123, 0, heartbeat.deviceID, true, false);
            if (datagram == null) {
                throw new IllegalArgumentException();
            }
            byte[] data = datagram.toBytes();
            // The write runs on the shared AsyncTask pool, off the main looper;
            // notifyDataSend(null) then posts the 3 s message and moves the next 4097 ten seconds
            // out, as any send does.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new HeartbeatSendTask(heartbeat, data));
            heartbeat.notifyDataSend(null);
        }
    }

    public static DeviceHeartbeatListener getHeartbeatListener(DeviceHeartbeat heartbeat) {
        return heartbeat.heartbeatListener;
    }

    public static String getDeviceSN(DeviceHeartbeat heartbeat) {
        return heartbeat.deviceSN;
    }

    public DeviceHeartbeat(DeviceSocket socket, String deviceSN, String deviceID) {
        this.socket = socket;
        this.deviceSN = deviceSN;
        this.deviceID = deviceID;

        // Socket还没准备好
        if ((this.socket == null) || !this.socket.isConnected()) {
            // With the handler left null, the notify methods and sendHeartbeat do nothing and no
            // timer ever runs for this instance.
            LogUtils.e("Socket not connected!");
            return;
        }
        Handler.Callback callback = new HeartbeatHandlerCallback(this);
        // Messages are handled on the main looper, so the callback runs on the main thread.
        handler = new Handler(Looper.getMainLooper(), callback);

        // 首次心跳消息,10s后触发
        this.handler.removeMessages(4097);
        this.handler.sendEmptyMessageDelayed(4097, 10 * 1000);
    }

    /**
     * 在每次发送数据后的回调.
     */
    public void notifyDataSend(byte[] data) {
        if (handler == null || !enabled) {
            return;
        }

        // Posted without removing earlier copies, so three sends within 3 s leave three 4099
        // messages queued until a receive removes them.
        this.handler.sendEmptyMessageDelayed(4099, 3000L);

        // 发送数据后,将定时心跳消息推迟10s
        this.handler.removeMessages(4097);
        this.handler.sendEmptyMessageDelayed(4097, 10 * 1000);

    }

    public void notifyDataReceive(byte[] data) {
        if (handler == null || !enabled) {
            return;
        }
        // Any received data counts as a reply: the pending flag is cleared and messages 4098, 4099
        // and 4100 are dropped.
        heartbeatPending = false;
        // 收到数据后,移除等待中的超时消息
        this.handler.removeMessages(4100);
        this.handler.removeMessages(4099);
        this.handler.removeMessages(4098);

        // 10s后再次触发心跳消息
        this.handler.removeMessages(4097);
        this.handler.sendEmptyMessageDelayed(4097, 10 * 1000);
    }

    /**
     * 对外设置是否开启心跳
     * @param enable
     */
    public void setHeartBeatEnable(boolean enable) {
        // Disabling removes all four message types; enabling again posts nothing, and the cycle
        // resumes with the next send or receive.
        enabled = enable;
        if (!enable && handler != null) {
            // 关闭时移除所有心跳相关的消息
            this.handler.removeMessages(4100);
            this.handler.removeMessages(4099);
            this.handler.removeMessages(4097);
            this.handler.removeMessages(4098);
        }
    }

    /**
     * 设置心跳监听器.
     * @param l
     */
    public void setHeartbeatListener(DeviceHeartbeatListener l) {
        heartbeatListener = l;
    }


    /**
     * 当Socket关闭后,必须调用此方法进行资源清理.
     */
    public void destroy() {
        // Removes all four timer messages and detaches the listener; the handler reference itself
        // is kept.
        heartbeatPending = false;
        if (handler != null) {
            handler.removeMessages(4100);
            handler.removeMessages(4099);
            handler.removeMessages(4098);
            handler.removeMessages(4097);
        }
        heartbeatListener = null;
    }

    /**
     * 设备心跳监听器
     */
    public interface DeviceHeartbeatListener {
        /**
         * 心跳失败的回调.
         */
        void onHeartbeatFailed(String deviceID);
    }
}
