/*
 * Finds devices on the local network by broadcasting a scan request over UDP and collecting the
 * replies through one shared data receiver. startScanDevice sets up a dedicated looper thread on
 * its first call, binds the receiver to ports 7083, 15000 and the send port, and then posts
 * message 1 to that thread's handler; stopScanDevice undoes these steps. The static accessors give
 * code outside the class access to the scanning flag, handler, timeout and listener set. Listeners
 * hear of scan start, each device found and scan completion.
 */
package com.branoro.msmartsdk.access.local;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.local.request.DeviceScanRequest;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.net.DatagramPacket;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import unnamed.MulticastDataReceiver;
import unnamed.ScanHandlerCallback;

/**
 * 设备广播管理
 */
public class DeviceBroadcastManager {
    /**
     * Null until the first start and again after stop; runs on the looper of scanThread.
     */
    private Handler scanHandler;
    private HandlerThread scanThread;
    /**
     * Port of the send socket, read during setup and returned by every startScanDevice call after
     * that.
     */
    private int sendPort = 0;

    public final UDPDatagramManager.UDPDataReceiver mMulticastDataReceiver = new MulticastDataReceiver(this);
    private final Handler.Callback callback = new ScanHandlerCallback(this);
    /**
     * Shared instance returned by getInstance; because the constructor is public, separate
     * instances can still be created.
     */
    private static final DeviceBroadcastManager instance = new DeviceBroadcastManager();
    /**
     * volatile, so a thread that does not hold the monitor still reads the latest value written by
     * start or stop.
     */
    private volatile boolean scanning;
    /**
     * Copy-on-write set: the notify methods iterate over a snapshot, so listeners may add or
     * remove themselves during a callback, and adding the same listener twice has no effect.
     */
    private Set<DeviceBroadcastListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Default of 2000 ms, restored on every fresh start.
     */
    private int scanTimeout = 2000;

    public DeviceBroadcastManager() {

    }

    public static Set getListeners(DeviceBroadcastManager manager) {
        return manager.listeners;
    }

    /**
     * Blocks the calling thread for about two seconds while the same request is sent four times.
     */
    public static boolean sendScanRequest() {
        return sendScanBroadcast();
    }

    public static boolean isScanning(DeviceBroadcastManager manager) {
        return manager.scanning;
    }

    public static void notifyScanStart(DeviceBroadcastManager manager) {
        for (DeviceBroadcastListener l : manager.listeners) {
            l.onScanStart();
        }
    }

    public static void notifyScanComplete(DeviceBroadcastManager manager) {
        for (DeviceBroadcastListener l : manager.listeners) {
            l.onScanComplete();
        }
    }

    public static Handler getScanHandler(DeviceBroadcastManager manager) {
        return manager.scanHandler;
    }

    public static int getScanTimeout(DeviceBroadcastManager manager) {
        return manager.scanTimeout;
    }

    public static DeviceBroadcastManager getInstance() {
        return instance;
    }


    /**
     * 注册设备广播监听器
     */
    public boolean registerDeviceBroadcastListener(DeviceBroadcastListener l) {
        // Returns false for null or for a listener that is already registered.
        return l != null && listeners.add(l);
    }

    /**
     * 删除设备广播监听器
     */
    public boolean removeDeviceBroadcastListener(DeviceBroadcastListener l) {
        return l != null && listeners.remove(l);
    }

    /**
     * 开始扫描设备
     * <p>
     * 需要注册 {@link DeviceBroadcastListener} 才能监听扫描结果.
     */

