/*
 * Adapts the SDK's device manager to the b2blibs layer, so that view models can list, add,
 * configure, activate, delete and query devices without touching the SDK directly. The manager is
 * fetched from the SDK singleton when the adapter is built. Every method depends on that manager.
 * Synchronous calls return results straight away; local device-list bundles are first converted to
 * SLKDeviceBean. Asynchronous calls wrap the caller's callback in a callback object built with
 * this adapter. The nested classes are payloads that carry results, errors or step progress, and
 * the two interfaces deliver raw byte data and state maps.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.Util;
import com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.GetDeviceListCallback;
import unnamed.SendDeviceDataCallback;
import unnamed.AddDeviceCallback;
import unnamed.ActivateDeviceCallback;
import unnamed.DeleteDeviceCallback;
import unnamed.GetBindInfoCallback;
import unnamed.GetSubDeviceListCallback;
import unnamed.GetDeviceStateCallback;
import unnamed.GetDeviceStatusCallback;

/**
 * Thin facade: apart from the list conversion and logging, each public method forwards to
 * deviceManager with the same arguments.
 */
public class DeviceSLKAdapter extends BaseSLKAdapter {

    private static final String TAG = DeviceSLKAdapter.class.getSimpleName();
    /**
     * Assigned only in initialize; no method checks it for null, so every call depends on
     * initialize having run first.
     */
    private MSmartUserDeviceManager deviceManager;

    /**
     * Returns the simple class name, "DeviceSLKAdapter", which is also the prefix of every log
     * line written here.
     */
    public static String getTag() {
        return TAG;
    }

    public DeviceSLKAdapter() {
        // Calling initialize here means a freshly built adapter already holds its manager, so no
        // separate setup call is needed before use.
        initialize();
    }

    @Override
    public void initialize() {
        // The base class setup runs before the manager lookup, so any state it prepares is in
        // place first.
        super.initialize();
        // Looks the manager up by the "device_manager" key; if the SDK returns an object of
        // another type, the cast throws ClassCastException.
        deviceManager = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(
                "device_manager");
    }

    /******************************************************* 同步请求 ********************************************************/

    /**
     * 从本地同步获取设备列表
     * @return 设备列表
     */
    public List<SLKDeviceBean> getDeviceListFromLocal() {
        // A null result is taken to mean the user is not logged in, as the error log below
        // records.
        List<Bundle> deviceList = deviceManager.getAllDeviceListFromLocal();
        // The list is created before the null check, so the caller always gets a list, never null:
        // empty when not logged in, for example.
        List<SLKDeviceBean> list = new ArrayList<SLKDeviceBean>();
        if (deviceList != null) {
            LogUtils.i(TAG, "get device list from local : " + deviceList.toString());
            // One bean per bundle, in the SDK's order: three bundles yield three beans at the same
            // positions.
            for (Bundle device : deviceList) {
                SLKDeviceBean slkDeviceBean = new SLKDeviceBean(device);
                list.add(slkDeviceBean);
            }
        } else {
            LogUtils.e(TAG, "get device list failed : not login!");
        }
        return list;
    }

    /******************************************************* 异步请求 ********************************************************/

    /**
     * 从服务器拉取设备列表
     */
    public void getDeviceListFromServer(DeviceVM.OnGetDeviceListCallBack callBack) {
        // The result arrives later through the wrapper callback, which holds both this adapter and
        // the caller's callback.
        deviceManager.getAllDeviceList(new GetDeviceListCallback(this, callBack));
    }

    /**
     * 透传数据获取
     * @param deviceId 设备ID
     * @param byteData 透传数据
     * @param onDataReceiveListener 获取透传数据的回调函数
     */
    public void sendDeviceData(String deviceId, byte[] byteData, final OnDataReceiveListener onDataReceiveListener) {

        // The log shows the payload as space-separated hex; because it calls
        // onDataReceiveListener.toString(), a null listener throws here, before anything is sent.
        LogUtils.d(TAG, String.format("start send deviceData : deviceId = %s | data = %s | listener = %s", deviceId, Util.bytesToSpaceHexString(byteData), onDataReceiveListener.toString()));
        // The deviceId is handed to the callback as well, so the reply can be tied to the device
        // it came from.
        deviceManager.sendDeviceData(deviceId, byteData, new SendDeviceDataCallback(this, deviceId, onDataReceiveListener));
    }

