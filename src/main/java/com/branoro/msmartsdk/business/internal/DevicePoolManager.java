/*
 * Singleton pool of LAN devices, with one socket channel per serial number, a state map per device
 * ID and pending request callbacks keyed by message ID. Adding a device creates its channel and
 * attaches the shared listener and data receiver, and removal detaches both and closes the
 * channel. LAN datagrams arriving through handleDeviceStatus and WAN events arriving through
 * dispatchSDKEvent both pass through dispatchStatusReport. That method drops a repeated message ID
 * seen within three minutes and forwards the rest to MSmartEventCenter. With Lua enabled, reports
 * from listed device types are decoded, merged into the cache and handed to the waiting callback.
 */
package com.branoro.msmartsdk.business.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.protocol.ProtocolControlManager;
import com.branoro.msmartsdk.business.MSmartEventDispatcher;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.BroadcastScanListener;
import unnamed.CallbackNotifier;
import unnamed.LanDatagramReceiver;
import unnamed.LanDeviceConnectionListener;
import unnamed.MessageIdCleanupCallback;
import unnamed.MessageIdCleanupCallback2;

/**
 * Describe: 设备管理器
 */
public class DevicePoolManager implements MSmartEventDispatcher {

    private static final String TAG = "DevicePoolManager";

    private static final DevicePoolManager instance = new DevicePoolManager();

    public static DevicePoolManager getInstance() {
        return instance;
    }

    /**
     * Window in milliseconds: 3 × 60 × 1000 = 180000. Before the duplicate check, any recorded
     * report older than this, measured from the new report's time, is purged.
     */
    private final int timeoutMillis = 3 * 60 * 1000; // 3分钟频率限制

    // 设备配网通道监听器
    private final DeviceChannel.LanDeviceChannelListener lanChannelListener = new LanDeviceConnectionListener(this);
    // 设备配网通道协议数据接收器
    private final DeviceChannel.LanDeviceChannelDataReceiver lanDataReceiver = new LanDatagramReceiver(this);
    // 手机局域网络设备扫描监听器
    private final DeviceBroadcastManager.DeviceBroadcastListener broadcastListener = new BroadcastScanListener(this);

    // 局域网内存在的设备
    private final List<Device> devices = new CopyOnWriteArrayList();
    // 设备与Socket通道
    private final List<DeviceChannel> channels = new CopyOnWriteArrayList();
    // 局域网内设备状态数据, <deviceID, <key, value>>
    private final Map<String, Map<String, Object>> deviceStates = new ConcurrentHashMap();
    // 数据请求异步回调Callback
    private final Map<Integer, MSmartDataCallback<Map>> callbacks = new ConcurrentHashMap();

    // 设备上报频率, dev_id|msg_id|msg_report_time
    private Map<String, Map<Integer, Long>> reportTimes = new ConcurrentHashMap();
    // 切换到主线程
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 供外部回调类访问数据请求回调列表
    public static Map getCallbacks(DevicePoolManager manager) {
        return manager.callbacks;
    }

    // 供外部接收器处理设备状态数据
    public static void handleDatagram(DevicePoolManager manager, WifiDatagram data) { callHandleDeviceStatus(manager, data); }
    /**
     * These static bridges let listener classes built around this instance reach private methods.
     * data must be non-null, because handleDeviceStatus reads it at once.
     */
    public static void clearReportTimeFor(DevicePoolManager manager, String devID) { callClearReportTime(manager, devID); }

    public static void callHandleDeviceStatus(DevicePoolManager manager, WifiDatagram data) {
        manager.handleDeviceStatus(data);
    }

    // 供外部监听器清除设备上报记录
    public static void callClearReportTime(DevicePoolManager manager, String devID) {
        manager.clearReportTime(devID);
    }

    /**
     * Private, so the instance returned by getInstance is the only one.
     */
    private DevicePoolManager() { }

