/*
 * Keeps a list of known devices, plus lists meant for scan results and channels, and hooks this
 * instance into LAN scanning. initData replaces the device list with the given entries, then
 * registers the scan listener built around this instance and starts scanning. getScanResults gives
 * that listener access to the result list.
 */
package com.branoro.msmartsdk.business.internal;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceScanListener2;

/**
 * Describe: 在线、离线设备存储管理器
 */
public class DeviceCacheManager {
    // 在线缓存设备
    private final List<Device> devices = new ArrayList();
    // 在线设备扫描结果列表
    private final List<DeviceScanResult> scanResults = new ArrayList();
    // 配网设备通道
    private final List<DeviceChannel> channels = new ArrayList();
    // 局域网设备扫描监听器
    private DeviceBroadcastManager.DeviceBroadcastListener broadcastListener = new DeviceScanListener2(this);

    // 供扫描监听器访问扫描结果列表
    public static List getScanResults(DeviceCacheManager manager) {
        return manager.scanResults;
    }

    /*
     * 在线设备
     * -----------------------------------------------------------------------------------------
     */

    public void initData(List<Device> devices) {
        // Clearing first makes a repeat call replace the list instead of appending to it; an empty
        // argument leaves no devices.
        this.devices.clear();
        this.devices.addAll(devices);
        // 注册局域网设备自动扫描监听接口，并开始设备扫描
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(broadcastListener);
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

}