    /**
     * 通过设备二维码获取配网类型
     * @param qrCode 设备二维码
     * @return 配网类型
     */
    public int getConfigureTypeByQRCode(String qrCode) {
        // The SDK's integer is returned unchanged; this layer does no mapping or validation.
        int type = deviceManager.getConfigureTypeByQRCode(qrCode);
        return type;
    }

    /**
     * 发现设备收藏
     * @param ssid 设备SSID
     * @param qrCode 设备二维码
     */
    public void addDevice(String ssid, String qrCode, DeviceVM.OnAddDeviceCallBack callBack) {
        // The ssid and qrCode go to the SDK as given; the outcome reaches the caller only through
        // the wrapped callBack.
        deviceManager.addDevice(ssid, qrCode, new AddDeviceCallback(this, callBack));
    }

    /**
     * 停止添加当前设备, 触发取消当前添加动作
     */
    public void stopAddDevice() {
        // Cancels whatever add is in progress; there is no per-device argument, so it acts on the
        // current add only.
        deviceManager.stopAddDevice();
    }

    /**
     * 设备激活申请
     * @param deviceId 设备ID
     */
    public void activeDevice(String deviceId, DeviceVM.OnActiveDeviceCallBack callBack) {
        // Activation outcome is delivered asynchronously through an ActivateDeviceCallback that
        // holds this adapter and callBack.
        deviceManager.activeDevice(deviceId, new ActivateDeviceCallback(this, callBack));
    }

    /**
     * 删除设备
     * @param deviceId 设备ID
     */
    public void deleteDevice(String deviceId, DeviceVM.OnDeleteDeviceCallBack callBack) {
        // Deletion outcome is delivered asynchronously; OnDeviceDeletedEvent below has the
        // matching error and success constructors.
        deviceManager.deleteDevice(deviceId, new DeleteDeviceCallback(this, callBack));
    }

    /**
     * 设备配网
     * @param ssid 设备的SSID
     * @param password WiFi密码
     * @param netType 网络类型
     * @param configureType 设备配网类型
     */
    public void startConfigureDevice(String ssid, String password, String netType, int configureType, String bluetoothInfo, MSmartStepDataCallback<Bundle> stepDataCallback) {
        // Unlike the other async calls, stepDataCallback is passed straight through without a
        // wrapper, so step progress goes directly to the caller.
        deviceManager.startConfigureDevice(ssid, password, netType, configureType, bluetoothInfo, stepDataCallback);
    }

    /**
     * 重新执行设备配网
     */
    public void resumeConfigureDevice() {
        // Carries no arguments, so it relies on the SDK still holding the state of the
        // configuration started by startConfigureDevice.
        deviceManager.resumeConfigureDevice();
    }

    /**
     * 停止设备配网
     */
    public void stopConfigureDevice() {
        // Stops the configuration started by startConfigureDevice; like resumeConfigureDevice, it
        // takes no device argument.
        deviceManager.stopConfigureDevice();
    }

    /**
     * 获取设备绑定信息B2B
     * @param deviceId 设备ID
     */
    public void getDeviceBindInfo(String deviceId, DeviceVM.OnGetDeviceInfoCallBack callBack){
        // The deviceId travels with the callback; GetBindInfoEvent's success constructor below
        // takes the same deviceId and data pair.
        deviceManager.getDeviceBindInfo(deviceId, new GetBindInfoCallback(this, deviceId, callBack));
    }

    /**
     * 根据设备云ID获取绑定云ID列表B2B
     * @param deviceId 设备ID
     */
    public void getDeviceListB2B(String deviceId){
        // This overload gives the caller no callback: the result goes to a callback built only
        // with this adapter.
        deviceManager.getDeviceListB2B(deviceId,new GetSubDeviceListCallback(this));
    }