    /**
     * 初始化
     */
    public void init() {
        // 注册局域网设备自动扫描监听接口，并开始设备扫描
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(broadcastListener);
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    /**
     * 重置
     */
    public void release() {
        // 取消接口，结束扫描
        DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(broadcastListener);
        // Removes the same listener object that init registered. Devices, channels and cached
        // state are left in place; removeAllDevice clears those separately.
        DeviceBroadcastManager.getInstance().stopScanDevice();
    }

    /**
     * 添加设备
     */
    public void addDevices(List<Device> devices) {
        // Every entry goes through addDevice, so null entries are skipped and an ID already in the
        // pool gets no second channel.
        for (Device device : devices) {
            addDevice(device);
        }
    }

    /**
     * 添加设备
     */
    public void addDevice(Device device) {
        if (device == null) {
            return;
        }
        // 向设备列表中添加
        if (getDeviceByID(device.getDeviceID()) == null) {
            // A device is pooled only when no device has the same ID (exact match). Its SN and ID
            // must be non-empty, or addDeviceChannel throws IllegalArgumentException.
            devices.add(device);
            // 创建Socket通道
            DeviceChannel channel = new DeviceChannel(device.getDeviceSN(), device.getDeviceID());
            // 注册局域网Socket通道数据接收器、监听器
            channel.registerDeviceChannelDataReceiver(lanDataReceiver);
            channel.registerDeviceChannelListener(lanChannelListener);
            // 根据设备唯一编号获取对应的局域网通道，可能存在，可能不存在
            addDeviceChannel(channel);
        }
        // 添加设备状态
        if (!deviceStates.containsKey(device.getDeviceID())) {
            // An empty map is stored instead of null. This way getCacheDeviceStateByDeviceId
            // returns a map for every added device, and the Lua path merges into it instead of
            // replacing it.
            deviceStates.put(device.getDeviceID(), new HashMap());
        }
    }

    /**
     * 移除指定SN的设备
     */
    public void removeDeviceBySN(String sn) {
        // The device is matched by exact SN, while the channel removal below matches the SN
        // ignoring case.
        Device device = getDeviceBySN(sn);
        if (device != null) {
            devices.remove(device);
            removeDeviceChannelBySN(sn);
        }
    }

    /**
     * 移除指定ID的设备
     */
    public void removeDeviceByID(String deviceID) {
        Device device = getDeviceByID(deviceID);
        if (device != null) {
            devices.remove(device);
            // Cached state in deviceStates and the device's report history are kept.
            removeDeviceChannelByID(deviceID);
        }
    }

    /**
     * 移除所有设备
     */
    public void removeAllDevice() {
        // 移除设备
        devices.clear();
        // 移除所有设备Socket通道
        for (DeviceChannel channel : channels) {
            // 移除Socket通道监听器、数据接收器
            channel.removeDeviceChannelListener(lanChannelListener);
            channel.removeDeviceChannelDataReceiver(lanDataReceiver);
            // 关闭Socket通道
            channel.close();
        }
        // Only devices, channels and deviceStates are emptied; pending callbacks and report times
        // survive this reset.
        channels.clear();
        // 移除缓存数据
        deviceStates.clear();
    }

    /**
     * 根据设备SN查找对应设备实例
     */
    public Device getDeviceBySN(String sn) {
        Device targetDevice = null;
        for (Device device : devices) {
            // Linear scan where the first exact match wins; returns null when nothing matches.
            if (device.getDeviceSN().equals(sn)) {
                targetDevice = device;
                break;
            }
        }
        return targetDevice;
    }

    /**
     * 根据设备ID查找对应设备实例
     */
    public Device getDeviceByID(String deviceID) {
        Device targetDevice = null;
        for (Device device : devices) {
            // addDevice relies on this lookup to keep device IDs unique in the list.
            if (device.getDeviceID().equals(deviceID)) {
                targetDevice = device;
                break;
            }
        }
        return targetDevice;
    }

    /**
     * 根据设备SN更新通道以及设备的ID
     */
    public void updateDeviceIDBySN(String sn, String deviceID) {
        // Only the first channel and the first device with this exact SN get the new ID.
        // deviceStates keeps its entry under the old ID.
        for (DeviceChannel channel : channels) {
            if (channel.getDeviceSN().equals(sn)) {
                channel.setDeviceID(deviceID);
                break;
            }
        }
        for (Device device : devices) {
            if (device.getDeviceSN().equals(sn)) {
                device.setDeviceID(deviceID);
                break;
            }
        }
    }

    /*
     * 设备与Socket通道
     * -----------------------------------------------------------------------------------------
     */
    /**
     * 添加局域网设备Socket通道
     */
    public void addDeviceChannel(DeviceChannel channel) {
        // Rejects null, or a channel with an empty SN or ID. A channel whose SN is already
        // present, ignoring case, is not stored, so the caller's new channel stays outside the
        // list.
        if (channel == null || TextUtils.isEmpty(channel.getDeviceSN()) || TextUtils.isEmpty(channel.getDeviceID())) {
            throw new IllegalArgumentException("Add device channel params illegal!");
        }
        if (getDeviceChannelBySN(channel.getDeviceSN()) == null) {
            channels.add(channel);
        }
    }

    /**
     * 移除指定SN的设备Socket通道
     */
    public void removeDeviceChannelBySN(String sn) {
        DeviceChannel channel = getDeviceChannelBySN(sn);
        if (channel != null) {
            // 移除Socket通道监听器、数据接收器
            channel.removeDeviceChannelListener(lanChannelListener);
            channel.removeDeviceChannelDataReceiver(lanDataReceiver);
            // 关闭Socket通道
            channel.close();
            // 从列表中移除
            channels.remove(channel);
        }
    }

    /**
     * 移除指定ID的设备Socket通道
     */
    public void removeDeviceChannelByID(String deviceID) {
        DeviceChannel channel = getDeviceChannelByID(deviceID);
        if (channel != null) {
            // 移除Socket通道监听器、数据接收器
            channel.removeDeviceChannelListener(lanChannelListener);
            channel.removeDeviceChannelDataReceiver(lanDataReceiver);
            // 关闭Socket通道
            channel.close();
            // 从列表中移除
            channels.remove(channel);
        }
    }

    /**
     * 根据设备SN/ID获取局域网设备Socket通道
     * 设备存在可以确保返回设备Socket通道，但不可确保该Socket通道是连接状态
     */
    public DeviceChannel getDeviceChannelBySNAndID(Device device) {
        // Finds an existing channel by SN, ignoring case. On a miss, the device is added and its
        // channel is built as in addDevice, but without addDevice's ID check on the device list;
        // an empty SN or ID throws.
        for (DeviceChannel channel : channels) {
            if (channel.getDeviceSN().equalsIgnoreCase(device.getDeviceSN())) {
                return channel;
            }
        }
        // 向设备列表中添加
        devices.add(device);
        // 创建Socket通道
        DeviceChannel channelNew = new DeviceChannel(device.getDeviceSN(), device.getDeviceID());
        // 注册局域网Socket通道数据接收器、监听器
        channelNew.registerDeviceChannelDataReceiver(lanDataReceiver);
        channelNew.registerDeviceChannelListener(lanChannelListener);
        // 根据设备唯一编号获取对应的局域网通道，可能存在，可能不存在
        addDeviceChannel(channelNew);
        // 添加设备状态
        if (!deviceStates.containsKey(device.getDeviceID())) {
            deviceStates.put(device.getDeviceID(), new HashMap());
        }
        return channelNew;
    }

    /**
     * 根据设备SN获取局域网设备Socket通道
     * 设备存在可以确保返回设备Socket通道，但不可确保该Socket通道是连接状态
     */
    public DeviceChannel getDeviceChannelBySN(String sn) {
        for (DeviceChannel channel : channels) {
            if (channel.getDeviceSN().equalsIgnoreCase(sn)) {
                return channel;
            }
        }
        // null means no channel exists for this SN; addDeviceChannel uses this as its test for
        // absence.
        return null;
    }

    /**
     * 根据设备ID获取局域网设备Socket通道
     * 设备存在可以确保返回设备Socket通道，但不可确保该Socket通道是连接状态
     */
    public DeviceChannel getDeviceChannelByID(String deviceID) {
        for (DeviceChannel channel : channels) {
            if (channel.getDeviceID().equalsIgnoreCase(deviceID)) {
                return channel;
            }
        }
        // Unlike the SN lookup, a miss is logged as an error; the WAN branch of
        // dispatchStatusReport reaches here for devices without a channel.
        LogUtils.e(TAG, "Error,getDeviceChannelByID ,DeviceChannel == null devID:" + deviceID);
        return null;
    }

    /**
     * 动态更新设备Socket通道IP与端口
     * 1、根据SN获取Socket通道
     * 2、Socket通道不为空，则执行更新
     */
    public DeviceChannel updateDeviceChannelIPAndPort(String sn, String ip, int port) {
        DeviceChannel channel = getDeviceChannelBySN(sn);
        if (channel != null) {
            // An unknown SN changes nothing and returns null, so callers can tell whether the
            // update happened.
            channel.updateIpAndPort(ip, port);
        }
        return channel;
    }

    /*
     * 设备状态 (受锁定资源保护)
     * -----------------------------------------------------------------------------------------
     */

    public synchronized void updateDeviceState(WifiDatagram data) {
        // Synchronized on the pool, so calls through this method never process two datagrams at
        // once; a null datagram is ignored.
        if (data != null) {
            handleDeviceStatus(data);
        }
    }

    /**
     * 处理设备状态数据
     */
    private void handleDeviceStatus(WifiDatagram data) {
        byte[] bodyBytes = data.getBody();
        String devID = data.getDevID();

        // 判断当前要处理的设备是否有效
        Device device = getDeviceByID(devID);
        // Reports for IDs that are not in the pool, or that have no body, stop here before any
        // event is sent.
        if (device == null) {
            LogUtils.e("error,device == null, return");
            return;
        }

        if (bodyBytes == null) {
            LogUtils.e("error,bodyBytes == null, return");
            return;
        }

        LogUtils.e("---> LAN 设备状态数据上报！！！");
        // 将数据以字节形式形式发送给用户
        Bundle bundle = new Bundle();
        // The whole datagram is serialized along with the receive time, so dispatchStatusReport
        // can parse it back the same way it handles WAN events. The event goes out before Lua
        // decoding, so subscribers get the raw report whatever the device type.
        bundle.putByteArray("byte_array", data.toBytes());
        bundle.putLong("time", System.currentTimeMillis());
        MSmartEvent event = new MSmartEvent(4099, "设备状态数据", bundle);
        dispatchStatusReport(event, false);

        // 如果DataCallback回调存在，则将设备状态响应给用户
        LogUtils.d(TAG, "--->Receive data body :" + Util.bytesToSpaceHexString(bodyBytes) + " msgType:" + (int) data.getMsgType() + " deviceType:" + device.getDeviceType());
        // Lua decoding needs a device type longer than one character. After upper-casing, the
        // first two characters are dropped: "0xac" becomes "0XAC" and then "AC", which is on the
        // list below.
        if (BuildConfig.IS_USE_LUA && !TextUtils.isEmpty(device.getDeviceType()) && device.getDeviceType().length() > 1) {
            String type = device.getDeviceType().toUpperCase().substring(2);
            if (type.equals("AC") || type.equals("FC") || type.equals("10") || type.equals("E2") || type.equals("E1")
                    || type.equals("A1") || type.equals("B0") || type.equals("B1") || type.equals("B2") || type.equals("B4")
                    || type.equals("B6") || type.equals("B8") || type.equals("CA") || type.equals("DA") || type.equals("DB")
                    || type.equals("E3") || type.equals("EA") || type.equals("ED") || type.equals("FA") || type.equals("FB")
                    || type.equals("FD") || type.equals("17")) {
                // Only these two message types are decoded; other types from listed devices end
                // after the event above.
                if (data.getMsgType() == 32 || data.getMsgType() == -32736) {
                    Map cacheMap = getCacheDeviceStateByDeviceId(devID);
                    // The decoder gets the cached map, the type suffix, the subtype and the raw
                    // body, and returns a key-value map or null.
                    Map result = ProtocolControlManager.getInstance().getLuaDeviceByMsg(cacheMap, type, device.getDeviceSubtype(), data.getBody());
                    int messageId = data.getMsgID();
                    final MSmartDataCallback<Map> callback = callbacks.get(messageId);
                    // A null result completes a waiting callback with null, and in this branch the
                    // callback stays registered under its message ID.
                    if (result == null) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    } else if (result != null) {
                        //通知到Cache
                        if (cacheMap != null) {
                            // Decoded keys overwrite cached entries in place, so keys missing from
                            // the report keep their old values: cache {a=1,b=2} plus result {b=3}
                            // gives {a=1,b=3}. Without a cache, the result becomes the device's
                            // state.
                            Set<String> keys = result.keySet();
                            for (String key : keys) {
                                cacheMap.put(key, result.get(key));
                            }
                        } else {
                            deviceStates.put(devID, result);
                        }

                        //通知给用户
                        if (callback != null) {
                            // Callbacks run on the main thread: directly when already there,
                            // otherwise posted to mainHandler. On the direct path, the merged
                            // cache map is passed if it exists, else the bare result.
                            if (Utils.isMainThread()) {
                                if (cacheMap != null) {
                                    callback.onComplete(cacheMap);
                                } else {
                                    callback.onComplete(result);
                                }
                            } else {
                                mainHandler.post(new CallbackNotifier(this, cacheMap, callback, result));
                            }
                        }
                        // The message ID is freed once a result was delivered or posted, so a
                        // later report with the same ID finds no callback.
                        callbacks.remove(messageId);
                    }
                }
            }
        }
    }

