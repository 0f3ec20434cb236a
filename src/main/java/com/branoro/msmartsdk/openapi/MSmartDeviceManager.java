package com.branoro.msmartsdk.openapi;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;
import java.util.Map;

/**
 * Device control, state and Wi-Fi setup contract. Commands and state queries identify a device by
 * its deviceId string. Results come back through callbacks, except
 * queryCacheDeviceStateByDeviceID, which returns the locally kept Map directly and does not touch
 * the device. Setup has two startConfigureDevice overloads: one takes the device hotspot as a
 * ScanResult, the other takes an SSID plus the SN or SN8. startConfigureDeviceB2B is the second
 * form plus a userToken. Setup and OTA methods take an MSmartStepDataCallback, so they can report
 * progress in steps before the final result. stopConfigureDevice and resumeConfigureDevice act on
 * the setup that is currently running. MSmartSDK.getSDKManager returns Object, so callers must
 * cast the instance they get for DEVICE_MANAGER_NAME.
 */
public interface MSmartDeviceManager {



    /**
     * 控制设备
     *
     * @param deviceId 设备ID
     * @param data     发送指令 为bytes格式
     * @param callback 返回值
     */
    void sendDeviceData(String deviceId, byte[] data, MSmartDataCallback<byte[]> callback);


    /**
     * 注册设备扫描监听器
     */
    void registerDeviceScanListener(DeviceScanListener deviceScanListener);

    /**
     * 删除设备扫描监听器
     */
    void removeDeviceScanListener(DeviceScanListener deviceScanListener);

    /**
     * 查询本地的设备状态
     *
     * @param deviceId 设备id
     * @return 返回本地保存的状态
     */
    Map queryCacheDeviceStateByDeviceID(String deviceId);

    /**
     * 查询设备状态
     *
     * @param deviceId          设备ID
     * @param isForceUpdate     是否强制更新
     * @param dataCallback      回调函数
     */
    void queryDeviceStateByDeviceID(final String deviceId, boolean isForceUpdate, MSmartDataCallback<Map> dataCallback);

    /**
     * 更新设备状态
     *
     * @param deviceId           设备ID
     * @param value              属性map集合
     * @param dataCallback       回调函数
     */
    void updateDeviceStateByDeviceID(final String deviceId, final Map value, MSmartDataCallback<Map> dataCallback);


    /**
     * 获取设备类型
     * @param deviceTypeId 设备类型
     * @param dataCallback 回调
     */
    void getDeviceTypeName(final String deviceTypeId, MSmartDataCallback<List<Bundle>> dataCallback);

    /**
     * 停止配网
     */
    void stopConfigureDevice();

    /**
     * 根据二维码获取设备配网类型
     *
     * @param qrContent 二维码中提取的内容
     * @return 配网类型
     */
    int getConfigureTypeByQRCode(String qrContent);

    /**
     * 恢复SDK配网
     */
    void resumeConfigureDevice();

    /**
     * 配置设备Wi-Fi模块
     *
     * @param scanResult     设备热点ScanResult
     * @param wifiPwd        路由器密码
     * @param currentTimeout 配网超时时间
     * @param deviceType     设备类型
     * @param callback       回调
     */
    void startConfigureDevice(ScanResult scanResult, String wifiPwd, int currentTimeout, String deviceType, MSmartStepDataCallback<Bundle> callback);

    /**
     * 配置设备Wi-Fi模块
     * @param ssid           配置SSID
     * @param wifiPwd        路由器密码
     * @param sn             设备SN或者SN8
     * @param currentTimeout 配网超时时间
     * @param deviceType     设备类型
     * @param callback       回调
     */
    void startConfigureDevice(String ssid, String wifiPwd, String sn, int currentTimeout, String deviceType, MSmartStepDataCallback<Bundle> callback);

    /**
     * B2B配网方法
     * @param ssid           配置SSID
     * @param wifiPwd        路由器密码
     * @param sn             设备SN或者SN8
     * @param currentTimeout 配网超时时间
     * @param deviceType     设备类型
     * @param userToken      B2B配网userToken
     * @param callback       回调
     */
    void startConfigureDeviceB2B(String ssid, String wifiPwd, String sn, int currentTimeout, String deviceType, String userToken, MSmartStepDataCallback<Bundle> callback);

    /**
     * 请求设备获取最新版本信息
     * @param deviceId 设备deviceId
     * @param silent   是否静默获取版本
     * @param callback 回调
     */
    void queryDeviceCurrentVer(String deviceId, boolean silent, MSmartStepDataCallback<Bundle> callback);

    /**
     * 通知设备更新
     * @param deviceId 设备deviceId
     * @param version 更新版本
     * @param checkWifi 是否检测wifi
     * @param calculateMD5 是否检测md5
     * @param callback 回调
     */
    void startOTAUpdate(String deviceId, String version, boolean checkWifi, boolean calculateMD5, MSmartStepDataCallback<Bundle> callback);

    /**
     * 开始搜索局域网设备
     */
    void startScanLanDevice();

    /**
     * 修改设备信息
     *
     * @param deviceId 设备id
     * @param name 设备名称
     * @param remark 设备备注
     * @param callback 修改设备信息回调
     */
    void modifyDeviceInfo(String deviceId, String name, String remark, MSmartCallback callback);



    /**
     * 设备扫描监听回调
     */
    interface DeviceScanListener {

        /**
         * 扫描设备回调
         *
         * @param scanResults 搜索到的设备列表
         */
        void onScanDeviceListUpdate(List<Bundle> scanResults);
    }

}
