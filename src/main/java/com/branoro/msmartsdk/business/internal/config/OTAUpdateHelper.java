/*
 * Drives one firmware session for a device from a main-thread handler, covering a version read, an
 * update push or a reboot. The public entry points store the inputs, set updateMode and post
 * message 1 to scan for the device's Wi-Fi access point, or message 3 to look for the device on
 * the LAN. Each message case starts one asynchronous step. That step's callback objects receive
 * this helper and reach its state through getHandler and the static setters and getters. The
 * running flag rejects a second session until onUpdateError or onUpdateComplete clears it, and
 * both of those restart device broadcast scanning.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.request.DeviceVersionRequest;
import com.branoro.msmartsdk.access.local.request.OTAUpdateRequest;
import com.branoro.msmartsdk.access.local.request.RebootRequest;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.DeviceVersionResult;
import com.branoro.msmartsdk.access.local.response.OTAUpdateResult;
import com.branoro.msmartsdk.access.local.response.RebootResult;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.ScanWifiTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import unnamed.OtaWifiFilter;
import unnamed.TftpServerRunnable;
import unnamed.OtaWifiScanCallback;
import unnamed.OtaApConnectCallback;
import unnamed.OtaLanDeviceFilter;
import unnamed.FindRouterDeviceCallback2;
import unnamed.ConnectDeviceListener2;
import unnamed.DeviceVersionCallback;
import unnamed.StartUpdateCallback;
import unnamed.RebootDeviceCallback;

public class OTAUpdateHelper {
    public static final int TFTP_SERVER_PORT = 6999;
    /**
     * Singleton instance. It is volatile so the double-checked lazy creation in getInstance
     * publishes a fully built object to other threads.
     */
    public static volatile OTAUpdateHelper sOTAUpdateHelper = null;
    private static final String tag = OTAUpdateHelper.class.getSimpleName();
    /**
     * Bound to the main looper, so every step in MessageCallback runs on the main thread whichever
     * thread posts the message. The Handler itself is not subclassed, so MessageCallback does all
     * the work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback());
    private String filePath = null;
    private Context context;
    private MSmartStepDataCallback<Bundle> callback;
    /**
     * Set when a session is accepted and cleared only by onUpdateError or onUpdateComplete. While
     * it is set, both public entry points reply with error 5888 instead of starting.
     */
    private boolean running = false;
    private String ssid;
    /**
     * Set to 1 by getDeviceCurrentVer, 2 by startOTAUpdate and 3 by beginReboot. Callbacks read it
     * through getUpdateMode.
     */
    private int updateMode;
    /**
     * Where the device was found on the network. Message 4 reads its IP and port, so setScanResult
     * must be called before that message is posted.
     */
    private DeviceScanResult scanResult;
    private boolean forceUpdate = false;
    /**
     * Channel used by messages 5, 6 and 7. When it is null, those steps end the session through
     * onUpdateError with a null message.
     */
    private DeviceChannel deviceChannel;
    private final TransportHelper transportHelper = new TransportHelper();

    /**
     * Looked up in DevicePoolManager by message 4 to obtain the device's channel. It is stored
     * through setDevice.
     */
    private Device device;

    private OTAUpdateHelper() {
    }

    /**
     * Double-checked lazy creation. The unlocked read skips locking once the instance exists, and
     * the second check inside the lock stops two racing threads from each building one.
     */
    public static OTAUpdateHelper getInstance() {
        if (sOTAUpdateHelper == null) {
            synchronized (DeviceConfiguredHelper.class) {
                if (sOTAUpdateHelper == null) {
                    sOTAUpdateHelper = new OTAUpdateHelper();
                }
            }
        }
        return sOTAUpdateHelper;
    }

    /**
     * Starts a version read. If a session is running, the callback gets error 5888 at once and no
     * argument is checked. Otherwise an empty SSID throws IllegalArgumentException before any
     * state changes. With ap true the flow begins with the access point scan (message 1),
     * otherwise with the LAN search (message 3).
     */
    public void getDeviceCurrentVer(Context context, String deviceSSID, boolean ap, MSmartStepDataCallback<Bundle> callback) {
        if (running) {
            LogUtils.e("getDeviceCurrentVer REPEAT_CALL");
            callback.onError(new MSmartErrorMessage(5888));
        } else {
            if (TextUtils.isEmpty(deviceSSID))
                throw new IllegalArgumentException("deviceSSID is Empty");
            this.updateMode = 1;
            this.context = context;
            this.callback = callback;
            this.ssid = deviceSSID;
            if (ap) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(3);
            }
            running = true;
            LogUtils.d(tag, "getDeviceCurrentVer ap:" + ap);
        }
    }

    /**
     * Works like getDeviceCurrentVer but sets mode 2 and also stores the firmware file path and
     * the force flag. An empty filePath or deviceSSID throws IllegalArgumentException, again only
     * when no session is running.
     */
    public void startOTAUpdate(Context context, String deviceSSID, String filePath, boolean ap, boolean isForceUpdate, MSmartStepDataCallback<Bundle> callback) {
        if (running) {
            callback.onError(new MSmartErrorMessage(5888));
        } else {
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(deviceSSID))
                throw new IllegalArgumentException("filePath or deviceSSID is Empty");
            this.updateMode = 2;
            this.context = context;
            this.callback = callback;
            this.ssid = deviceSSID;
            this.forceUpdate = isForceUpdate;
            this.filePath = filePath;
            if (ap) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(3);
            }
            running = true;
            LogUtils.d(tag, "startOTAUpdate 1104 ap:" + ap + "filePath:" + filePath);
        }
    }

    /**
     * Status 1 forwards progress to the caller as step 100 through onStepChanged. Statuses 2 to 4
     * are only logged, and any other code is ignored. Nothing here ends the session or clears
     * running.
     */
    public static void handleStatus(OTAUpdateHelper helper, int statusCode, int progress) {
        switch (statusCode) {
            case 1:
                if (helper.callback != null) {
                    helper.callback.onStepChanged(100, progress, null);
                }
                break;
            case 2:
                LogUtils.d("STATUS_BAD_MODE");
                break;
            case 3:
                LogUtils.d("STATUS_FILE_NOT_FIND");
                break;
            case 4:
                LogUtils.d("STATUS_SEND_OUTTIME");
                break;
            default:
                break;
        }
    }

    final class MessageCallback implements Handler.Callback {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                /**
                 * 发现WIFI热点
                 */
                case 1:
                    LogUtils.d(tag, "scanAP");
                    // Message 1 scans for the access point using a filter and a callback that both
                    // hold this helper. The scan runs on the shared AsyncTask pool, so the main
                    // thread is not blocked.
                    OtaWifiFilter filter = new OtaWifiFilter(OTAUpdateHelper.this);
                    OtaWifiScanCallback scanCallback = new OtaWifiScanCallback(OTAUpdateHelper.this); //发现AP的回调接口
                    //发现AP任务
                    ScanWifiTask scanWifiTask = new ScanWifiTask(OTAUpdateHelper.this.context, 10, filter, scanCallback);
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(scanWifiTask);
                    break;
                /**
                 * 连接设备热点
                 */
                case 2:
                    LogUtils.d(tag, "connectAp");
                    // Message 2 requires msg.obj to be the ScanResult of the access point to join.
                    // The connection gets a 30000 ms timeout and a fixed password passed under the
                    // "password" key of the extras bundle.
                    Bundle args = new Bundle();
                    args.putString("password", "12345678");
                    ConnectWifiTask connectWifiTask = new ConnectWifiTask(OTAUpdateHelper.this.context, 30000, (ScanResult) msg.obj, args);
                    // With reconnecting off, ConnectWifiTask reports success at once if the phone
                    // is already on that SSID.
                    connectWifiTask.setNeedReConnected(false);
                    connectWifiTask.setCallback(new OtaApConnectCallback(OTAUpdateHelper.this));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(connectWifiTask);
                    break;
                /**
                 * 发现设备
                 */
                case 3:
                    LogUtils.d(tag, "findDevice");
                    // Message 3 waits up to 10000 ms for a LAN broadcast accepted by the filter.
                    // The two-argument FindLanDeviceTask constructor makes the search continuous.
                    OtaLanDeviceFilter otaLanDeviceFilter = new OtaLanDeviceFilter(OTAUpdateHelper.this);
                    FindLanDeviceTask findLanDeviceTask = new FindLanDeviceTask(otaLanDeviceFilter, 10000);
                    findLanDeviceTask.setCallback(new FindRouterDeviceCallback2(OTAUpdateHelper.this));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(findLanDeviceTask);
                    break;
                /**
                 * 连接设备
                 */
                case 4:
                    LogUtils.d(tag, "connectDevice");
                    // Message 4 needs device and scanResult to be set beforehand. Heartbeats are
                    // turned off, and the listener is registered before the new IP and port are
                    // applied, so it is already in place for whatever the channel reports after
                    // the address change.
                    DeviceChannel channel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(device);
                    ConnectDeviceListener2 connectDeviceListener = new ConnectDeviceListener2(OTAUpdateHelper.this);
                    channel.setHeartBeatEnable(false);
                    channel.registerDeviceChannelListener(connectDeviceListener);
                    channel.updateIpAndPort(scanResult.getDeviceIP(), scanResult.getDevicePort());
                    break;
                /**
                 * 获取设备版本号
                 */
                case 5:
                    LogUtils.d(tag, "getDeviceVer");
                    if (deviceChannel == null) {
                        // The error is reported with a null message, and the flow ends.
                        onUpdateError(OTAUpdateHelper.this, null);
                    } else {
                        DeviceVersionRequest request = new DeviceVersionRequest();
                        // Builds the version query for the channel's device ID with a fresh
                        // message ID. The response is parsed into DeviceVersionResult and handed
                        // to DeviceVersionCallback.
                        TransportRequest versionRequest = new TransportRequest(deviceChannel.getDeviceID(), (short) 135, (short) -32633, WifiDatagram.createMessageID(), request.toBytes());
                        versionRequest.setNeedResponse(true);
                        transportHelper.transportData(deviceChannel, versionRequest, new DefaultDataResolver(DeviceVersionResult.class), new DeviceVersionCallback(OTAUpdateHelper.this));
                    }
                    break;
                /**
                 * 开始升级
                 */
                case 6:
                    LogUtils.d(tag, "startUpdate");
                    if (deviceChannel == null) {
                        onUpdateError(OTAUpdateHelper.this, null);
                    } else {
                        /**
                         * 启动tftp服务器
                         */
                        LogUtils.d(tag, "createTftpThread");
                        // The TFTP server thread starts before the update request is sent, so it
                        // is already running when the device receives the request. Broadcast
                        // scanning is then stopped for the transfer and is restarted only by
                        // onUpdateError or onUpdateComplete.
                        new Thread(new TftpServerRunnable(OTAUpdateHelper.this)).start();
                        /**
                         * 停止扫描设备
                         */
                        DeviceBroadcastManager.getInstance().stopScanDevice();
                        /**
                         * 设备开始下载文件
                         */
                        OTAUpdateRequest otaUpdateRequest = new OTAUpdateRequest();
                        // The update request waits up to 3 * 60 * 1000 = 180000 ms for its
                        // response, with heartbeats off. Of the two session-ending methods, only
                        // onUpdateError turns heartbeats back on.
                        TransportRequest startUpdateRequest = new TransportRequest(deviceChannel.getDeviceID(), (short) 136, (short) -32632, WifiDatagram.createMessageID(), otaUpdateRequest.toBytes(), 3 * 60 * 1000);
                        startUpdateRequest.setNeedResponse(true);
                        deviceChannel.setHeartBeatEnable(false);
                        transportHelper.transportData(deviceChannel, startUpdateRequest, new DefaultDataResolver(OTAUpdateResult.class), new StartUpdateCallback(OTAUpdateHelper.this));
                    }
                    break;
                case 7:
                    // Message 7 reboots without the retry flag.
                    rebootDevice(OTAUpdateHelper.this, false);
                    break;
                default:
                    break;

            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // because the Handler is not subclassed.
            return false;
        }
    }

    /**
     * Ends a session with a failure. It clears running so a new session can start, passes the
     * message (possibly null) to the callback, turns the channel heartbeat back on and restarts
     * the broadcast scanning that message 6 stopped.
     */
    public static void onUpdateError(OTAUpdateHelper helper, MSmartErrorMessage msmartErrorMessage) {
        helper.running = false;
        if (helper.callback != null) {
            helper.callback.onError(msmartErrorMessage);
        }
        if (helper.deviceChannel != null) {
            helper.deviceChannel.setHeartBeatEnable(true);
        }
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    /**
     * Ends a session successfully with the given result. Unlike onUpdateError, it leaves the
     * channel heartbeat as it is.
     */
    public static void onUpdateComplete(OTAUpdateHelper helper, Bundle result) {
        helper.running = false;
        if (helper.callback != null) {
            helper.callback.onComplete(result);
        }
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    /**
     * Returns false and ends the flow through onUpdateError with a null message when no channel is
     * known. The reboot request waits up to 10000 ms for a response.
     */
    static public boolean rebootDevice(OTAUpdateHelper helper, boolean retryOnReboot) {
        LogUtils.d(tag, "rebootDevice retry:"+retryOnReboot);
        if (helper.deviceChannel == null) {
            onUpdateError(helper, null);
            return false;
        }
        RebootRequest request = new RebootRequest();
        TransportRequest rebootRequest = new TransportRequest(helper.deviceChannel.getDeviceID(), (short) 130, (short) -32638, WifiDatagram.createMessageID(), request.toBytes(), 10000);
        rebootRequest.setNeedResponse(true);
        // retryOnReboot goes to RebootDeviceCallback together with this helper. The method returns
        // true as soon as the request is handed to the transport, before any response arrives.
        helper.transportHelper.transportData(helper.deviceChannel, rebootRequest, new DefaultDataResolver(RebootResult.class), new RebootDeviceCallback(helper, retryOnReboot));
        return true;
    }


    /**
     * This accessor and the static setters and getters below let the separate callback classes,
     * which are given the helper instance, read and change its private state.
     */
    static public Handler getHandler(OTAUpdateHelper helper) {
        return helper.handler;
    }

    static public Device setDevice(OTAUpdateHelper helper, Device device) {
        helper.device = device;
        return device;
    }

    static public DeviceChannel setDeviceChannel(OTAUpdateHelper helper, DeviceChannel deviceChannel) {
        helper.deviceChannel = deviceChannel;
        return deviceChannel;
    }

    static public DeviceScanResult setScanResult(OTAUpdateHelper helper, DeviceScanResult scanResult) {
        helper.scanResult = scanResult;
        return scanResult;
    }

    public static String getTag() {
        return tag;
    }

    public static String getSsid(OTAUpdateHelper helper) {
        return helper.ssid;
    }

    public static Device getDevice(OTAUpdateHelper helper) {
        return helper.device;
    }

    public static DeviceChannel getDeviceChannel(OTAUpdateHelper helper) {
        return helper.deviceChannel;
    }

    public static int getUpdateMode(OTAUpdateHelper helper) {
        return helper.updateMode;
    }

    public static boolean isForceUpdate(OTAUpdateHelper helper) {
    return helper.forceUpdate;
    }

    /**
     * Switches the session to mode 3 and restarts it from the access point scan (message 1). It
     * neither checks nor sets running, and keeps the stored SSID, channel and callback.
     */
    public static void  beginReboot(OTAUpdateHelper helper)
    {
        final int TYPE_REBOOT = 3;
        helper.updateMode = TYPE_REBOOT;
        helper.handler.sendEmptyMessage(1);
        LogUtils.d(tag, "rebootDevice");
    }

    public static String getFilePath(OTAUpdateHelper helper) {
        return helper.filePath;
    }
}