    public synchronized int startScanDevice() {
        // Setup runs only when no scan is active, so repeated calls keep the thread, the port
        // bindings and the send port from the first call.
        if (!scanning) {
            scanThread = new HandlerThread("ScanDeviceThread");
            scanThread.start();
            scanHandler = new Handler(scanThread.getLooper(), callback);
            boolean ret = UDPDatagramManager.getInstance().registerUDPDataReceiver(7083, mMulticastDataReceiver);
            LogUtils.d("startScanDevice ret:" + ret);
            // A failed bind on port 7083 is reported to the SDK as event 4105.
            if (!ret) {
                MSmartEvent event = new MSmartEvent(4105, "upd port bind failed");
                MSmartEventCenter.getInstance().dispatchSDKEvent(event);
            }
            UDPDatagramManager.getInstance().registerUDPDataReceiver(15000, mMulticastDataReceiver);
            //注册发送端口的数据接收器
            UDPDatagramManager.getInstance().registerSendPortDataReceiver(mMulticastDataReceiver);
            // Read after the send-port receiver is registered, then published in event 4106 with
            // the port stored in the bundle under "port".
            sendPort = UDPDatagramManager.getInstance().getSendPort();
            Bundle bundle = new Bundle();
            bundle.putInt("port", sendPort);
            LogUtils.d("port:" + sendPort);
            MSmartEvent event = new MSmartEvent(4106, "upd port:" + sendPort, bundle);
            MSmartEventCenter.getInstance().dispatchSDKEvent(event);
            scanTimeout = 2000;
            scanning = true;
        }
        // Removing any queued message 1 before posting keeps at most one pending, so rapid calls
        // collapse into a single scan trigger.
        scanHandler.removeMessages(1);
        scanHandler.sendEmptyMessage(1);
        return sendPort;
    }

    /**
     * 停止扫描设备
     */
    public synchronized void stopScanDevice() {
        // The flag is cleared before teardown; quitting the looper ends the thread, and the next
        // start builds a new one.
        if (scanning) {
            scanning = false;
            UDPDatagramManager.getInstance().removeUDPDataReceiver(7083, mMulticastDataReceiver);
            UDPDatagramManager.getInstance().removeUDPDataReceiver(15000, mMulticastDataReceiver);
            UDPDatagramManager.getInstance().closeSendUDPPort();
            scanThread.interrupt();
            scanThread.quit();
            scanHandler = null;
        }
    }


    /**
     * 发送扫描命令
     */

    private static boolean sendScanBroadcast() {

        boolean isOK = true;
        try {
            DeviceScanRequest scanDeviceCmd = new DeviceScanRequest();
            // Message type 146 wraps the scan request bytes, with a device ID built from two null
            // arguments; a null datagram throws IllegalArgumentException, which is not caught here
            // and reaches the caller.
            WifiDatagram datagram = WifiDatagram.buildDatagram(scanDeviceCmd.toBytes(), (short) 146, 0, Utils.createDeviceId(null, null), true, true);
            if (datagram == null) {
                throw new IllegalArgumentException("");
            }
            // Sets the response timeout field to 10000, encoded as bytes.
            datagram.setRespTimeout(Util.intToBytes(10000));
            // Addressed to the current network's broadcast address on port 6445.
            DatagramPacket dp = UDPDatagramManager.createDatagramPacket(datagram.toBytes(), UDPDatagramManager.getBroadcastAddress(SDKContext.getInstance().getContext()), 6445);
            // The same packet goes out four times, with waits of 200, 400, 600 and 800 ms (2000 ms
            // in total); an interrupt during a wait or an UnknownHostException makes the method
            // return false.
            UDPDatagramManager.getInstance().sendDatagram(dp, false);
            TimeUnit.MILLISECONDS.sleep(200);
            UDPDatagramManager.getInstance().sendDatagram(dp, false);
            TimeUnit.MILLISECONDS.sleep(400);
            UDPDatagramManager.getInstance().sendDatagram(dp, false);
            TimeUnit.MILLISECONDS.sleep(600);
            UDPDatagramManager.getInstance().sendDatagram(dp, false);
            TimeUnit.MILLISECONDS.sleep(800);
        } catch (InterruptedException | UnknownHostException e) {
            e.printStackTrace();
            isOK = false;
        }

        return isOK;

    }

    public interface DeviceBroadcastListener {
        void onReceiveDevice(DeviceScanResult device);

        void onScanStart();

        void onScanComplete();
    }

}