    /**
     * 获取设备云ID绑定的云ID列表B2B
     */
    public void getDeviceListB2B(String deviceId,MSmartDataCallback<List<Bundle>> dataCallback){
        // This overload hands the caller's dataCallback to the SDK directly, so the caller
        // receives the raw bundle list.
        deviceManager.getDeviceListB2B(deviceId,dataCallback);
    }


    /**
     * SDK事件通知, 记录设备相关事件日志
     * @param event SDK事件回调内容
     */
    @Override
    public void onSDKEventNotify(MSmartEvent event) {
        // Only logs: each recognised code writes one labelled debug line, and any other code falls
        // through without output.
        switch (event.getEventCode()) {
            case 24578:
                LogUtils.d(TAG, String.format("report device add : event = %s", Util.convertMSmartEventToString(event)));
                break;
            case 24577:
                LogUtils.d(TAG, String.format("report device reactivate : event = %s", Util.convertMSmartEventToString(event)));
                break;
            // Two distinct codes share the online label; the offline case below is grouped the
            // same way.
            case 4103:
            case 24580:
                LogUtils.d(TAG, String.format("report device online : event = %s", Util.convertMSmartEventToString(event)));
                break;
            case 4104:
            case 24581:
                LogUtils.d(TAG, String.format("report device offline : event = %s", Util.convertMSmartEventToString(event)));
                break;
            case 4099:
                LogUtils.d(TAG, String.format("report device status : event = %s ", Util.convertMSmartEventToString(event)));
                break;
            case 24609:
                LogUtils.d(TAG, String.format("report device owner delete : event = %s", Util.convertMSmartEventToString(event)));
                break;
            case 4102:
                LogUtils.d(TAG, String.format("report device userId update : event = %s ", Util.convertMSmartEventToString(event)));
                break;
        }
    }

    /**
     * 设备状态异步获取
     */
    public void queryDeviceStateByDeviceID(String deviceId, final OnGetDeviceStateCallBack onGetDeviceStateCallBack){
        // Async state query; the result reaches onGetDeviceStateCallBack through a
        // GetDeviceStateCallback that also holds this adapter.
        deviceManager.queryDeviceStateByDeviceID(deviceId,true,new GetDeviceStateCallback(this,onGetDeviceStateCallBack));
    }

    /**
     * 设备状态同步获取
     */
    public Map queryDeviceStateByDeviceID(String deviceId){
        // Synchronous variant: reads the SDK's cached state and returns that Map as is, with no
        // network round trip made from this method.
        return deviceManager.queryCacheDeviceStateByDeviceID(deviceId);
    }

    /**
     * 更新设备状态
     */
    public void updateDeviceStateByDeviceID(String deviceId,Map deviceStatusMap,OnGetDeviceStateCallBack onGetDeviceStateCallBack){
        // Uses the same OnGetDeviceStateCallBack type as the query, but wraps it in
        // GetDeviceStatusCallback rather than GetDeviceStateCallback.
        deviceManager.updateDeviceStateByDeviceID(deviceId,deviceStatusMap,new GetDeviceStatusCallback(this,onGetDeviceStateCallBack));

    }


    /******************************************************** 内部回调事件 ********************************************************/

    /**
     * 配网进度回调事件
     */
    public static class NotifyConfigureDeviceEvent {
        private int currentStep; // 当前配网阶段
        private Bundle extraData; // 配网数据
        private int totalStep; // 配网总阶段数

        public NotifyConfigureDeviceEvent(int currentStep, Bundle extraData, int totalStep) {
            this.currentStep = currentStep;
            this.extraData = extraData;
            this.totalStep = totalStep;
        }

        public int getCurrentStep() { return currentStep; }

        public Bundle getExtraData() { return extraData; }

