/*
 * Runs device setup through the device's own access point as a step-by-step state machine on a
 * main-thread Handler. startConfigDevice stores the run's parameters and posts the first step.
 * Each step message carries the step kind in what, the reported step number in arg1 and a retry
 * count in arg2. MainMessageCallback records every message in currentStepMessage, runs the Wi-Fi,
 * AP connection and AP discovery steps itself, and passes each message on to whichever delegate
 * setDelegate installed: RetryStepCallback numbers its steps up to twelve and also reads basic
 * device info, while ConfigStepCallback numbers up to eleven and ends by searching WAN and LAN for
 * the device by random code. Errors go through handleError, which either stops the run or pauses
 * it for resumeConfigureDevice, and the configuring flag makes the handler drop any message that
 * arrives outside an active run.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.ErrorCode;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.request.DeviceCommandRequest;
import com.branoro.msmartsdk.access.local.request.SwitchAPToSTARequest;
import com.branoro.msmartsdk.access.local.request.WifiConfigRequest;
import com.branoro.msmartsdk.access.local.request.WriteDeviceIDRequest;
import com.branoro.msmartsdk.access.local.request.WriteWifiCfgRequest;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.GetA0InfoResult;
import com.branoro.msmartsdk.access.local.response.WriteDeviceIDResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.EnableWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.FindWanDeviceTask;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.WifiEnableCallback;
import unnamed.RouterConnectCallback;
import unnamed.ApConnectCallback;
import unnamed.SsidDeviceFilter;
import unnamed.ApDeviceFindCallback;
import unnamed.DeviceConnectListener;
import unnamed.WriteDeviceIdCallback;
import unnamed.DeviceInfoCallback;
import unnamed.WriteWifiConfigCallback;
import unnamed.SwitchApToStaCallback;
import unnamed.ReconnectRouterCallback;
import unnamed.SsidDeviceFilter2;
import unnamed.FindRouterDeviceCallback;
import unnamed.ConnectDeviceListener;
import unnamed.WriteDeviceIdCallback2;
import unnamed.WifiConfigCallback;
import unnamed.ReconnectRouterStepCallback;
import unnamed.SsidOrRandomCodeFilter;
import unnamed.FindRouterDeviceStepCallback;
import unnamed.WanDeviceFilter;
import unnamed.WanDeviceCallback;

/**
 * Singleton that drives one run at a time. The public entry points are synchronized, and the
 * configuring and waitingForUser flags decide what they may do.
 */
public class DeviceApConfigHelper implements ErrorCode {

    /**
     * Retry levels. Of these, this class compares only RETRY_LESS: when retryLevel equals it, the
     * write-ID, basic-info and switch-to-STA steps send nothing to the device and post the
     * following step instead. The Wi-Fi config step is never skipped.
     */
    public static final int RETRY_MOST = 15;
    public static final int RETRY_MORE = 5;
    public static final int RETRY_LESS = 2;
    public static final int RETRY_NONE = 0;

    /**
     * Values of Message.what, one per step kind, that the handler callbacks switch on. arg1
     * carries the step number reported to the caller and arg2 a retry count that retryStep spends.
     */
    public static final int MSG_DELAY = 0;
    public static final int MSG_ENABLE_WIFI = 1;
    public static final int MSG_CONNECT_ROUTER = 2;
    public static final int MSG_CONNECT_AP = 3;
    public static final int MSG_FIND_DEVICE_IN_AP = 4;
    public static final int MSG_CONNECT_DEVICE = 5;
    public static final int MSG_WRITE_ID = 6;
    public static final int MSG_GET_A0 = 7;
    public static final int MSG_WRITE_WIFI_CONFIG = 8;
    public static final int MSG_SWITCH_AP_TO_STA = 9;
    public static final int MSG_RECONNECT_ROUTER = 10;
    public static final int MSG_FIND_DEVICE_IN_ROUTER = 11;
    public static final int MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN = 12;
    public static final int MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN_LAN = 13;
    public static final int MSG_ACTIVE_DEVICE = 14;
    public static final int MSG_CONFIG_DEVICE_COMPLETE = 15;
    /**
     * Raised by the twelve-step Wi-Fi config step when the router's security type maps to none of
     * the open, WEP or PSK codes that step can send.
     */
    public static final int ERROR_CODE_NOT_SUPPORT_ROUTER = -3;
    private static final String TAG = DeviceApConfigHelper.class.getSimpleName();

    /**
     * Created lazily by getInstance and kept for the process. startConfigDevice overwrites the
     * parameter fields, but deviceChannel, deviceScanResult and retryLevel change only through
     * their setters, and currentStepMessage only in the handler.
     */
    private static DeviceApConfigHelper sInstance = null;
    /**
     * Runs the router-side LAN search of the twelve-step flow one task at a time. It is static and
     * so shared by every run: a new search waits behind one still in progress.
     */
    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Application context only, so the long-lived singleton does not keep an Activity alive.
     */
    private Context context;
    private MSmartStepDataCallback<Bundle> stepCallback;
    /**
     * Scan result for the device found on its AP. The connect and basic-info steps dereference it
     * without a check, so it must be stored through setDeviceScanResult before MSG_CONNECT_DEVICE.
     */
    private DeviceScanResult deviceScanResult;
    /**
     * The device being configured. It is created per run with only its SSID, filled in by later
     * steps (ID, SN, type, name), and handed to onComplete as a Bundle.
     */
    private Device device;
    private String routerSSID;
    private String deviceSSID;
    private String routerBSSID;
    private String routerPassword;
    private String devicePassword;
    /**
     * Replaced by the parameter value in startConfigDevice. isMatchBySsid treats an empty or null
     * value as no random code.
     */
    private String randomCodeStr = "";
    /**
     * Random code bytes sent to the device in the eleven-step WifiConfigRequest.
     */
    private byte[] randomCodeArray;
    /**
     * Set only while the eleven-step WAN/LAN search runs. onFindRandomResult cancels them and sets
     * them to null, and it is both being null after a failure that raises the error.
     */
    private FindLanDeviceTask lanDeviceTask;
    private FindWanDeviceTask wanDeviceTask;
    private String messageId;

    /**
     * Total step count passed with every onStepChanged. It is 12 at start and can be changed
     * through setMainStep.
     */
    private int mainStep;
    /**
     * Highest step number reported so far. Each step case reports only when its number exceeds
     * this, so retried or resumed steps do not repeat a progress callback.
     */
    private int currentStep;
    /**
     * True while a run is active; the handler drops every message while it is false. It is
     * volatile because the public methods may run off the main thread that reads it.
     */
    private volatile boolean configuring;
    /**
     * True while a run is paused after a user-actionable error; only then can
     * resumeConfigureDevice replay the step.
     */
    private volatile boolean waitingForUser;
    /**
     * Field copy of the last message the handler processed. resumeConfigureDevice replays it, and
     * retryStep reposts it with one fewer retry. It is a plain Message that is never itself
     * enqueued.
     */
    private Message currentStepMessage;

