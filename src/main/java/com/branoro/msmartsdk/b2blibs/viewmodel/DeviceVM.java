/*
 * Offers one process-wide entry point for device work. It forwards list, add, activate, delete,
 * send, bind-info and configure requests to a DeviceSLKAdapter created in initialize, and records
 * most operations' latest callback in a field. initialize also registers the instance with
 * NetworkMonitor; on each connect or disconnect event the locally stored device list is pushed to
 * the device-list listeners. getDeviceCodeInfo derives an SSID, a type and a model from a QR code,
 * filling in defaults when parts are missing. startConfigureDevice looks up the target router in
 * the Wi-Fi scan results so that its security capabilities reach the adapter.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.branoro.msmartsdk.access.B2BServerManager;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkEventListener;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkMonitor;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKBindInfoBean;
import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.Iterator;
import java.util.List;

import unnamed.DeviceDataReceiver;

/**
 * device 数据逻辑层
 *
 */
public class DeviceVM implements NetworkEventListener{

    private static final String TAG = DeviceVM.class.getSimpleName();

    /**
     * Created when the class loads; getInstance always returns it, and its adapter and context
     * stay null until initialize runs.
     */
    private static DeviceVM instance = new DeviceVM();

    private DeviceSLKAdapter deviceAdapter;

    /**
     * Set by initialize; startConfigureDevice uses it to reach the Wi-Fi service, so that call
     * needs initialize first.
     */
    private Context context;

    public static String getTag(){
        return TAG;
    }

    // getDeviceList
    public interface OnGetDeviceListCallBack {

        void onComplete(List<SLKDeviceBean> deviceList);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    /**
     * Only the last callback per operation is held here; each call also hands its own callback on
     * to the adapter.
     */
    private volatile OnGetDeviceListCallBack getDeviceListCallBack;

    // add device
    public interface OnAddDeviceCallBack {

        void onComplete(SLKDeviceBean device);

        void onStepChanged(int step, int result);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);

    }

    private volatile OnAddDeviceCallBack addDeviceCallBack;

    // configure device
    public interface OnConfigureDeviceCallBack {

        void onComplete(SLKDeviceBean device);