    /**
     * 根据设备ID获取对应的缓存状态
     */
    public Map getCacheDeviceStateByDeviceId(String deviceId) {
        // Returns the map stored in deviceStates, so writing to it changes the cache; returns null
        // for an unknown ID.
        return deviceStates.get(deviceId);
    }

    /*
     * 客户端业务接口
     * -----------------------------------------------------------------------------------------
     */

    /**
     * 根据设备ID更新设备信息
     */
    public void updateDeviceStateByDeviceId(String deviceId, Map attribute, final MSmartDataCallback<Map> callback) {
        // When Lua is off, nothing happens and the callback is never called.
        if (BuildConfig.IS_USE_LUA) {
            Device device = getDeviceByID(deviceId);
            // An unknown device or an empty type fails at once with error code 4608; callback must
            // be non-null on this path.
            if (device == null || TextUtils.isEmpty(device.getDeviceType())) {
                MSmartErrorMessage error = new MSmartErrorMessage();
                error.setErrorCode(4608);
                callback.onError(error);
                return;
            }
            // Uses the same two-character prefix drop as handleDeviceStatus, but no device-type
            // list is checked here.
            final String type = device.getDeviceType().toUpperCase().substring(2);
            Map cache = getCacheDeviceStateByDeviceId(deviceId);
            int messageId = ProtocolControlManager.getInstance().setDeviceState(attribute, cache, type, device.getDeviceSubtype(), deviceId,
                    new MessageIdCleanupCallback(this, callback));
            // A return of -1 is reported as error 4608. Any other value keys the callback in
            // callbacks until handleDeviceStatus sees a report with that message ID.
            if (messageId != -1) {
                callbacks.put(messageId, callback);
            } else {
                MSmartErrorMessage error = new MSmartErrorMessage();
                error.setErrorCode(4608);
                callback.onError(error);
            }
        }
    }