        public int getTotalStep() { return totalStep; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NotifyConfigureDeviceEvent{");
            sb.append(" currentStep=").append(currentStep).append(" | ");
            sb.append(" totalStep=").append(totalStep).append(" | ");
            sb.append(" extraData=").append(extraData).append(" | ");
            // super.toString() here is Object's, so the output ends with the class name and
            // identity hash of this instance.
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 发现设备添加配网后的回调事件
     */
    public static class ConfigureDeviceEvent extends BaseAsyncCallBackEvent {

        /**
         * Stays null when the error constructor is used, so getBean must be null-checked unless
         * the event is known to be a success.
         */
        private SLKDeviceBean bean;

        public ConfigureDeviceEvent(int errCode, String errMsg) {
            // Both constructors pass 0L to the base class, the same value every event in this file
            // passes.
            super(errCode, errMsg, 0L);
        }

        public ConfigureDeviceEvent(SLKDeviceBean bean) {
            super(0L);
            this.bean = bean;
        }

        public SLKDeviceBean getBean() { return bean; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ConfigureDeviceEvent{");
            sb.append(" bean=").append(bean).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 删除设备后的回调事件
     */
    public static class OnDeviceDeletedEvent extends BaseAsyncCallBackEvent {

        /**
         * Carries no payload: success or failure is told apart only by the fields that
         * BaseAsyncCallBackEvent holds.
         */
        public OnDeviceDeletedEvent(int errCode, String errMsg) { super(errCode, errMsg, 0L); }

        public OnDeviceDeletedEvent() { super(0L); }
    }

    /**
     * 设备激活后的回调事件
     */
    public static class OnDeviceActivatedEvent extends BaseAsyncCallBackEvent {

        /**
         * Same shape as OnDeviceDeletedEvent: an error constructor and an empty success
         * constructor.
         */
        public OnDeviceActivatedEvent(int errCode, String errMsg) { super(errCode, errMsg, 0L); }

        public OnDeviceActivatedEvent() { super(0L); }
    }

    /**
     * 发现设备添加配网事件
     */
    public static class AddDeviceEvent extends BaseAsyncCallBackEvent {

        /**
         * Null on the error path, as in ConfigureDeviceEvent.
         */
        private SLKDeviceBean bean;

        public AddDeviceEvent(int errCode, String errMsg) { super(errCode, errMsg, 0L); }

        public AddDeviceEvent(SLKDeviceBean bean) {
            super(0L);
            this.bean = bean;
        }

        public SLKDeviceBean getBean() { return bean; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("AddDeviceEvent{");
            sb.append(" bean=").append(bean).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 获取设备绑定信息事件
     */
    public static class GetBindInfoEvent extends BaseAsyncCallBackEvent {

        private SLKBindInfoBean bean;

        public GetBindInfoEvent(int errCode, String errMsg) { super(errCode, errMsg, 0L); }

        /**
         * The bean is built here from the raw bundle, so the conversion cost is paid when the
         * event is created rather than when it is read.
         */
        public GetBindInfoEvent(String deviceId,Bundle data) {
            super(0L);
            bean = new SLKBindInfoBean(deviceId,data);
        }

        public SLKBindInfoBean getBean() { return bean; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GetBindInfoEvent{");
            sb.append(" bean=").append(bean).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 添加设备阶段进度提示事件
     */
    public static class NotifyAddDeviceStepEvent {
        private int currentStep; // 当前添加阶段
        private Bundle extraData; // 添加数据
        private int totalStep; // 添加总阶段数

        public NotifyAddDeviceStepEvent(int currentStep, Bundle extraData, int totalStep) {
            this.currentStep = currentStep;
            this.extraData = extraData;
            this.totalStep = totalStep;
        }

        public int getCurrentStep() { return currentStep; }

        public Bundle getExtraData() { return extraData; }

        public int getTotalStep() { return totalStep; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NotifyAddDeviceStepEvent{");
            sb.append(" currentStep=").append(currentStep).append(" | ");
            sb.append(" totalStep=").append(totalStep).append(" | ");
            sb.append(" extraData=").append(extraData).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 获取设备列表数据
     */
    public static class GetDeviceListEvent extends BaseAsyncCallBackEvent {

        /**
         * Null after the error constructor; the success constructor stores the given list
         * reference without copying it.
         */
        private List<SLKDeviceBean> list;

        public GetDeviceListEvent(int errCode, String errMsg) { super(errCode, errMsg, 0L); }

        public GetDeviceListEvent(List<SLKDeviceBean> list) {
            super(0L);
            this.list = list;
        }

        public List<SLKDeviceBean> getList() { return list; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GetDeviceListEvent{");
            sb.append(" list=").append(list).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 通知设备列表刷新
     */
    public static class OnDeviceListUpdatedEvent {

        private List<SLKDeviceBean> list;

        public OnDeviceListUpdatedEvent(List<SLKDeviceBean> list) { this.list = list; }

        public List<SLKDeviceBean> getList() { return list; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("OnDeviceListUpdatedEvent{");
            sb.append(" list=").append(list).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 通知设备ID刷新
     */
    public static class OnDeviceIDUpdatedEvent {

        private String curDeviceId;
        private String preDeviceId;

        /**
         * The argument order is current then previous; swapping them at a call site would still
         * compile, since both are strings.
         */
        public OnDeviceIDUpdatedEvent(String curDeviceId, String preDeviceId) {
            this.curDeviceId = curDeviceId;
            this.preDeviceId = preDeviceId;
        }

        public String getCurDeviceId() { return curDeviceId; }

        public String getPreDeviceId() { return preDeviceId; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("OnDeviceIDUpdatedEvent{");
            sb.append(" curDeviceId='").append(curDeviceId).append("' | ");
            sb.append(" preDeviceId='").append(preDeviceId).append("' | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 获取设备列表数据B2B
     */
    public static class GetDeviceListB2BEvent extends BaseAsyncCallBackEvent {

        /**
         * Null after the error constructor; toString prints it under the label mDeviceList.
         */
        private List<SLKDeviceBean> deviceList;

        public GetDeviceListB2BEvent(int errCode, String errMsg) { super(errCode, errMsg, 0L); }

        public GetDeviceListB2BEvent(List<SLKDeviceBean> list) {
            super(0L);
            this.deviceList = list;
        }

        public List<SLKDeviceBean> getDeviceList() { return deviceList; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GetDeviceListB2BEvent{");
            sb.append(" mDeviceList=").append(deviceList).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 通知设备上线下线变化
     */
    public static class OnDeviceOnlineStatusChangedEvent {

        private boolean isOnline; // 是否在线
        private String deviceId; // 设备ID

        /**
         * The constructor takes deviceId first, although the fields are declared in the opposite
         * order.
         */
        public OnDeviceOnlineStatusChangedEvent(String deviceId, boolean isOnline) {
            this.deviceId = deviceId;
            this.isOnline = isOnline;
        }

        public String getDeviceId() { return deviceId; }

        public boolean isOnline() { return isOnline; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("OnDeviceOnlineStatusChangedEvent{");
            sb.append(" deviceId='").append(deviceId).append("' | ");
            sb.append(" isOnline=").append(isOnline).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 通知设备状态变化
     */
    public static class OnDeviceStatusChangedEvent {

        /**
         * The array reference is stored as given, so later changes by the caller show through
         * getData.
         */
        private byte[] data; // 设备事件数据
        private String deviceId; // 设备ID

        public OnDeviceStatusChangedEvent(byte[] data, String deviceId) {
            this.data = data;
            this.deviceId = deviceId;
        }

        public byte[] getData() { return data; }

        public String getDeviceId() { return deviceId; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("OnDeviceStatusChangedEvent{");
            // Arrays.toString prints signed decimal bytes, unlike the hex format used when
            // sendDeviceData logs its outgoing data.
            sb.append(" data=").append(Arrays.toString(data)).append(" | ");
            sb.append(" deviceId='").append(deviceId).append("' | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /******************************************************** 外部回调接口 ********************************************************/

    public interface OnDataReceiveListener {
        void onComplete(byte[] data);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    /**
     * Shared by the async query and the update; onComplete receives a raw, untyped Map of state
     * values.
     */
    public interface OnGetDeviceStateCallBack {
        void onComplete(Map data);
        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }
}