        void onStepChanged(int step, int result);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);

    }

    // active device
    public interface OnActiveDeviceCallBack {

        void onComplete();

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    private volatile OnActiveDeviceCallBack activeDeviceCallBack;

    // delete device
    public interface OnDeleteDeviceCallBack {

        void onComplete();

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    private volatile OnDeleteDeviceCallBack deleteDeviceCallBack;

    public interface OnSendDataCallBack {

        void onComplete(byte[] data);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }


    // get device info
    public interface OnGetDeviceInfoCallBack {

        void onComplete(SLKBindInfoBean bean);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    private volatile OnGetDeviceInfoCallBack deviceInfoCallBack;

    // id update
    public interface OnIDUpdateListener {

        void onUpdate(String oldDeviceId, String newDeviceId);
    }

    /**
     * Keyed by hashCode like the other listener arrays here; its add and remove methods are marked
     * deprecated.
     */
    private volatile SparseArray<OnIDUpdateListener> idUpdateListeners = new SparseArray<OnIDUpdateListener>();

    // online status update
    public interface OnOnlineStatusUpdateListener {

        void onUpdate(String deviceId, boolean status);
    }

    private volatile SparseArray<OnOnlineStatusUpdateListener> onlineStatusListeners = new SparseArray<OnOnlineStatusUpdateListener>();

    // device status update
    public interface OnDeviceStatusUpdateListener {

        void onUpdate(String deviceId, byte[] status);
    }

    private volatile SparseArray<OnDeviceStatusUpdateListener> deviceStatusListeners = new SparseArray<OnDeviceStatusUpdateListener>();

    // device list update
    public interface OnDeviceListUpdateListener {

        void onUpdate(List<SLKDeviceBean> deviceList);
    }

    private volatile SparseArray<OnDeviceListUpdateListener> deviceListListeners = new SparseArray<OnDeviceListUpdateListener>();


    /** Singleton **/

    private DeviceVM() {
    }

    public static DeviceVM getInstance() {
        return instance;
    }

    /**
     * Must run before any adapter-backed call. The adapter is built before the NetworkMonitor
     * registration, so a network event delivered right after registering already has an adapter to
     * read the local list from.
     */
    public void initialize(Context context) {
        this.context = context;
        deviceAdapter = new DeviceSLKAdapter();
        NetworkMonitor.getInstance().registerNetworkEventListener(this);
    }

    /**
     * Reads what the adapter holds locally, with no server request; both network handlers below
     * use it.
     */
    public List<SLKDeviceBean> getDeviceListFromLocal() {
        return deviceAdapter.getDeviceListFromLocal();
    }

    public void getDeviceListFromServer(OnGetDeviceListCallBack callBack) {
        LogUtils.d(TAG, String.format("get device list from server. callBack =%s",callBack));
        this.getDeviceListCallBack = callBack;
        deviceAdapter.getDeviceListFromServer(callBack);
    }

    public void sendDeviceData(String deviceId, byte[] data, OnSendDataCallBack callback) {
        // Each send wraps its own callback, so concurrent sends keep separate callbacks.
        deviceAdapter.sendDeviceData(deviceId, data, new DeviceDataReceiver(this,callback));
    }

    public int getConfigureTypeByQRCode(String code) {
        return deviceAdapter.getConfigureTypeByQRCode(code);
    }

    /**
     * Returns three strings in this order: the SSID, the device type with "0x" removed, and the
     * model.
     */
    public String[] getDeviceCodeInfo(String qrCode){

        // Both values come from the QR code and either may be empty; the steps below fill each in
        // from the other where they can.
        String deviceSsid = Utility.getSSIDFromQRCode(qrCode);
        String deviceType = Utility.getDeviceTypeFromQrcode(qrCode);
        String deviceModel ;

        if(TextUtils.isEmpty(deviceType)){
            // The type is taken from SSID characters 6 and 7, so "abcde_ac_1234" gives "ac"; the
            // SSID must then be at least 8 characters long.
            if(!TextUtils.isEmpty(deviceSsid)){
                deviceType=deviceSsid.substring(6,8);
            }
        }

        // With no SSID, the model comes from the group-unit reading of the QR code instead.
        if(TextUtils.isEmpty(deviceSsid)){
            deviceModel = Utility.getDeviceModelInGroupUnitQrode(qrCode);
        }else{
            deviceModel = Utility.getDviceModel(qrCode);
            if(deviceModel==null){
                // Only a type given as "0x" plus "ac" in any letter case matches here, for example
                // "0xAC"; a type taken from the SSID has no "0x" and never matches. For a 22- or
                // 29-character code the model is characters 3 to 10, eight in all; otherwise it
                // becomes "00000000".
                if ("0xac".equals(deviceType.toLowerCase()) && (qrCode.length()==22 || qrCode.length()==29)){
                    deviceModel = qrCode.substring(3,11);
                }else
                    deviceModel="00000000";

            }else{
                // A found model loses its first two characters, so "AB12345678" becomes
                // "12345678".
                deviceModel = deviceModel .substring(2,deviceModel.length());
            }
        }

        // When no SSID was read, one is built from a fixed prefix, the type and "_xxxx"; the type
        // still carries any "0x" at this point.
        deviceSsid = TextUtils.isEmpty(deviceSsid)?"midea_"+deviceType+"_xxxx":deviceSsid;
        // Removes every "0x", so "0xAC" becomes "AC"; deviceType must be non-null by here.
        deviceType = deviceType.replace("0x","");
        return new String[]{deviceSsid,deviceType,deviceModel};
    }

    public void addDevice(String qrCode, String deviceName,OnAddDeviceCallBack callBack) {
        // Replaces any earlier add callback; the same callback also receives the adapter's step
        // and result reports.
        this.addDeviceCallBack = callBack;
        deviceAdapter.addDevice(qrCode,deviceName,callBack);
    }

    public void stopAddDevice() {
        deviceAdapter.stopAddDevice();
    }

    public void activeDevice(String qrCode, OnActiveDeviceCallBack callBack) {
        this.activeDeviceCallBack = callBack;
        deviceAdapter.activeDevice(qrCode,callBack);
    }

    public void deleteDevice(String deviceId, OnDeleteDeviceCallBack callBack) {
        this.deleteDeviceCallBack = callBack;
        deviceAdapter.deleteDevice(deviceId,callBack);
    }

    public void startConfigureDevice(String cmccRouterSsid, String cmccRouterPassword, int type, String encryData, MSmartStepDataCallback<Bundle> callBack) {

        String capabilities = null;

        // Uses the context from initialize. getScanResults returns the last completed scan, so the
        // router must appear in an earlier scan for its capabilities to be found.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wifiManager.getScanResults();

        if(results != null && !results.isEmpty()){
            for (ScanResult result : results) {
                LogUtils.i(TAG, result.toString());
                // Exact SSID match; the first matching entry wins, and the loop stops there.
                if (TextUtils.equals(result.SSID, cmccRouterSsid)) {
                    capabilities = result.capabilities;
                    break;
                }
            }
        } else {
            LogUtils.w(TAG, "wifiManager.getScanResults() is empty");
        }
        // capabilities stays null when the scan list is null, empty or lacks the router, and is
        // passed on as null in that case.
        deviceAdapter.startConfigureDevice(cmccRouterSsid,cmccRouterPassword,capabilities,type,encryData,callBack);
    
    }

    /**
     * B2B Server绑定智能设备到网关
     *
     * @param deviceType 设备类型
     * @param deviceSn  子设备编码
     * @param sdkVersion sdk版本
     * @param proVersion 协议版本
     * @param account    注册手机号码
     * @param token      通过登录获取
     * @param type       是否是传输通道设备   0:否   1:是
     * @param callBack
     */
    public void bindDeviceB2B(int deviceType, String deviceSn, String sdkVersion, String proVersion, String account, String token, String type, MSmartDataCallback callBack) {
        // The message id is fetched from GatewayVM at the moment of the call; every other argument
        // passes through unchanged.
        B2BServerManager.bindDeviceB2B(deviceType, deviceSn, sdkVersion, proVersion, account, token, type, GatewayVM.getInstance().getMsgID(),callBack);
    }

    public void stopConfigureDevice() {
        deviceAdapter.stopConfigureDevice();
    }

    public void resumeConfigureDevice() {
        deviceAdapter.resumeConfigureDevice();
    }

    public void getDeviceBindInfo(String deviceId, OnGetDeviceInfoCallBack callBack) {
        this.deviceInfoCallBack = callBack;
        // Replaces any earlier bind-info callback, then forwards the device id and callback.
        deviceAdapter.getDeviceBindInfo(deviceId,callBack);
    }


    /* id update Listener */
    @Deprecated
    public void addOnIDUpdateListener(OnIDUpdateListener listener) {
        LogUtils.d(TAG, String.format("add listener: %s",listener));
        // Null and any listener whose hashCode is already stored are skipped, so repeated adds
        // keep one entry.
        if (listener != null && idUpdateListeners.get(listener.hashCode()) == null) {
            idUpdateListeners.put(listener.hashCode(), listener);
        }
    }

    @Deprecated
    public void removeOnIDUpdateListener(OnIDUpdateListener listener) {
        LogUtils.i(TAG, String.format("remove listener: %s",listener));
        if (listener != null && idUpdateListeners.get(listener.hashCode()) != null) {
            idUpdateListeners.remove(listener.hashCode());
        }
    }

    /* device list listener */
    @Deprecated
    public void addOnDeviceListUpdateListener(OnDeviceListUpdateListener listener) {
        LogUtils.d(TAG, String.format("add listener: %s",listener));
        // Same rules as the other add methods: null and hash duplicates are skipped.
        if (listener != null && deviceListListeners.get(listener.hashCode()) == null) {
            deviceListListeners.put(listener.hashCode(), listener);
        }
    }

    @Deprecated
    public void removeOnDeviceListUpdateListener(OnDeviceListUpdateListener listener) {
        LogUtils.i(TAG, String.format("remove listener: %s",listener));
        if (listener != null && deviceListListeners.get(listener.hashCode()) != null) {
            deviceListListeners.remove(listener.hashCode());
        }
    }

    @Deprecated
    private void notifyDeviceListListeners(List<SLKDeviceBean> deviceList) {
        // The count is read once; listeners run in ascending hashCode order, since SparseArray
        // keeps its keys sorted.
        final int count = deviceListListeners.size();
        for (int i = 0; i < count; ++i) {
            deviceListListeners.valueAt(i).onUpdate(deviceList);
        }
    }

    /* online status listener */
    @Deprecated
    public void addOnOnlineStatusUpdateListener(OnOnlineStatusUpdateListener listener) {
        LogUtils.d(TAG, String.format("add listener: %s",listener));
        if (listener != null && onlineStatusListeners.get(listener.hashCode()) == null) {
            onlineStatusListeners.put(listener.hashCode(), listener);
        }
    }

    @Deprecated
    public void removeOnOnlineStatusUpdateListener(OnOnlineStatusUpdateListener listener) {
        LogUtils.i(TAG, String.format("remove listener: %s",listener));
        if (listener != null && onlineStatusListeners.get(listener.hashCode()) != null) {
            onlineStatusListeners.remove(listener.hashCode());
        }
    }

    /* device status listener */
    @Deprecated
    public void addOnDeviceStatusUpdateListener(OnDeviceStatusUpdateListener listener) {
        LogUtils.d(TAG, String.format("add listener: %s",listener));
        if (listener != null && deviceStatusListeners.get(listener.hashCode()) == null) {
            deviceStatusListeners.put(listener.hashCode(), listener);
        }
    }

    @Deprecated
    public void removeOnDeviceStatusUpdateListener(OnDeviceStatusUpdateListener listener) {
        LogUtils.i(TAG, String.format("remove listener: %s",listener));
        if (listener != null && deviceStatusListeners.get(listener.hashCode()) != null) {
            deviceStatusListeners.remove(listener.hashCode());
        }
    }

    @Override
    public void onNetworkConnected(NetworkInfo info) {
        // Pushes the current local list to every device-list listener, without a server fetch.
        notifyDeviceListListeners(getDeviceListFromLocal());
    }

    @Override
    public void onNetworkDisconnected(NetworkInfo info) {
        // Same action as on connect, so listeners receive the local list whichever way the network
        // changed.
        notifyDeviceListListeners(getDeviceListFromLocal());
    }

    /**
     * A change between two networks triggers no update.
     */
    @Override
    public void onNetworkChanged(NetworkInfo prevInfo, NetworkInfo info) {

    }
}
