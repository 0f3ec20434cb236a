/*
 * Drives one multicast-based network configuration run for a new device and reports its progress
 * to one step callback. startScanMLCDevice must come first: it stores the router and device
 * parameters, derives a 16-value random code from the router BSSID and password, and starts the
 * multicast sender and the broadcast scan. Callback and filter classes bound to the helper then
 * use the static accessors to start LAN and WAN search tasks on a thread pool, record found
 * devices, store the device and scan result, add the device, and finish or fail the run. All state
 * lives in one shared instance, so a new run overwrites the previous run's parameters, callback
 * and found list.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.ErrorCode;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.FindWanDeviceTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.MlcConfigDataCallback;
import unnamed.MlcDeviceFilter;
import unnamed.LanDeviceFoundCallback;
import unnamed.WanDeviceFilter2;
import unnamed.WanDeviceFoundCallback;

public class DeviceMLCConfigHelper implements ErrorCode{



    private static final String logTag = DeviceMLCConfigHelper.class.getSimpleName();

    private String routerSsid;
    private String routerBssid;
    private String routerPassword;
    private String deviceSsid;
    /**
     * Set through setDevice by the search callbacks, then serialized by addDeviceToDb and
     * converted into the completion Bundle by finishConfig.
     */
    private Device device;
    private DeviceScanResult scanResult;

    /**
     * Receives step changes out of a total of 3, a possible error, and the completion Bundle;
     * every use checks it for null first.
     */
    private MSmartStepDataCallback<Bundle> callback;

    private static DeviceMLCConfigHelper instance;

    private int configureType;

    private MLCManager mlcManager;

    private  ExecutorService executor;

    /**
     * Non-empty means a device was already found, which makes notifyError skip onError; the
     * copy-on-write list lets search threads add entries while others read it.
     */
    private  volatile  List<String> foundDevices;

    // Lan Task
    private FindLanDeviceTask lanTask;

    // Wan Task
    private FindWanDeviceTask wanTask;



    /**
     * 1000 * 60 * 2 = 120000 ms, the time limit handed to each LAN and WAN search task.
     */
    private static final int TIME_OUT = 1000 * 60 * 2;

    /**
     * True from the end of startScanMLCDevice until stopScanMLCDevice; while false, onError and
     * onComplete are not delivered, so a stopped run stays silent.
     */
    private boolean scanning = false;

    public static synchronized DeviceMLCConfigHelper getInstance(){
        if(instance == null){
            instance = new DeviceMLCConfigHelper();
        }
        return instance;
    }

    private DeviceMLCConfigHelper(){
        // Starting as an empty string means getRandomCodeStr returns a non-null value even before
        // any scan has begun.
        randomCodeStr = "";
        mlcManager = new MLCManager();
        executor = Executors.newCachedThreadPool();
        foundDevices = new CopyOnWriteArrayList<>();
    }
    private String randomCodeStr;

    /**
     * Sixteen values in 0..255; randomCodeStr holds the same code as 32 lowercase hex characters
     * and is what the WAN search task is given.
     */
    private int[] randomCode;


    /**
     * 开始扫描新设备
     *
     * @param deviceParams 配网参数
     * @param callback     扫描过程回调
     */
    public void startScanMLCDevice(DeviceMLConfigParams deviceParams, MSmartStepDataCallback<Bundle> callback) {
        this.routerSsid = deviceParams.getRouterSSID();
        this.routerBssid = deviceParams.getRouterBSSID();
        this.routerPassword = deviceParams.getRouterPassword();
        this.deviceSsid = deviceParams.getDeviceSSID();
        this.configureType = deviceParams.getConfigureType();

        // Each call registers a new code with a two-minute lifetime, and the same code is handed
        // to the multicast sender below.
        this.randomCode = DeviceRandomCodeManager.getInstance().getRandomCode(routerBssid, routerPassword);
        this.randomCodeStr = DeviceRandomCodeManager.getInstance().convertRandomArrayToString(randomCode);

        SstInitManager.getInstance().initWifiInfo(routerSsid, routerPassword);

        this.callback = callback;
        // Cleared before step 1, so devices found in an earlier run cannot suppress this run's
        // error report.
        this.foundDevices.clear();

        // Mlc Step 1
        notifyStep(STEP_START);

        // The callback is built on this helper, so multicast progress comes back to the static
        // methods below; scanning is set only after sending starts.
        mlcManager.startSendMulticast(routerSsid, routerPassword, randomCode, new MlcConfigDataCallback(this));
        scanning = true;
        DeviceBroadcastManager.getInstance().startScanDevice();
        LogUtils.i(logTag, "start scan mlc device : " + deviceParams.toString() + " mRandomCodeStr:" + randomCodeStr);
    }

    /**
     * APP解挂接口，目前不支持恢复配置
     *
     * @return 始终返回false
     */
    public boolean resumeConfigureDevice() {

        LogUtils.i(logTag, "resumeConfigureDevice");

        return false;
    }

    /**
     * 停止配置设备
     */
    public void stopScanMLCDevice() {

        // Stops the multicast, cancels any search task, and stops the broadcast scan only if this
        // run started it; scanning becomes false so later callbacks report nothing.
        if (mlcManager != null) mlcManager.stopSendMulticast();
        if(lanTask != null) lanTask.cancel();
        if(wanTask != null) wanTask.cancel();
        if(scanning) DeviceBroadcastManager.getInstance().stopScanDevice();

        scanning = false;
    }

    public static String getLogTag(){
        return logTag;
    }

    /**
     * These static accessors take the helper explicitly so the callback and filter classes can
     * read and change its private state; the setters return the value they were given.
     */
    public static Device setDevice(DeviceMLCConfigHelper helper, Device device){
        helper.device = device;
        return device;
    }

    public static DeviceScanResult setScanResult(DeviceMLCConfigHelper helper, DeviceScanResult scanResult){
        helper.scanResult = scanResult;
        return scanResult;
    }

    public static int getConfigureType(DeviceMLCConfigHelper helper){
        return helper.configureType;
    }

    public static String getDeviceSsid(DeviceMLCConfigHelper helper){
        return helper.deviceSsid;
    }

    public static String getRandomCodeStr(DeviceMLCConfigHelper helper){
        return helper.randomCodeStr;
    }

    public static FindWanDeviceTask getWanTask(DeviceMLCConfigHelper helper){
        return helper.wanTask;
    }

    public static FindLanDeviceTask getLanTask(DeviceMLCConfigHelper helper){
        return helper.lanTask;
    }

    public static List<String> getFoundDevices(DeviceMLCConfigHelper helper){
        return helper.foundDevices;
    }

    public static DeviceScanResult getScanResult(DeviceMLCConfigHelper helper){
        return helper.scanResult;
    }

    public static Device getDevice(DeviceMLCConfigHelper helper){
        return helper.device;
    }

    public static void reportError(DeviceMLCConfigHelper helper, MSmartErrorMessage errorMessage){
        helper.notifyError(errorMessage);
    }

    /**
     * Returns null so a caller can clear the field and its own reference in one assignment.
     */
    public static FindLanDeviceTask clearLanTask(DeviceMLCConfigHelper helper){
        helper.lanTask = null;
        return  null;
    }

    public static void clearWanTask(DeviceMLCConfigHelper helper){
        helper.wanTask = null;
    }

    /**
     * Unlike the LAN search, starting the WAN search reports no step change; the task is keyed by
     * randomCodeStr and times out after two minutes.
     */
    public static void startWanSearch(DeviceMLCConfigHelper helper){
        helper.wanTask = new FindWanDeviceTask(new WanDeviceFilter2(helper), null, helper.randomCodeStr, TIME_OUT);
        helper.wanTask.setCallback(new WanDeviceFoundCallback(helper));
        helper.executor.execute(helper.wanTask);
    }

    /**
     * Reports step 2 before the LAN task is created, then runs the task on the cached pool so the
     * caller is not blocked.
     */
    public static void startLanSearch(DeviceMLCConfigHelper helper){
        helper.notifyStep(STEP_MDNS_SCAN);

        helper.lanTask = new FindLanDeviceTask(new MlcDeviceFilter(helper), TIME_OUT, false);
        helper.lanTask.setCallback(new LanDeviceFoundCallback(helper));
        helper.executor.execute(helper.lanTask);
    }

    /**
     * Cancels and clears the task that just ended, and reports the error only once neither task
     * remains; for example, if LAN finishes while WAN still runs, nothing is reported until WAN
     * also finishes.
     */
    public static void onSearchTaskDone(DeviceMLCConfigHelper helper, boolean isLanTask,MSmartErrorMessage errorMessage){

        if(isLanTask){
            if(helper.lanTask != null){
                helper.lanTask.cancel();
                helper.lanTask = null;
            }

        }else{
            if(helper.wanTask != null){
                helper.wanTask.cancel();
                helper.wanTask = null;
            }
        }

        if(helper.lanTask == null && helper.wanTask == null){
            LogUtils.i("findRandomResult notifyConfigFailed");
            helper.notifyError(errorMessage);
        }
    }


    /**
     * Step1 : 发送组播开始
     */
    private static final int STEP_START = 1;

    /**
     * Step2 : 开始在局域网内查找设备
     */
    private static final int STEP_MDNS_SCAN = 2;

    /**
     * Step3 : 添加设备到本地数据库（Finish）
     */
    private static final int STEP_FINISH = 3;

    private void notifyStep(int step){
        // The first argument is the total number of steps, 3, and the step values used are 1 to 3.
        if(callback != null) callback.onStepChanged(3, step, null);
    }

    private void notifyError(MSmartErrorMessage errorMessage){
        // onError is reached only when a callback exists, no device was found and the run is still
        // scanning; the broadcast scan is stopped in every case.
        if(callback != null && foundDevices.isEmpty()){
            if(scanning) callback.onError(errorMessage);
        }
        DeviceBroadcastManager.getInstance().stopScanDevice();
    }


    /**
     * Without the "xxxx" suffix on the found SSID, the two names must match ignoring case, so
     * "ABC" matches "abc"; with the suffix, only the device types read by
     * Util.getDeviceTypeFromSSID are compared, and a null or empty found SSID gives false.
     */
    public static boolean isSameDeviceType(String foundDeviceSsid, String deviceSsidNoStr) {
        boolean res = false;
        if (TextUtils.isEmpty(foundDeviceSsid)) return res;
        if (!foundDeviceSsid.endsWith("xxxx")) {
            res = foundDeviceSsid.equalsIgnoreCase(deviceSsidNoStr);
        } else if (!TextUtils.isEmpty(foundDeviceSsid) && Util.getDeviceTypeFromSSID(foundDeviceSsid) == Util.getDeviceTypeFromSSID(deviceSsidNoStr)) {
            res = true;
        }
        return res;
    }

    /**
     * Reports step 3, then sends internal event 4100 carrying the device and scan result in a
     * Bundle, and returns whatever message the event center gives back.
     */
    public static MSmartErrorMessage addDeviceToDb(DeviceMLCConfigHelper helper){
        helper.notifyStep(STEP_FINISH);

        MSmartEvent event = new MSmartEvent(4100,"Add Device");
        Bundle bundle = new Bundle();
        bundle.putSerializable("device",helper.device);
        bundle.putSerializable("deviceScanResult", helper.scanResult);
        event.setExtraData(bundle);
        MSmartErrorMessage errorMessage = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
        LogUtils.i("Add device into db ! " + errorMessage);
        return errorMessage;
    }

    public static void finishConfig(DeviceMLCConfigHelper helper){
        // Completion reaches the caller only while scanning, as a Bundle that ConvertUtils builds
        // from the stored device.
        if(helper.callback != null && helper.scanning){
            helper.callback.onComplete(ConvertUtils.convertDeviceToBundle(helper.device,true,false));
        }
        DeviceBroadcastManager.getInstance().stopScanDevice();
    }
}