    private final TransportHelper transportHelper = new TransportHelper();

    /**
     * Security capability strings; WifiMonitor.parseCapability turns them into the security type
     * used for connecting and for the Wi-Fi config.
     */
    private String deviceSecurityParams;
    private String routerSecurityParams;
    /**
     * Set through setRetryLevel and compared only against RETRY_LESS.
     */
    private int retryLevel;
    /**
     * Set through setDeviceChannel. Each step that sends to the device first checks it for
     * non-null and connected, and reports error 4612 otherwise.
     */
    private DeviceChannel deviceChannel;

    /**
     * Recomputed from the device SSID on every start.
     */
    private boolean isGateway = false;

    /**
     * All steps run on the main looper, so the step callbacks never run at the same time as each
     * other. MainMessageCallback always returns true or its delegate's true, so
     * Handler.handleMessage is never reached.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new MainMessageCallback());


    private DeviceApConfigHelper() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers share one instance.
     */
    public static synchronized DeviceApConfigHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceApConfigHelper();
        }

        return sInstance;
    }

    /**
     * Returns false without changing anything while a run is active, and true once the first step
     * is posted and scanning has started.
     */
    public synchronized boolean startConfigDevice(Context context, DeviceApConfigParams params, MSmartStepDataCallback<Bundle> callback) {
        if (configuring) {
            return false;
        }
        // A run paused for the user is abandoned here: stopConfigDevice clears both flags and
        // removes its pending step before the new parameters replace the old ones.
        if(waitingForUser){
            stopConfigDevice();
        }

        this.context = context.getApplicationContext();
        this.stepCallback = callback;
        this.deviceSSID = params.getDeviceSSID();
        this.devicePassword = params.getDevicePassword();
        this.deviceSecurityParams = params.getDeviceSecurityParams();
        // An empty device security string falls back to "WPA", which parseCapability then maps for
        // the AP connection.
        if (TextUtils.isEmpty(deviceSecurityParams)) {
            deviceSecurityParams = "WPA";
        }
        this.routerSSID = params.getRouterSSID();
        this.routerBSSID = params.getRouterBSSID();
        this.routerPassword = params.getRouterPassword();
        this.routerSecurityParams = params.getRouterSecurityParams();
        this.randomCodeArray = params.getRandomCodeArray();
        this.randomCodeStr = params.getRandomCodeStr();
        this.messageId = params.getMsgID();

        this.device = new Device();
        device.setDeviceSSID(deviceSSID);
        // Router SSID and password are handed to SstInitManager before any step runs.
        SstInitManager.getInstance().initWifiInfo(routerSSID, routerPassword);

        // The device type is parsed from the SSID and compared with 0x16. isGateway then changes
        // the connect and activate steps of ConfigStepCallback.
        if (Util.getDeviceTypeFromSSID(this.deviceSSID) == 0x16) {
            isGateway = true;
        } else {
            isGateway = false;
        }

        // configuring must be true before the first message is posted, because the handler drops
        // messages while it is false. currentStep 0 lets step 1 report, and mainStep 12 is the
        // total sent with each report.
        configuring = true;
        currentStep = 0;
        mainStep = 12;
        // Search tasks from an earlier run are forgotten, so onFindRandomResult counts only this
        // run's.
        lanDeviceTask = null;
        wanDeviceTask = null;

        LogUtils.i(TAG, "start configure device : " + "params = " + params.toString() + " mIsGateway:" + isGateway);

        // Step 1 with retry count 0 is posted, not run inline, so it executes on the main looper
        // like every later step.
        handler.sendMessage(getStepMessage(MSG_ENABLE_WIFI, 1, 0));
        // Device scanning runs alongside the steps. It is stopped by stopConfigDevice, by
        // handleError, and at completion.
        DeviceBroadcastManager.getInstance().startScanDevice();
        return true;
    }

    /**
     * Replays the step that failed with a user-actionable error. After completion
     * currentStepMessage is null, and outside a pause waitingForUser is false; either way this
     * returns false.
     */
    public synchronized boolean resumeConfigureDevice() {
        if (currentStepMessage != null) {
            LogUtils.i(TAG, "resumeConfigureDevice what:" + currentStepMessage.what + " arg1:" + currentStepMessage.arg1);
        }
        if (waitingForUser && currentStepMessage != null) {
            waitingForUser = false;
            configuring = true;

            // A freshly obtained message receives the recorded values through copyFrom; the record
            // itself stays unsent because the handler overwrites it on each step. The replay keeps
            // the recorded step number and retry count.
            Message msg = handler.obtainMessage();
            msg.copyFrom(currentStepMessage);
            handler.sendMessage(msg);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends a run or a pause. Only pending messages with the current step's what code are removed;
     * any other step still queued is dropped by the handler's configuring check. The run's fields
     * stay as they are until the next start.
     */
    public synchronized void stopConfigDevice() {
        if (configuring || waitingForUser) {
            configuring = false;
            waitingForUser = false;
            if (currentStepMessage != null) {
                handler.removeMessages(currentStepMessage.what);
            }
            DeviceBroadcastManager.getInstance().stopScanDevice();
        }
        LogUtils.w(TAG, "stop confiugre");
    }

    /**
     * With userOperate true the error is flagged for the user and the run pauses so
     * resumeConfigureDevice can replay the step; otherwise the run stops. onError is sent only
     * while configuring, so an error after a stop, a pause or completion is not reported.
     */
    private void handleError(MSmartErrorMessage error, boolean userOperate) {
        if (userOperate) {
            error.setUserOperate(true);
        }
        if (configuring && stepCallback != null) {
            stepCallback.onError(error);
        }

        if (!userOperate) {
            stopConfigDevice();
        } else {
            // Clearing configuring makes queued step messages drop, and setting waitingForUser is
            // what allows resumeConfigureDevice.
            configuring = false;
            waitingForUser = true;
        }
        // Scanning stops in both branches. In the stop branch stopConfigDevice has already done it
        // whenever a run or pause was active.
        DeviceBroadcastManager.getInstance().stopScanDevice();
    }

    /**
     * Primary Handler callback. It records each message, runs steps 1 to 4 itself, then passes the
     * message to the delegate if one is set.
     */
    public final class MainMessageCallback implements Handler.Callback {
        public final DeviceApConfigHelper helper = DeviceApConfigHelper.this;

        // receives every message after the first steps have been handled here
        private Handler.Callback delegate;

        MainMessageCallback() {
        }

        @Override
        public final boolean handleMessage(Message msg) {
            // Dropping messages outside a run is what makes stop, pause and completion hold for
            // steps already queued or posted later by task callbacks.
            if (!configuring) {
                return true;
            }

            // The fields are copied rather than keeping the incoming Message, because the looper
            // recycles that message after dispatch and a kept reference would later show reused
            // values.
            if (currentStepMessage == null) {
                currentStepMessage = new Message();
            }
            currentStepMessage.what = msg.what;
            currentStepMessage.arg1 = msg.arg1;
            currentStepMessage.arg2 = msg.arg2;
            currentStepMessage.obj = msg.obj;

            LogUtils.d("handleMessage mCurStepMsg what:" + currentStepMessage.what + " arg1:" + currentStepMessage.arg1 + " arg2:" + currentStepMessage.arg2 +
                    " msg what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);

            switch (msg.what) {

                case MSG_ENABLE_WIFI: {
                    LogUtils.i("Step:" + msg.arg1 + "  des: " + MSmartDeviceConfigStep.ENABLE_WIFI.toString() + "-- " + MSmartDeviceConfigStep.ENABLE_WIFI.ordinal());
                    // This step takes its number from arg1. A retry posts the same number, which
                    // then does not report again.
                    if (msg.arg1 > currentStep) {
                        currentStep = msg.arg1;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.ENABLE_WIFI.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // Starting at step 1 clears any delegate left from an earlier run. Because
                    // this happens before the forward at the end, the enable-Wi-Fi message itself
                    // never reaches a delegate.
                    delegate = null;
                    // The Wi-Fi enable task is given the context and 5000 and runs on the shared
                    // AsyncTask pool; WifiEnableCallback receives its outcome.
                    EnableWifiTask task = new EnableWifiTask(context, 5000);
                    task.setCallback(new WifiEnableCallback(this));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                    break;
                }

                case MSG_CONNECT_ROUTER: {
                    LogUtils.i("Step:" + msg.arg1 + "  des: " + MSmartDeviceConfigStep.CONNECT_ROUTER.toString() + "-- " + MSmartDeviceConfigStep.CONNECT_ROUTER.ordinal());
                    if (msg.arg1 > currentStep) {
                        currentStep = msg.arg1;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.CONNECT_ROUTER.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // Connects the phone to the router. The password goes under the "password"
                    // key, and the security type comes from the router capability string. The task
                    // is told not to reconnect and reports to RouterConnectCallback.
                    Bundle parameters = new Bundle();
                    parameters.putString("password", routerPassword);
                    WifiMonitor.SecurityType securityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(routerSecurityParams);
                    ConnectWifiTask task = new ConnectWifiTask(context, 30 * 1000, getRouterSSID(DeviceApConfigHelper.this), securityType, parameters);
                    task.setNeedReConnected(false);
                    task.setCallback(new RouterConnectCallback(this));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                    break;
                }

                case MSG_CONNECT_AP: {
                    LogUtils.i("Step:" + 3 + "  des: " + MSmartDeviceConfigStep.CONNECT_DEVICE_AP.toString() + "-- " + MSmartDeviceConfigStep.CONNECT_DEVICE_AP.ordinal());
                    // Unlike the first two steps, this one always reports step 3, whatever arg1
                    // holds.
                    if (3 > currentStep) {
                        currentStep = 3;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.CONNECT_DEVICE_AP.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }
                    LogUtils.d(TAG, "MSG_CONNECT_AP mDeviceSSID:" + deviceSSID);

                    // Connects to the device's access point with the device password and the
                    // device security type, which defaults to WPA in startConfigDevice. The
                    // outcome goes to ApConnectCallback.
                    Bundle parameters = new Bundle();
                    parameters.putString("password", devicePassword);
                    WifiMonitor.SecurityType securityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(deviceSecurityParams);
                    ConnectWifiTask task = new ConnectWifiTask(context, 30 * 1000, getDeviceSSID(DeviceApConfigHelper.this), securityType, parameters);
                    task.setNeedReConnected(false);
                    task.setCallback(new ApConnectCallback(this));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                    break;
                }

                case MSG_FIND_DEVICE_IN_AP: {
                    LogUtils.i("MSG_FIND_DEVICE_IN_AP msg.arg2：" + msg.arg2 + " what:" + msg.what);
                    LogUtils.i("Step:" + 4 + "  des: " + MSmartDeviceConfigStep.FIND_DEVICE_IN_AP.toString() + "-- " + MSmartDeviceConfigStep.FIND_DEVICE_IN_AP.ordinal());
                    if (4 > currentStep) {
                        currentStep = 4;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.FIND_DEVICE_IN_AP.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // Looks for the device on the AP network, with SsidDeviceFilter selecting
                    // results and 5000 passed to the task. ApDeviceFindCallback receives what is
                    // found.
                    FindLanDeviceTask task = new FindLanDeviceTask(new SsidDeviceFilter(this), 5000);
                    task.setCallback(new ApDeviceFindCallback(this));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                    break;
                }

                default:
                    break;
            }
            // Every message except enable-Wi-Fi reaches the delegate once one is set, and the
            // delegate's return value becomes this callback's.
            if (delegate != null) {
                return delegate.handleMessage(msg);
            }
            return true;
        }

        /**
         * Returns the callback just stored. The only other place that changes the delegate is the
         * enable-Wi-Fi step, which clears it.
         */
        public Handler.Callback setDelegate(Handler.Callback callback) {
            delegate = callback;
            return delegate;
        }
    }

    /**
     * Delegate for the twelve-step flow. Each case reports a fixed step number (5 to 12), while
     * next-step messages are built with msg.arg1 + 1; for example a write-ID message with arg1 6
     * posts basic-info with arg1 7.
     */
    public final class RetryStepCallback implements Handler.Callback {
        public final DeviceApConfigHelper helper = DeviceApConfigHelper.this, outer = helper;

        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_DEVICE:
                    LogUtils.i("Step:" + 5 + "  des: " + MSmartDeviceConfigStep.CONNECT_DEVICE.toString() + "-- " + MSmartDeviceConfigStep.CONNECT_DEVICE.ordinal());
                    if (5 > currentStep) {
                        currentStep = 5;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.CONNECT_DEVICE.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // The channel comes from the device pool for this device, and the scan
                    // result's IP and port are pushed into it after DeviceConnectListener is
                    // registered. Neither the lookup result nor deviceScanResult is null-checked,
                    // so both must exist by this step.
                    DeviceChannel deviceChannel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(getDevice(DeviceApConfigHelper.this));
                    deviceChannel.registerDeviceChannelListener(new DeviceConnectListener(this));
                    deviceChannel.updateIpAndPort(deviceScanResult.getDeviceIP(), deviceScanResult.getDevicePort());
                    break;

                case MSG_WRITE_ID:
                    LogUtils.i("Step:" + 6 + "  des: " + MSmartDeviceConfigStep.WRITE_DEVICE_ID.toString() + "-- " + MSmartDeviceConfigStep.WRITE_DEVICE_ID.ordinal());
                    if (6 > currentStep) {
                        currentStep = 6;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.WRITE_DEVICE_ID.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // The local value is only logged; the SST TCP status for the device SN is set
                    // to 0 here, and the reconnect step later sets it to 1.
                    int tcpStatus = 0;

                    LogUtils.d(TAG, "start setSSTStatus: " + tcpStatus);
                    SstInitManager.getInstance().setSstTcpStatus(getDevice(DeviceApConfigHelper.this).getDeviceSN(), 0);
                    // Skip at RETRY_LESS: basic-info is posted with the next step number and a
                    // retry count of 0.
                    if (getRetryLevel(DeviceApConfigHelper.this) == RETRY_LESS) {
                        handler.sendMessage(getStepMessage(MSG_GET_A0, msg.arg1 + 1, 0));

                    } else {


                        // createDeviceId with no SN and no type gives the ID used for comparison.
                        // A device ID equal to it, or "0", counts as unset and a real one is
                        // written; any other ID skips the write.
                        String defaultID = Utils.createDeviceId(null, null);

                        if(defaultID.equals(getDevice(DeviceApConfigHelper.this).getDeviceID()) || getDevice(DeviceApConfigHelper.this).getDeviceID().equals("0")){
                            if (getDeviceChannel(DeviceApConfigHelper.this) != null && getDeviceChannel(DeviceApConfigHelper.this).isConnected()) {
                                // The new ID is built from the device SN and type. The request
                                // expects a response, which is decoded into WriteDeviceIDResult
                                // and passed to WriteDeviceIdCallback.
                                WriteDeviceIDRequest writeDeviceIDRequest = new WriteDeviceIDRequest(getDevice(DeviceApConfigHelper.this).getDeviceSN(),
                                        Utils.createDeviceId(getDevice(DeviceApConfigHelper.this).getDeviceSN(), getDevice(DeviceApConfigHelper.this).getDeviceType()));
                                TransportRequest writeDeviceIdTransportRequest = new TransportRequest(getDeviceChannel(DeviceApConfigHelper.this).getDeviceID(),
                                        (short) 67, (short) -32701, WifiDatagram.createMessageID(),
                                        writeDeviceIDRequest.toBytes());
                                writeDeviceIdTransportRequest.setNeedResponse(true);
                                transportHelper.transportData(getDeviceChannel(DeviceApConfigHelper.this), writeDeviceIdTransportRequest,
                                        new DefaultDataResolver(WriteDeviceIDResult.class), new WriteDeviceIdCallback(this));
                            } else {
                                // The recorded step's arg2 is the number of retries left. For
                                // example, a step arriving with 2 is retried with 1, then with 0,
                                // and if the channel is still not connected after that, error 4612
                                // stops the run.
                                if (getCurrentStepMessage(DeviceApConfigHelper.this).arg2 > 0) {
                                    LogUtils.i("Write device failed, retry :" + getCurrentStepMessage(DeviceApConfigHelper.this).arg2);
                                    retryStep(DeviceApConfigHelper.this);
                                } else {
                                    LogUtils.i("Write device id failed: Device not connected!");
                                    notifyError(DeviceApConfigHelper.this, new MSmartErrorMessage(4612, "Device not connected", null), false);
                                }
                            }

                        } else {
                            LogUtils.i("No need write device id: " + getDevice(DeviceApConfigHelper.this).getDeviceID());
                            // The ID is already set, so basic-info is posted directly with a retry
                            // count of 2; a delay of 0 acts like sendMessage.
                            handler.sendMessageDelayed(getStepMessage(MSG_GET_A0, msg.arg1 + 1, 2), 0);
                        }

                    }
                    break;

                case MSG_GET_A0:
                    LogUtils.i("Step:" + 7 + "  des: " + MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO.toString() + "-- " + MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO.ordinal());
                    if (7 > currentStep) {
                        currentStep = 7;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // Skip at RETRY_LESS: the Wi-Fi config step is posted next.
                    if (getRetryLevel(DeviceApConfigHelper.this) == RETRY_LESS) {
                        handler.sendMessage(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, 0));

                    } else {
                        if (getDeviceChannel(DeviceApConfigHelper.this) != null && getDeviceChannel(DeviceApConfigHelper.this).isConnected()) {
                            // Basic-info query: a device command built from the scan result's
                            // device type, a fresh UART message ID, command byte -96 and a 19-byte
                            // zero payload, wrapped in a transport request that expects a
                            // response. Unlike write-ID, this step has no retry branch.
                            DeviceCommandRequest getDeviceBasicInfo = new DeviceCommandRequest(
                                    deviceScanResult.getDeviceType(), UartDatagram.createMessageID(),
                                    (byte) -96, new byte[19]);
                            TransportRequest getDeviceBasicInfoTransportRequest = new TransportRequest(getDeviceChannel(DeviceApConfigHelper.this).getDeviceID(),
                                    (short) 32, (short) -32736, WifiDatagram.createMessageID(),
                                    getDeviceBasicInfo.toBytes());
                            getDeviceBasicInfoTransportRequest.setNeedResponse(true);
                            transportHelper.transportData(getDeviceChannel(DeviceApConfigHelper.this), getDeviceBasicInfoTransportRequest,
                                    new DefaultDataResolver(GetA0InfoResult.class), new DeviceInfoCallback(this));
                        } else {
                            LogUtils.i("Get device basic info failed: " + "Device not connected");
                            notifyError(DeviceApConfigHelper.this, new MSmartErrorMessage(4612, "Device not connected", null), false);
                        }
                    }
                    break;

                case MSG_WRITE_WIFI_CONFIG:
                    LogUtils.i("Step:" + 8 + "  des: " + MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION.toString() + "-- " + MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION.ordinal());
                    if (8 > currentStep) {
                        currentStep = 8;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    if (getDeviceChannel(DeviceApConfigHelper.this) != null && getDeviceChannel(DeviceApConfigHelper.this).isConnected()) {
                        WifiMonitor.SecurityType securityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(routerSecurityParams);
                        // The router security type is mapped to the byte the device receives: for
                        // example, a PSK router sends 2, WEP sends 1 and open sends 0.
                        byte security;
                        if (securityType == WifiMonitor.SecurityType.SECURITY_TYPE_WEP) {
                            security = 1;

                        } else if (WifiMonitor.SecurityType.SECURITY_TYPE_PSK == securityType) {
                            security = 2;

                        } else if (WifiMonitor.SecurityType.SECURITY_TYPE_NONE == securityType) {
                            security = 0;

                        } else {
                            // Any other type stops the run with ERROR_CODE_NOT_SUPPORT_ROUTER. The
                            // break leaves the switch, so no request is sent.
                            notifyError(DeviceApConfigHelper.this, new MSmartErrorMessage(ERROR_CODE_NOT_SUPPORT_ROUTER, "Not supported router security", null), false);
                            break;
                        }

                        // Sends router SSID, password and security byte. A response is requested
                        // but no resolver is given; WriteWifiConfigCallback receives the result
                        // together with this step's message.
                        WriteWifiCfgRequest writeWifiCfgRequest = new WriteWifiCfgRequest(getRouterSSID(DeviceApConfigHelper.this), routerPassword,
                                security);
                        TransportRequest writeWifiCfgRequestTransportRequest = new TransportRequest(getDeviceChannel(DeviceApConfigHelper.this).getDeviceID(),
                                (short) 104, (short) -32664, WifiDatagram.createMessageID(),
                                writeWifiCfgRequest.toBytes());
                        writeWifiCfgRequestTransportRequest.setNeedResponse(true);
                        transportHelper.transportData(getDeviceChannel(DeviceApConfigHelper.this), writeWifiCfgRequestTransportRequest,
                                null, new WriteWifiConfigCallback(this, msg));

                    } else {
                        LogUtils.i("Write wifi config failed: " + "Device not connected ");
                        notifyError(DeviceApConfigHelper.this, new MSmartErrorMessage(4612, "Device not connected", null), false);
                    }
                    break;

                case MSG_SWITCH_AP_TO_STA:
                    LogUtils.i("Step:" + 9 + "  des: " + MSmartDeviceConfigStep.SWITCH_STA.toString() + "-- " + MSmartDeviceConfigStep.SWITCH_STA.ordinal());
                    if (9 > currentStep) {
                        currentStep = 9;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.SWITCH_STA.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // Skip at RETRY_LESS: router reconnection is posted next.
                    if (getRetryLevel(DeviceApConfigHelper.this) == RETRY_LESS) {
                        handler.sendMessageDelayed(getStepMessage(MSG_RECONNECT_ROUTER, msg.arg1 + 1, 0), 0);

                    } else {
                        if (getDeviceChannel(DeviceApConfigHelper.this) != null && getDeviceChannel(DeviceApConfigHelper.this).isConnected()) {
                            // Heartbeat is turned on before the switch request is sent. The switch
                            // request asks for no response and reports to SwitchApToStaCallback.
                            getDeviceChannel(DeviceApConfigHelper.this).setHeartBeatEnable(true);
                            SwitchAPToSTARequest ignorSSIDRequest = new SwitchAPToSTARequest();
                            TransportRequest ignorSSIDTransportRequest = new TransportRequest(getDeviceChannel(DeviceApConfigHelper.this).getDeviceID(),
                                    (short) 129, (short) -32639, WifiDatagram.createMessageID(),
                                    ignorSSIDRequest.toBytes());
                            transportHelper.transportData(getDeviceChannel(DeviceApConfigHelper.this), ignorSSIDTransportRequest,
                                    null, new SwitchApToStaCallback(this));
                        } else {
                            LogUtils.i("Switch ap to sta failed: " + "Device not connected");
                            notifyError(DeviceApConfigHelper.this, new MSmartErrorMessage(4612, "Device not connected", null), false);
                        }
                    }
                    break;

                case MSG_RECONNECT_ROUTER:
                    LogUtils.i("Step:" + 10 + "  des: " + MSmartDeviceConfigStep.RECONNECT_ROUTER.toString() + "-- " + MSmartDeviceConfigStep.RECONNECT_ROUTER.ordinal());
                    if (10 > currentStep) {
                        currentStep = 10;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.RECONNECT_ROUTER.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // SST TCP status for the device SN becomes 1, after the 0 set in the write-ID
                    // step.
                    int tcpStatusCon = 1;
                    LogUtils.d(TAG, "start setSSTStatus: " + tcpStatusCon);
                    SstInitManager.getInstance().setSstTcpStatus(getDevice(DeviceApConfigHelper.this).getDeviceSN(), tcpStatusCon);

                    // Rejoins the router with the same SSID, password and security as step 2.
                    // ReconnectRouterCallback receives the outcome.
                    Bundle reconnectParameters = new Bundle();
                    reconnectParameters.putString("password", routerPassword);
                    WifiMonitor.SecurityType reconnectSecurityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(routerSecurityParams);
                    ConnectWifiTask reconnectTask = new ConnectWifiTask(context, 30 * 1000, getRouterSSID(DeviceApConfigHelper.this), reconnectSecurityType, reconnectParameters);
                    reconnectTask.setNeedReConnected(false);
                    reconnectTask.setCallback(new ReconnectRouterCallback(this));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(reconnectTask);
                    break;

                case MSG_FIND_DEVICE_IN_ROUTER:
                    LogUtils.i("MSG_FIND_DEVICE_IN_ROUTER msg.arg2: " + msg.arg2 + " nsg.what:" + msg.what);
                    LogUtils.i("Step:" + 11 + "  des: " + MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER.toString() + "-- " + MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER.ordinal());
                    if (11 > currentStep) {
                        currentStep = 11;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // Searches the router's LAN for 30 * 1000 with SsidDeviceFilter2, on the
                    // single-thread executor rather than the pool, so searches from successive
                    // runs queue behind each other.
                    FindLanDeviceTask findLanDeviceTask = new FindLanDeviceTask(new SsidDeviceFilter2(this), 30 * 1000);
                    findLanDeviceTask.setCallback(new FindRouterDeviceCallback(this));
                    singleThreadExecutor.execute(findLanDeviceTask);
                    break;

                case MSG_ACTIVE_DEVICE:
                    LogUtils.i("Step:" + 12 + "  des: " + MSmartDeviceConfigStep.ACTIVE_DEVICE.toString() + "-- " + MSmartDeviceConfigStep.ACTIVE_DEVICE.ordinal());
                    if (12 > currentStep) {
                        currentStep = 12;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.ACTIVE_DEVICE.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }
                    // An empty device name is replaced by one built from the device's SN and SSID.
                    if (TextUtils.isEmpty(getDevice(DeviceApConfigHelper.this).getDeviceName())) {
                        getDevice(DeviceApConfigHelper.this).setDeviceName(Utils.createDeviceName(null, getDevice(DeviceApConfigHelper.this).getDeviceSN(),
                                getDevice(DeviceApConfigHelper.this).getDeviceSSID()));
                    }
                    // The completion message has arg1 and arg2 of 0. It passes through
                    // MainMessageCallback, which records it, before arriving at the case below.
                    handler.sendEmptyMessage(MSG_CONFIG_DEVICE_COMPLETE);
                    break;

                case MSG_CONFIG_DEVICE_COMPLETE:
                    // configuring is cleared before onComplete, so a repeated completion or a late
                    // step message is dropped. onComplete receives the device converted to a
                    // Bundle.
                    if (configuring && stepCallback != null) {
                        configuring = false;
                        stepCallback.onComplete(ConvertUtils.convertDeviceToBundle(device, true, true));
                    }

                    waitingForUser = false;
                    // Clearing the record after the main callback stored the completion message
                    // makes resumeConfigureDevice return false from now on.
                    currentStepMessage = null;
                    DeviceBroadcastManager.getInstance().stopScanDevice();
                    break;

                default:
                    LogUtils.w(TAG, "should not be here!!! " + "msg.what:" + msg.what);
                    break;
            }
            return true;
        }
    }

    /**
     * Delegate for the eleven-step flow. It uses the same what codes with step numbers 5 to 11,
     * has no basic-info step, and finishes with the WAN/LAN random-code search.
     */
    public final class ConfigStepCallback implements Handler.Callback {
        public final DeviceApConfigHelper outer = DeviceApConfigHelper.this;
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_DEVICE:
                    LogUtils.i("Step:" + 5 + "  des: " + MSmartDeviceConfigStep.CONNECT_DEVICE.toString() + "-- " + MSmartDeviceConfigStep.CONNECT_DEVICE.ordinal());
                    if (5 > currentStep) {
                        currentStep = 5;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.CONNECT_DEVICE.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    DeviceChannel deviceChannel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(getDevice(DeviceApConfigHelper.this));
                    // ConnectDeviceListener also gets this step's message. Gateways keep the
                    // channel's own address; other devices get the scan result's IP and port, so
                    // deviceScanResult must be set for them.
                    deviceChannel.registerDeviceChannelListener(new ConnectDeviceListener(this, msg));
                    if (!isGateway(DeviceApConfigHelper.this)) {
                        deviceChannel.updateIpAndPort(deviceScanResult.getDeviceIP(), deviceScanResult.getDevicePort());
                    }
                    break;

                case MSG_WRITE_ID:
                    LogUtils.i("Step:" + 6 + "  des: " + MSmartDeviceConfigStep.WRITE_DEVICE_ID.toString() + "-- " + MSmartDeviceConfigStep.WRITE_DEVICE_ID.ordinal());
                    if (6 > currentStep) {
                        currentStep = 6;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.WRITE_DEVICE_ID.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // Three outcomes, checked in this order: RETRY_LESS skips to the Wi-Fi config
                    // step; an ID that is neither the no-SN default nor "0" also skips; otherwise
                    // the ID is written. A disconnected channel is reported at once, without a
                    // retry.
                    String defaultID = Utils.createDeviceId(null, null);
                    if (getRetryLevel(DeviceApConfigHelper.this) == RETRY_LESS) {
                        handler.sendMessageDelayed(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, 0), 0);

                    } else if (!defaultID.equals(getDevice(DeviceApConfigHelper.this).getDeviceID()) && !getDevice(DeviceApConfigHelper.this).getDeviceID().equals("0")) {
                        LogUtils.i("No need write device id: " + getDevice(DeviceApConfigHelper.this).getDeviceID());
                        handler.sendMessage(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, 0));

                    } else {
                        if (getDeviceChannel(DeviceApConfigHelper.this) != null && getDeviceChannel(DeviceApConfigHelper.this).isConnected()) {
                            WriteDeviceIDRequest writeDeviceIDRequest = new WriteDeviceIDRequest(getDevice(DeviceApConfigHelper.this).getDeviceSN(),
                                    Utils.createDeviceId(getDevice(DeviceApConfigHelper.this).getDeviceSN(), getDevice(DeviceApConfigHelper.this).getDeviceType()));
                            TransportRequest writeDeviceIdTransportRequest = new TransportRequest(getDeviceChannel(DeviceApConfigHelper.this).getDeviceID(),
                                    (short) 67, (short) -32701, WifiDatagram.createMessageID(),
                                    writeDeviceIDRequest.toBytes());
                            writeDeviceIdTransportRequest.setNeedResponse(true);
                            // The write result is decoded into WriteDeviceIDResult and passed,
                            // with this step's message, to WriteDeviceIdCallback2.
                            transportHelper.transportData(getDeviceChannel(DeviceApConfigHelper.this), writeDeviceIdTransportRequest,
                                    new DefaultDataResolver(WriteDeviceIDResult.class), new WriteDeviceIdCallback2(this, msg));
                        } else {
                            notifyError(DeviceApConfigHelper.this, new MSmartErrorMessage(4612, "Device not connected", null), false);
                        }
                    }
                    break;

                case MSG_WRITE_WIFI_CONFIG:
                    LogUtils.i("Step:" + 7 + "  des: " + MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION.toString() + "-- " + MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION.ordinal());
                    if (7 > currentStep) {
                        currentStep = 7;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    if (getDeviceChannel(DeviceApConfigHelper.this) != null && getDeviceChannel(DeviceApConfigHelper.this).isConnected()) {
                        // Besides SSID and password, this request carries the router BSSID and the
                        // random code bytes, and randomCodeStr is what the WAN search later uses.
                        // No response flag is set and no resolver is passed.
                        WifiConfigRequest wifiConfigRequest = new WifiConfigRequest(getRouterSSID(DeviceApConfigHelper.this), routerPassword,
                                routerBSSID, randomCodeArray);
                        TransportRequest writeWifiCfgRequestTransportRequest = new TransportRequest(getDeviceChannel(DeviceApConfigHelper.this).getDeviceID(),
                                (short) 112, (short) -32656, WifiDatagram.createMessageID(),
                                wifiConfigRequest.toBytes());
                        transportHelper.transportData(getDeviceChannel(DeviceApConfigHelper.this), writeWifiCfgRequestTransportRequest,
                                null, new WifiConfigCallback(this, msg));
                    } else {
                        notifyError(DeviceApConfigHelper.this, new MSmartErrorMessage(4612, "Device not connected", null), false);
                    }
                    break;

                case MSG_SWITCH_AP_TO_STA:
                    LogUtils.i("Step:" + 8 + "  des: " + MSmartDeviceConfigStep.SWITCH_STA.toString() + "-- " + MSmartDeviceConfigStep.SWITCH_STA.ordinal());
                    if (8 > currentStep) {
                        currentStep = 8;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.SWITCH_STA.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // Heartbeat is enabled whenever a channel exists, even if it is not connected.
                    // Outside RETRY_LESS this case sends nothing to the device and posts no next
                    // step.
                    if (getDeviceChannel(DeviceApConfigHelper.this) != null) {
                        getDeviceChannel(DeviceApConfigHelper.this).setHeartBeatEnable(true);
                    }

                    if (getRetryLevel(DeviceApConfigHelper.this) == RETRY_LESS) {
                        handler.sendMessageDelayed(getStepMessage(MSG_RECONNECT_ROUTER, msg.arg1 + 1, 0), 0);
                    }
                    break;

                case MSG_RECONNECT_ROUTER:
                    LogUtils.i("Step:" + 9 + "  des: " + MSmartDeviceConfigStep.RECONNECT_ROUTER.toString() + "-- " + MSmartDeviceConfigStep.RECONNECT_ROUTER.ordinal());
                    if (9 > currentStep) {
                        currentStep = 9;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.RECONNECT_ROUTER.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }
                    // Rejoins the router. ReconnectRouterStepCallback receives the outcome
                    // together with this step's message.
                    Bundle parameters = new Bundle();
                    parameters.putString("password", routerPassword);
                    WifiMonitor.SecurityType securityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(routerSecurityParams);
                    ConnectWifiTask task = new ConnectWifiTask(context, 30 * 1000, getRouterSSID(DeviceApConfigHelper.this), securityType, parameters);
                    task.setNeedReConnected(false);
                    task.setCallback(new ReconnectRouterStepCallback(this, msg));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                    break;

                case MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN_LAN:
                    LogUtils.i("Step:" + 10 + "  des: " + MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN_LAN.toString() + "-- " + MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN_LAN.ordinal());
                    if (10 > currentStep) {
                        currentStep = 10;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN_LAN.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }

                    // Both searches get 90 * 1000. They are stored in fields before starting so
                    // onFindRandomResult can cancel them; the WAN search, given the device SN and
                    // the random code string, is started first.
                    lanDeviceTask = new FindLanDeviceTask(new SsidOrRandomCodeFilter(this), 90 * 1000);
                    lanDeviceTask.setCallback(new FindRouterDeviceStepCallback(this));

                    wanDeviceTask = new FindWanDeviceTask(new WanDeviceFilter(this), getDevice(DeviceApConfigHelper.this).getDeviceSN(), getRandomCodeStr(DeviceApConfigHelper.this), 90 * 1000);
                    wanDeviceTask.setCallback(new WanDeviceCallback(this));
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(wanDeviceTask);
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(lanDeviceTask);
                    break;

                case MSG_ACTIVE_DEVICE:
                    LogUtils.i("Step:" + 11 + "  des: " + MSmartDeviceConfigStep.ACTIVE_DEVICE.toString() + "-- " + MSmartDeviceConfigStep.ACTIVE_DEVICE.ordinal());
                    if (11 > currentStep) {
                        currentStep = 11;
                        if (stepCallback != null) {
                            Bundle data = new Bundle();
                            data.putInt("step_name", MSmartDeviceConfigStep.ACTIVE_DEVICE.ordinal());
                            stepCallback.onStepChanged(mainStep, currentStep, data);
                        }
                    }
                    // Gateways skip the default-name fill; both branches post completion.
                    if (isGateway(DeviceApConfigHelper.this)) {
                        handler.sendEmptyMessage(MSG_CONFIG_DEVICE_COMPLETE);
                    } else {
                        if (TextUtils.isEmpty(getDevice(DeviceApConfigHelper.this).getDeviceName())) {
                            getDevice(DeviceApConfigHelper.this).setDeviceName(Utils.createDeviceName(null, getDevice(DeviceApConfigHelper.this).getDeviceSN(),
                                    getDevice(DeviceApConfigHelper.this).getDeviceSSID()));
                        }
                        handler.sendEmptyMessage(MSG_CONFIG_DEVICE_COMPLETE);
                    }
                    break;

                case MSG_CONFIG_DEVICE_COMPLETE:
                    // Same completion handling as the twelve-step flow: report once, then clear
                    // the pause flag and the recorded step and stop scanning.
                    if (configuring && stepCallback != null) {
                        configuring = false;
                        stepCallback.onComplete(ConvertUtils.convertDeviceToBundle(device, true, true));
                    }

                    waitingForUser = false;
                    currentStepMessage = null;
                    DeviceBroadcastManager.getInstance().stopScanDevice();
                    break;

                default:
                    LogUtils.w(TAG, "should not be here!!!");
                    break;
            }
            return true;
        }
    }

    public static String getTag() {
        return TAG;
    }

    // Names the extracted inner classes (package unnamed) call these accessors by.
    public static String getRouterSsid(DeviceApConfigHelper helper) { return getRouterSSID(helper); }
    public static void notifyFailure(DeviceApConfigHelper helper, MSmartErrorMessage errorMsg, boolean wait) { notifyError(helper, errorMsg, wait); }
    public static Message getCurrentMessage(DeviceApConfigHelper helper) { return getCurrentStepMessage(helper); }
    public static String getDeviceSsid(DeviceApConfigHelper helper) { return getDeviceSSID(helper); }
    public static String getRandomCode(DeviceApConfigHelper helper) { return getRandomCodeStr(helper); }
    public static void retryCurrentStep(DeviceApConfigHelper helper) { retryStep(helper); }
    public static DeviceScanResult setScanResult(DeviceApConfigHelper helper, DeviceScanResult scanResult) { return setDeviceScanResult(helper, scanResult); }
    public static void onFindDeviceResult(DeviceApConfigHelper helper, boolean success, boolean isLan, Device device, MSmartErrorMessage errorMsg) { onFindRandomResult(helper, success, isLan, device, errorMsg); }
    /** Without a random code the device found on the router is matched by its SSID. */
    public static boolean isMatchBySsid(DeviceApConfigHelper helper) { return TextUtils.isEmpty(helper.randomCodeStr); }

    /**
     * Exposes the step handler so other code can post step messages to this run.
     */
    public static Handler getHandler(DeviceApConfigHelper deviceApConfigHelper) {
        return deviceApConfigHelper.handler;
    }

    /**
     * Obtained from the handler, so the message targets it. The step goes into arg1 and level into
     * arg2, the retry count that retryStep decrements.
     */
    public Message getStepMessage(int what, int step, int level) {
        Message message = handler.obtainMessage(what, step, level);

        return message;
    }

    public static Message getCurrentStepMessage(DeviceApConfigHelper deviceApConfigHelper) {
        return deviceApConfigHelper.currentStepMessage;
    }

    public static String getRouterSSID(DeviceApConfigHelper deviceApConfigHelper) {
        return deviceApConfigHelper.routerSSID;
    }

    public static String getDeviceSSID(DeviceApConfigHelper deviceApConfigHelper) {
        return deviceApConfigHelper.deviceSSID;
    }

    public static Device getDevice(DeviceApConfigHelper deviceApConfigHelper) {
        return deviceApConfigHelper.device;
    }

    public static int getRetryLevel(DeviceApConfigHelper deviceApConfigHelper) {
        return deviceApConfigHelper.retryLevel;
    }

    /**
     * wait is passed to handleError as userOperate: true pauses the run, false stops it.
     */
    public static void notifyError(DeviceApConfigHelper deviceApConfigHelper, MSmartErrorMessage errorMsg, boolean wait) {
        deviceApConfigHelper.handleError(errorMsg, wait);
    }

    public static DeviceChannel getDeviceChannel(DeviceApConfigHelper deviceApConfigHelper) {
        return deviceApConfigHelper.deviceChannel;
    }

    /**
     * Stores and returns the channel that the device-request steps check before sending.
     */
    public static DeviceChannel setDeviceChannel(DeviceApConfigHelper deviceApConfigHelper, DeviceChannel channel) {
        deviceApConfigHelper.deviceChannel = channel;
        return channel;
    }

    public static DeviceScanResult setDeviceScanResult(DeviceApConfigHelper deviceApConfigHelper, DeviceScanResult scanResult) {
        deviceApConfigHelper.deviceScanResult = scanResult;
        return scanResult;
    }

    public static boolean isGateway(DeviceApConfigHelper deviceApConfigHelper) {
        return deviceApConfigHelper.isGateway;
    }

    public static String getRandomCodeStr(DeviceApConfigHelper deviceApConfigHelper) {
        return deviceApConfigHelper.randomCodeStr;
    }

    /**
     * Stores the level and returns it; only RETRY_LESS changes step behaviour.
     */
    public static int setRetryLevel(DeviceApConfigHelper deviceApConfigHelper, int level) {
        deviceApConfigHelper.retryLevel = level;
        return deviceApConfigHelper.retryLevel;
    }

    /**
     * Needs a recorded step. The recorded arg2 is decremented in place and a new message with the
     * same what and step is posted, e.g. arg2 3 becomes 2 in both. There is no lower bound, so
     * callers must check arg2 > 0 first, as the write-ID case does.
     */
    public static void retryStep(DeviceApConfigHelper deviceApConfigHelper) {
        LogUtils.e(TAG, "retryStep");
        deviceApConfigHelper.currentStepMessage.arg2--;
        Message message = deviceApConfigHelper.getStepMessage(deviceApConfigHelper.currentStepMessage.what, deviceApConfigHelper.currentStepMessage.arg1,
                deviceApConfigHelper.currentStepMessage.arg2);
        deviceApConfigHelper.handler.sendMessageDelayed(message, 0);
    }

    /**
     * Replaces the total step count that each later onStepChanged reports.
     */
    public static int setMainStep(DeviceApConfigHelper deviceApConfigHelper, int step) {
        deviceApConfigHelper.mainStep = step;
        return deviceApConfigHelper.mainStep;
    }

    /**
     * Result from either search of the eleven-step flow. Success adopts the found device and moves
     * on; a failure ends only the search that reported it, and the run fails only when neither
     * search is left.
     */
    public static void onFindRandomResult(DeviceApConfigHelper deviceApConfigHelper, boolean success, boolean isLan, Device device, MSmartErrorMessage errorMsg) {
        LogUtils.i("findRandomResult success:" + success + " isLan：" + isLan + " device:" + device + " errorMessage:" + errorMsg);
        if (success) {
            // A success without a device keeps the current device fields but still proceeds to
            // activation.
            if (device != null) {
                deviceApConfigHelper.device.setDeviceName(device.getDeviceName());
                deviceApConfigHelper.device.setDeviceSN(device.getDeviceSN());
                deviceApConfigHelper.device.setDeviceType(device.getDeviceType());
                deviceApConfigHelper.device.setDeviceSubtype(device.getDeviceSubtype());
                deviceApConfigHelper.device.setDeviceID(device.getDeviceID());
            }

            // On success both searches are cancelled, so the one still running reports nothing
            // further that counts.
            if (deviceApConfigHelper.lanDeviceTask != null) {
                deviceApConfigHelper.lanDeviceTask.cancel();
                deviceApConfigHelper.lanDeviceTask = null;
            }

            if (deviceApConfigHelper.wanDeviceTask != null) {
                deviceApConfigHelper.wanDeviceTask.cancel();
                deviceApConfigHelper.wanDeviceTask = null;
            }

            LogUtils.i("findRandomResult sendMessage MSG_ACTIVE_DEVICE");
            // Activation is posted as step 11, matching ConfigStepCallback's numbering.
            deviceApConfigHelper.handler.sendMessage(deviceApConfigHelper.getStepMessage(MSG_ACTIVE_DEVICE, 11, 0));

        } else {
            // Checked before cancelling: whether the reporting side's task was still registered.
            // For example, WAN fails first and only it is cleared, with no error; when LAN later
            // fails, both are null and the error stops the run.
            boolean reporterActive = isLan ? deviceApConfigHelper.lanDeviceTask != null : deviceApConfigHelper.wanDeviceTask != null;
            if (isLan) {
                if (deviceApConfigHelper.lanDeviceTask != null) {
                    deviceApConfigHelper.lanDeviceTask.cancel();
                    deviceApConfigHelper.lanDeviceTask = null;
                }
            } else if (deviceApConfigHelper.wanDeviceTask != null) {
                deviceApConfigHelper.wanDeviceTask.cancel();
                deviceApConfigHelper.wanDeviceTask = null;
            }

            // The error is raised only once both fields are null. A failure that arrives after
            // success has already cleared them is ignored.
            if (reporterActive && deviceApConfigHelper.lanDeviceTask == null && deviceApConfigHelper.wanDeviceTask == null) {
                LogUtils.i("findRandomResult notifyConfigFailed");
                notifyError(deviceApConfigHelper, errorMsg, false);
            }
        }
    }

}