    /**
     * 根据设备ID查询设备最新状态
     */
    public void queryDeviceByDeviceId(String deviceId, boolean isNetQuery, final MSmartDataCallback<Map> callback) {
        if (BuildConfig.IS_USE_LUA) {
            // true asks ProtocolControlManager for fresh state. false answers at once from the
            // cache, which is null for an unknown ID or an empty map for a device that has not
            // reported yet.
            if (isNetQuery) {
                Device device = getDeviceByID(deviceId);
                if (device == null || TextUtils.isEmpty(device.getDeviceType())) {
                    MSmartErrorMessage error = new MSmartErrorMessage();
                    error.setErrorCode(4608);
                    callback.onError(error);
                    return;
                }
                String type = device.getDeviceType().toUpperCase().substring(2);
                int messageId = ProtocolControlManager.getInstance().queryDeviceState(type, device.getDeviceSubtype(), deviceId, new MessageIdCleanupCallback2(this,
                        callback));
                LogUtils.d("Send data messageId :" + messageId);
                if (messageId != -1) {
                    callbacks.put(messageId, callback);
                } else {
                    MSmartErrorMessage error = new MSmartErrorMessage();
                    error.setErrorCode(4608);
                    callback.onError(error);
                }
            } else if (callback != null) {
                callback.onComplete(deviceStates.get(deviceId));
            }
        }
    }

    /*
     * 业务(事件)派发处理
     * -----------------------------------------------------------------------------------------
     */

    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        // Called by MSmartEventCenter.dispatchInternalEvent for codes 4099 and 24581; always
        // returns null.
        switch (event.getEventCode()) {
            case 4099:
                LogUtils.d("---> WAN 设备状态数据上报！！！");
                // true marks WAN data, which dispatchStatusReport drops while the device's LAN
                // channel is connected.
                dispatchStatusReport(event, true);
                break;
            case 24581:
                Bundle bundle = event.getExtraData();
                String devID = bundle.getString("deviceID");
                // Clearing the device's report history first means its next status report is
                // forwarded even if that message ID was just seen. The event itself reaches
                // listeners unchanged.
                clearReportTime(devID);
                MSmartEventCenter.getInstance().dispatchSDKEvent(event);
            default:
                break;
        }
        return null;
    }

    private void dispatchStatusReport(MSmartEvent event, boolean isWanData) {
        switch (event.getEventCode()) {
            case 4099:
                byte[] bytes = event.getExtraData().getByteArray("byte_array");
                long time = event.getExtraData().getLong("time");
                // LAN and WAN payloads are both a full serialized datagram under "byte_array"; one
                // that fails to parse is dropped silently.
                WifiDatagram data = WifiDatagram.parseDataBytes(bytes);
                if (data != null) {
                    String devID = data.getDevID();
                    if (isWanData) {
                        DeviceChannel channel = getDeviceChannelByID(devID);
                        // LAN wins: a WAN copy is discarded whenever this device has a connected
                        // channel, before it touches the duplicate record.
                        if (channel != null && channel.isConnected()) {
                            LogUtils.d(TAG, "handleDeviceStatusReport wan return");
                            return;
                        }
                    }
                    int msgID = data.getMsgID();
                    boolean isDispatch = false;
                    if (reportTimes.containsKey(devID)) {
                        Map<Integer, Long> report = reportTimes.get(devID);
                        // Stale entries are purged first, relative to this report's time. Removing
                        // while iterating is allowed because every inner map is a
                        // ConcurrentHashMap created below.
                        Iterator iterator = report.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, Long> entry = (Map.Entry<Integer, Long>) iterator.next();
                            if (time - entry.getValue() > timeoutMillis) {
                                report.remove(entry.getKey());
                            }
                        }
                        // A repeat of a message ID inside the window is swallowed and uses up the
                        // record, so a third copy is forwarded again. Example: ID 7 at t=0 is sent
                        // and stored; ID 7 at t=1000 finds it (1000 ≤ 180000) and is dropped; ID 7
                        // at t=200000 finds it purged (200000 − 0 > 180000) and is sent.
                        if (report.containsKey(msgID)) {
                            report.remove(msgID);
                            isDispatch = false;
                        } else {
                            report.put(msgID, time);
                            isDispatch = true;
                        }
                        reportTimes.put(devID, report);
                    } else {
                        // The first report for a device is always forwarded and opens its record.
                        isDispatch = true;
                        Map<Integer, Long> report = new ConcurrentHashMap();
                        report.put(msgID, time);
                        reportTimes.put(devID, report);
                    }

                    if (isDispatch) {
                        Bundle bundle = event.getExtraData();
                        // The bundle is rewritten for listeners: the raw bytes are replaced by the
                        // body under "data", and the message ID is narrowed to a short, so ID
                        // 70000 arrives as 4464.
                        bundle.remove("byte_array");
                        bundle.putByteArray("data", data.getBody());
                        bundle.putShort("messageID", (short) msgID);
                        bundle.putString("deviceID", devID);
                        LogUtils.d(TAG, "dispatchSDKEvent EVENT_CODE_DEVICE_STATUS_REPORT");
                        event.setExtraData(bundle);
                        MSmartEventCenter.getInstance().dispatchSDKEvent(event);
                    }
                }
            default:
                break;
        }
    }

    /**
     * Drops the device's whole message-ID history; an ID with no record is a no-op.
     */
    private void clearReportTime(String devID) {
        if (reportTimes.containsKey(devID)) {
            reportTimes.remove(devID);
        }
    }

}
