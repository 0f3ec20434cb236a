/*
 * Keeps one process-wide registry of devices keyed by device id and merges three discovery sources
 * into it: local network search, a smart-device service, and a cloud user session. Each source
 * adds, updates or drops the control channel for its own network on a single uSDKDevice per id,
 * and DeviceEventDispatcher announces new devices. Connecting to the gateway creates the cloud
 * user, caches the token and reconciles the registry against the caller's device list.
 * Disconnecting stops and deletes that user and resets the token and the remote info. The class
 * also wraps Wi-Fi provisioning (SmartLink and soft AP) and configurable-device scanning, and
 * turns their asynchronous callbacks into blocking calls by waiting on a private lock with a
 * timeout. deviceMap, token, cloudUser and remoteDeviceInfoMap are shared between listener
 * callbacks and caller threads.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.Converter;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.config.api.DeviceConfigInfo;
import com.galdarix.uhome.config.model.DeviceConfigInfoImpl;
import com.galdarix.uhome.config.api.DeviceConfigManager;
import com.galdarix.uhome.config.api.SmartLinkCallback;
import com.galdarix.uhome.config.api.SoftApConfigInfoCallback;
import com.galdarix.uhome.control.cloud.api.CloudControlDevice;
import com.galdarix.uhome.control.cloud.api.CloudControlUser;
import com.galdarix.uhome.control.cloud.api.CloudControlUserCallback;
import com.galdarix.uhome.control.cloud.api.CloudState;
import com.galdarix.uhome.control.local.api.LocalControlDevice;
import com.galdarix.uhome.control.local.api.LocalDeviceManager;
import com.galdarix.uhome.control.noumenon.device.NoumenonDevice;
import com.galdarix.uhome.search.api.BeginConfigCallback;
import com.galdarix.uhome.search.api.DeviceInfo;
import com.galdarix.uhome.search.api.ScannedDevice;
import com.galdarix.uhome.search.api.Search;
import com.galdarix.uhome.search.api.SearchCallBack;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.usdk.api.SmartDeviceManager;
import com.galdarix.uhome.smart.api.listener.SmartDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IControlDeviceSorter;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceDelListener;
import com.galdarix.uhome.usdk.api.interfaces.IDeviceScanListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSmartLinkCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSoftApDeviceConfigInfoCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 终端管理器
 */
public class uSDKDeviceManager {

    /**
     * 设备类型数组 兴趣设备
     */
    private ArrayList<uSDKDeviceTypeConst> interestedDeviceTypes;

    /**
     * 远程用户
     */
    private CloudControlUser cloudUser;

    /**
     * 远程访问令牌
     */
    private String token;

    /**
     * 设备管理listener封装类实例
     */
    private IuSDKDeviceManagerListener deviceManagerListener;

    /**
     * 远程设备信息表
     */
    private ConcurrentHashMap<String, uSDKDeviceInfo> remoteDeviceInfoMap;


    /**
     * 终端列表类
     */
    private ConcurrentHashMap<String, uSDKDevice> deviceMap;

    /**
     * 智能设备服务注册监听器
     */
    SmartDeviceListener smartDeviceListener = new SmartDeviceListener() {

        // Errors reported by the smart-device service are ignored here, and the registry is left
        // as it is.
        @Override
        public void onError(int errorCode) {
        }

        // The service reports a raw id. handleSmartDeviceFound adds the manager's header to it to
        // build the registry key.
        @Override
        public void onDeviceFound(String deviceId) {
            handleSmartDeviceFound(deviceId);
        }

        @Override
        public void onDeviceLost(String deviceId) {
            // Devices from the smart-device service are keyed by the header plus the raw id, the
            // same string createNoumenonDevice gives to NoumenonDevice, so this lookup finds the
            // entry that handleSmartDeviceFound registered.
            String id = SmartDeviceManager.getInstance().getHeader() + deviceId;
            uSDKDevice device = deviceMap.get(id);
            if (device == null) {
                Logger.error("device map have no this device" + id);
                return;
            }
            // The device stays in the map. Passing a null config with NET_NOUMENON is how this
            // manager reports that one network lost a device, the same pattern onDeviceDel uses
            // for NET_LOCAL and the cloud callbacks use for NET_REMOTE.
            device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_NOUMENON);
        }
    };

    // 创建远程设备时使用的锁
    private Object configLock;

    /**
     * stopSmartLinkConfig sets the flag to true. The SmartLink result callback sets it back to
     * false for any result other than in-progress. waitForSmartConfigDevice polls it so it can end
     * its wait early.
     */
    private void setSmartConfigCancelled(boolean b) {
        smartConfigCancelled.set(b);
    }

    /**
     * An AtomicBoolean, because stopSmartLinkConfig and the SmartLink callback write it while
     * another thread, blocked in waitForSmartConfigDevice, reads it every 500 ms.
     */
    private AtomicBoolean smartConfigCancelled = new AtomicBoolean(false);

    /**
     * Holder idiom: the JVM creates the instance once, when the holder class is first loaded on
     * the first getSingleInstance call, and class initialisation needs no explicit locking.
     */
    private static class SingletonHolder {
        private static uSDKDeviceManager instance = new uSDKDeviceManager();
    }

    /**
     * 获取设备管理单例类
     *
     * @return uSDKDeviceManager 设备管理单例类
     */
    public static uSDKDeviceManager getSingleInstance() {
        // The first call runs the private constructor, which also registers this manager as the
        // listener of the Search and SmartDeviceManager singletons.
        return SingletonHolder.instance;
    }

    /**
     * Chosen once by initCallbackHandler in the constructor and returned by getCallbackHandler.
     * Nothing else in this class reads it.
     */
    private IControlDeviceSorter callbackHandler;

    /**
     * deviceMap and configLock are created before the search and smart listeners are registered,
     * because those callbacks read deviceMap as soon as they fire. cloudUser, token and
     * remoteDeviceInfoMap stay null until a gateway connect.
     */
    private uSDKDeviceManager() {
        // init all members variables & services.
        interestedDeviceTypes = new ArrayList<uSDKDeviceTypeConst>();
        configLock = new Object();
        deviceMap = new ConcurrentHashMap<String, uSDKDevice>();

        initCallbackHandler();
        registerSearchListener();
        registerSmartListener();
    }

    /**
     * The switch selector is the constant 1, so only case 1 runs and callbackHandler is always a
     * ControlDeviceSorter.
     */
    private void initCallbackHandler() {
        switch (1) {
            case 1:
                callbackHandler = new ControlDeviceSorter();
                break;
            case 2:
                callbackHandler = new ControlDeviceSorter2();
                break;
            case 3:
                callbackHandler = new ControlDeviceSorter();
                break;
        }
    }

    /**
     * 将Search中的DeviceInfo转换为SDKBaseDeviceInfo
     *
     * @param mDeviceInfo Search中的DeviceInfo 封装类
     * @return 转换后的SDKBaseDeviceInfo
     */
    private uSDKDevice.DeviceConfig toDeviceBaseInfo(DeviceInfo mDeviceInfo) {
        // Returns null for null input. Otherwise it copies the search fields plus the currently
        // cached token, which is null when no gateway session exists, so a device refreshed from
        // search picks up the token in force at that moment.
        uSDKDevice.DeviceConfig mBaseInfo;
        if (mDeviceInfo == null) {
            Logger.error("parse a NULL DeviceInfo 2 uSDKDeviceBaseInfo!!");
            mBaseInfo = null;
        } else {
            mBaseInfo = new uSDKDevice.DeviceConfig();
            mBaseInfo.uplusId = mDeviceInfo.getUplusId();
            mBaseInfo.ip = mDeviceInfo.getIp();
            mBaseInfo.port = mDeviceInfo.getPort();
            mBaseInfo.token = token;
            mBaseInfo.protocolType = mDeviceInfo.getProtocolType();
            mBaseInfo.securityVersion = mDeviceInfo.getSecurityVersion();
            mBaseInfo.busy = mDeviceInfo.isBusy();
            mBaseInfo.readyToBind = mDeviceInfo.isReadyToBind();
        }
        return mBaseInfo;
    }


    /**
     * 将SDKDeviceInfo转换为SDKDevice, 不支持本地设备
     *
     * @return 转换后的uSDKDevice
     */
    private uSDKDevice getOrCreateRemoteDevice(uSDKDeviceInfo deviceInfo) {
        // Without a cloud session no CloudControlDevice can be made, so the caller gets null and
        // nothing is registered or announced.
        if (cloudUser == null) {
            return null;
        }

        // configLock makes lookup-then-create atomic across tryConnectToGateway, onDeviceBind and
        // onStateChange. Two concurrent calls for the same id therefore produce one uSDKDevice and
        // one add notification.
        synchronized (configLock) {
            // Reuses the cloud user's own device object if it already has one for this id.
            // Otherwise it asks the cloud user to create one with the given uplusId.
            CloudControlDevice remoteDevice = cloudUser.getDevice(deviceInfo.getDeviceId());
            if (remoteDevice == null) {
                remoteDevice = cloudUser.createDevice(deviceInfo.getDeviceId(), deviceInfo.getUplusId());
            }

            // If the registry already holds this id, for example because it was found locally,
            // that device is returned unchanged and remoteDevice is not attached to it here.
            // tryConnectToGateway and onDeviceBind update existing devices themselves.
            uSDKDevice mDevice = deviceMap.get(deviceInfo.getDeviceId());
            if (mDevice == null) {
                mDevice = new uSDKDevice(remoteDevice);
                mDevice.setNetTypeConst(uSDKDeviceNetTypeConst.NET_REMOTE);
                // registerDeviceDelListener is what puts the device into deviceMap. registerDevice
                // then announces it to the dispatcher.
                registerDeviceDelListener(mDevice);
                Logger.debug("device map put remote device id = " + deviceInfo.getDeviceId());
                mDevice.setToken(token);

                registerDevice(mDevice);
            }
            return mDevice;
        }
    }

    /**
     * 将Search中的DeviceInfo转换为本地SDKDevice
     *
     * @return 转换后的uSDKDevice
     */
    private uSDKDevice createLocalDevice(DeviceInfo deviceInfo) {
        // Builds the device but does not register it. onDeviceAdd adds it to the map and announces
        // it after this returns.
        if (deviceInfo == null) {
            Logger.error("parse a NULL DeviceInfo 2 SDKDevice!!");
            return null;
        }

        // The token given to the local control device is the gateway token cached at discovery
        // time. updateDeviceToken later replaces it on the uSDKDevice when a session starts or
        // ends.
        LocalControlDevice localDevice = new LocalControlDevice(uSDKManager.getSingleInstance().getContext(),
                deviceInfo.getDeviceId(), deviceInfo.getUplusId(), deviceInfo.getIp(), deviceInfo.getPort(),
                token, deviceInfo.getProtocolType());
        localDevice.setSecurityVersion(deviceInfo.getSecurityVersion());
        localDevice.setBusy(deviceInfo.isBusy());
        localDevice.setReadyToBind(deviceInfo.isReadyToBind());
        uSDKDevice mDevice = new uSDKDevice(localDevice);
        mDevice.setNetTypeConst(uSDKDeviceNetTypeConst.NET_LOCAL);

        return mDevice;
    }
    /**
     * 将SmartDevice转换为uSDKDevice
     * @param smartDevice 智能设备服务发现的设备
     * @return 转换后的uSDKDevice
     */
    private uSDKDevice createNoumenonDevice(SmartDevice smartDevice) {
        if (smartDevice == null) {
            Logger.error("parse a NULL SmartDevice 2 SDKDevice!!");
            return null;
        }

        // The id combines the manager's header with the service's id, which matches the keys built
        // in onDeviceLost and handleSmartDeviceFound.
        NoumenonDevice noumenonDevice = new NoumenonDevice(SmartDeviceManager.getInstance().getHeader() + smartDevice.getDeviceId(), smartDevice.getUplusId(), 0);
        uSDKDevice mDevice = new uSDKDevice(noumenonDevice);

        mDevice.setNetTypeConst(uSDKDeviceNetTypeConst.NET_NOUMENON);

        mDevice.setToken(token);

        return mDevice;
    }

    /**
     * 获取用户感兴趣的设备类型
     *
     * @return 感兴趣的设备类型列表
     */
    public ArrayList<uSDKDeviceTypeConst> getInterestedDeviceTypes() {
        // Returns the live list, not a copy. Changes the caller makes to it change what
        // getDeviceList filters by.
        return interestedDeviceTypes;
    }

    /**
     * 设置用户感兴趣的设备类型
     *
     * @param interestDevices 感兴趣的设备类型
     */
    public void setInterestedDeviceTypes(ArrayList<uSDKDeviceTypeConst> interestDevices) {
        // Stores the caller's list by reference, and a null argument is stored as is.
        // getDeviceList passes this list to SmartListUtils.filterByType on every call.
        this.interestedDeviceTypes = interestDevices;
    }

    /**
     * 同步远程用户登录
     * @param token         远程访问令牌
     * @param domain        远程服务器地址
     * @param port          远程服务器端口号
     * @param deviceList    终端列表
     * @return              返回SDK错误码 #uSDKErrorConst \n
     *          <li>ERR_USDK_INVALID_PARAM - 参数错误</li>
     *          <li>ERR_USDK_UNSTARTED - SDK未启动</li>
     *          <li>ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD - 在主线程调用</li>
     *          <li>ERR_USDK_CLOUD_IS_CONNECTED - SDK云端已经有用户登陆</li>
     *          <li>ERR_USDK_REMOTE_DEVICE_DUPLICATE - 终端ID重复</li>
     */
    @Deprecated
    public uSDKErrorConst remoteUserLogin(String token, String domain, int port, final List<uSDKDevice> deviceList) {
        // Only a null list is rejected here. Token, domain, port and the contents of each entry
        // are validated in tryConnectToGateway.
        if (deviceList == null) {
            Logger.warn("token is " + token + ",  domain is " + domain);
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }

        List<uSDKDeviceInfo> deviceInfoList = null;
        try {
            // The converter returns each element unchanged, typed as uSDKDeviceInfo. Any exception
            // thrown while converting the list is reported as ERR_USDK_INVALID_PARAM.
            deviceInfoList = ListUtil.convert(deviceList, new Converter<uSDKDevice, uSDKDeviceInfo>() {
                @Override
                public uSDKDeviceInfo convert(uSDKDevice uSDKDevice) {
                    return uSDKDevice;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("uSDKDevice in list should not be null");
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }

        return tryConnectToGateway(token, domain, port, deviceInfoList);
    }

    /**
     * 同步连接网关
     *
     * @param token             远程访问令牌
     * @param domain            远程服务器地址
     * @param port              远程服务器端口号
     * @param deviceInfoList    终端设备信息列表，不能为null
     * @return                  返回SDK错误码 #uSDKErrorConst \n
     *          <li>ERR_USDK_INVALID_PARAM - 参数错误</li>
     *          <li>ERR_USDK_UNSTARTED - SDK未启动</li>
     *          <li>ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD - 在主线程调用</li>
     *          <li>ERR_USDK_CLOUD_IS_CONNECTED - SDK云端已经有用户登陆</li>
     *          <li>ERR_USDK_REMOTE_DEVICE_DUPLICATE - 终端ID重复</li>
     */
    private synchronized uSDKErrorConst tryConnectToGateway(String token, String domain, int port, final List<uSDKDeviceInfo> deviceInfoList) {

        // The order of the checks decides the returned code: arguments, then each entry, then SDK
        // start state, then thread. A port of 0 passed on the main thread therefore yields
        // ERR_USDK_INVALID_PARAM, not the main-thread error.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(token) || deviceInfoList == null || port < 1) {
            Logger.warn("token is " + token + ",  domain is " + domain + ",  port is " + port);
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }

        uSDKErrorConst preCondition = checkDeviceInfos(deviceInfoList);
        if (preCondition != uSDKErrorConst.RET_USDK_OK) {
            return preCondition;
        }

        if (!uSDKManager.getSingleInstance().isStarted()) {
            Logger.error("sdk is not start,please start first!");
            return uSDKErrorConst.ERR_USDK_UNSTARTED;
        }

        // The method is synchronized with tryDisconnectToGateway and talks to the cloud user, and
        // it refuses to run on the main looper's thread. connectToGateway calls it from a
        // BackgroundTask's doInBackground.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("checkConditions error, this thread is UI Thread!");
            return uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        // app层可能会传入相同的终端列表，所以校验一下
        Map<String, uSDKDeviceInfo> deviceInfoSet = new HashMap<String, uSDKDeviceInfo>();
        // Entries collapse by device id. For a list [A, B, A] the map has 2 keys against 3
        // entries, so the call returns ERR_USDK_REMOTE_DEVICE_DUPLICATE.
        for (uSDKDeviceInfo sdkDeviceInfo : deviceInfoList) {
            if (sdkDeviceInfo != null) {
                deviceInfoSet.put(sdkDeviceInfo.getDeviceId(), sdkDeviceInfo);
            }
        }
        if (deviceInfoSet.size() != deviceInfoList.size()) {
            return uSDKErrorConst.ERR_USDK_REMOTE_DEVICE_DUPLICATE;
        }

        // A cached token that differs from the new one means another session is live, so the call
        // is refused. The same token passes, so repeating a connect with one token only reconciles
        // the device list.
        if (this.token != null && !this.token.equals(token)) {
            Logger.error("tryConnectToGateway error,last mToken = %s & token = %s", this.token, token);
            return uSDKErrorConst.ERR_USDK_CLOUD_IS_CONNECTED;
        }

        try {
            // The cloud user, its callback and the token push to all devices happen once per
            // session. Later connects reuse cloudUser and keep the domain and port given the first
            // time.
            if (cloudUser == null) {
                cloudUser = CloudControlUser.create(uSDKManager.getSingleInstance().getContext(), token, domain, port);
                registerCloudListener();
                updateDeviceToken(token);
            }
            // Works on a copy so that each listed id can be removed as it is handled. Whatever
            // remains afterwards was in the registry but not in the caller's list.
            Map<String, uSDKDevice> tempMap = new HashMap<String, uSDKDevice>(deviceMap);

            for (uSDKDeviceInfo deviceInfo : deviceInfoList) {
                uSDKDevice device = tempMap.remove(deviceInfo.getDeviceId());
                if (device != null) {
                    // A device already in the registry gets a config that carries only the new
                    // uplusId, applied under NET_REMOTE. No new cloud device object is created for
                    // it here.
                    uSDKDevice.DeviceConfig deviceBase = new uSDKDevice.DeviceConfig();
                    deviceBase.uplusId = deviceInfo.getUplusId();
                    device.updateControlDevice(deviceBase, uSDKDeviceNetTypeConst.NET_REMOTE);
                } else {
                    getOrCreateRemoteDevice(deviceInfo);
                }

            }

            // Every device left over, whichever network found it, loses its remote channel and its
            // user.
            for (String deviceId : tempMap.keySet()) {
                uSDKDevice device = tempMap.get(deviceId);
                device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
                device.lostUser();
            }
            // The remote info map is replaced by exactly this list. onStateChange later uses it to
            // tell these devices of cloud state changes and to recreate any that are missing.
            saveRemoteDeviceInfos(deviceInfoList);

            return uSDKErrorConst.RET_USDK_OK;

        } catch (Exception e) {
            // On any exception the remote info map is cleared and ERR_USDK_INVALID_PARAM is
            // returned. A cloudUser created earlier in this call stays set.
            Logger.error("tryConnectGateway exception <%s>", e.toString());
            saveRemoteDeviceInfos(null);
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }
    }

    /**
     * Collects every problem into one message and returns OK only if the message is empty. A null
     * entry appends its note and stops the scan, so the entries after it are not checked.
     */
    private uSDKErrorConst checkDeviceInfos(List<uSDKDeviceInfo> deviceInfoList) {
        StringBuilder message = new StringBuilder();
        for (uSDKDeviceInfo item : deviceInfoList) {
            if (item == null) {
                message.append(" uSDKDeviceInfo is null");
                break;
            }
            // 长度超过32字节的设备ID需要拒绝使用
            if (TextUtils.isEmpty(item.getDeviceId()) || item.getDeviceId().length() > 32) {
                message.append(" deviceId error:").append(item.getDeviceId());
            }
            // uplusId必须非空，且以0开头共32位，或以1、2开头共64位
            if (!TextUtils.isEmpty(item.getUplusId()) && item.getUplusId().matches("^([0]\\S{31})|([1-2]\\S{63})$")) {
                // matches() must cover the whole string, so the pattern accepts 32 non-whitespace
                // characters starting with 0, or 64 starting with 1 or 2. For example, "0"
                // followed by 31 such characters passes and a 33-character value fails.
                continue;
            }
            // An entry with a bad deviceId but a valid uplusId skips this append through the
            // continue above, so only its deviceId error is logged.
            message.append(" uplusId error:").append(" deviceId =").append(item.getDeviceId()).append("; uplusId =").append(item.getUplusId());
        }

        if(TextUtils.isEmpty(message.toString())){
            return uSDKErrorConst.RET_USDK_OK;
        } else {
            Logger.error("ConnectGateway error:<%s>", message.toString());
            return uSDKErrorConst.ERR_USDK_INVALID_PARAM;
        }
    }

    /**
     * Replaces the map as a whole instead of merging. With null the map becomes null, and until
     * the next successful connect addRemoteDeviceInfos and removeRemoteDeviceInfos do nothing and
     * onStateChange skips its device pass.
     */
    private void saveRemoteDeviceInfos(List<uSDKDeviceInfo> deviceInfos) {
        if (deviceInfos == null) {
            remoteDeviceInfoMap = null;
            return;
        }
        remoteDeviceInfoMap = new ConcurrentHashMap<String, uSDKDeviceInfo>();
        for (uSDKDeviceInfo deviceInfo : deviceInfos) {
            remoteDeviceInfoMap.put(deviceInfo.getDeviceId(), deviceInfo);
            Logger.debug("add <%s> to RemoteDeviceMap with %s", deviceInfo, deviceInfo.getDeviceId());
        }
    }

    /**
     * Unknown ids are harmless: remove returns null, and that null is what gets logged.
     */
    private void removeRemoteDeviceInfos(List<String> deviceIds) {
        if (deviceIds == null || remoteDeviceInfoMap == null) {
            return;
        }
        for (String id : deviceIds) {
            Logger.debug("remove <%s> form RemoteDeviceMap with %s", remoteDeviceInfoMap.remove(id), id);
        }
    }

    /**
     * put overwrites any entry with the same device id, so binding a device twice keeps only the
     * latest info.
     */
    private void addRemoteDeviceInfos(List<uSDKDeviceInfo> deviceInfos) {
        if (deviceInfos == null || remoteDeviceInfoMap == null) {
            return;
        }
        for (uSDKDeviceInfo deviceInfo : deviceInfos) {
            remoteDeviceInfoMap.put(deviceInfo.getDeviceId(), deviceInfo);
            Logger.debug("add <%s> to RemoteDeviceMap with %s", deviceInfo, deviceInfo.getDeviceId());
        }
    }

    /**
     * 更新设备的token
     *
     * @param token 传入的token
     */
    private void updateDeviceToken(String token) {
        // 缓存token
        this.token = token;
        // Every registered device, on any network, receives this value. On disconnect null is
        // pushed to all of them.
        Logger.debug("updateDeviceToken token to <%s>", this.token);

        // 更新deviceMap中设备的token
        for (String deviceId : deviceMap.keySet()) {
            uSDKDevice mDevice = deviceMap.get(deviceId);
            mDevice.setToken(this.token);
        }
    }

    /**
     * 同步远程用户登出
     * @return 返回SDK错误码 #uSDKErrorConst  \n
     * <li>ERR_USDK_UNSTARTED - SDK未启动</li>
     * <li>ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD - 在主线程调用</li>
     * <li>ERR_USDK_TIMEOUT - 超时</li>
     */
    @Deprecated
    public uSDKErrorConst remoteUserLogout() {
        // Blocks the caller for up to 7000 ms inside tryDisconnectToGateway. It must not run on
        // the main thread or before the SDK has started.
        return tryDisconnectToGateway();
    }

    /**
     * 异步连接网关
     *
     * @param token             远程访问令牌
     * @param domain            远程服务器地址
     * @param port              远程服务器端口号
     * @param deviceInfoList    终端设备信息列表，不能为null
     * @param callback          回调接口实例 #IuSDKCallback 回调值为SDK错误码 \n
     *                          返回SDK错误码 #uSDKErrorConst \n
     *          <li>ERR_USDK_INVALID_PARAM - 参数错误</li>
     *          <li>ERR_USDK_UNSTARTED - SDK未启动</li>
     *          <li>ERR_USDK_CLOUD_IS_CONNECTED - SDK云端已经有用户登陆</li>
     *          <li>ERR_USDK_REMOTE_DEVICE_DUPLICATE - 终端ID重复</li>
     */
    public void connectToGateway(final String token,
                                 final String domain,
                                 final int port,
                                 final List<uSDKDeviceInfo> deviceInfoList,
                                 final IuSDKCallback callback) {
        Logger.debug("start connectToGateway.");
        // The connect runs in doInBackground, which passes the main-thread check. onPostExecute
        // then hands the error code to the callback, or logs and drops it when the callback is
        // null.
        new BackgroundTask<Void, Void, uSDKErrorConst>() {

            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                return tryConnectToGateway(token, domain, port, deviceInfoList);
            }

            @Override
            protected void onPostExecute(uSDKErrorConst result) {
                if (callback == null) {
                    Logger.warn("connectToGateway callback is null,so give up this callback.");
                } else {
                    callback.onCallback(result);
                }
            }
        }.execute();
    }

    /**
     * 异步断开连接网关
     *
     * @param callback 回调接口实例 #IuSDKCallback 回调值为SDK错误码
     * @see uSDKErrorConst
     */
    public void disconnectToGateway(final IuSDKCallback callback) {
        // Runs the blocking teardown in the background task and reports its code. destroy calls it
        // with a callback that only logs failures.
        new BackgroundTask<Void, Void, uSDKErrorConst>() {

            @Override
            protected uSDKErrorConst doInBackground(Void... params) {
                return tryDisconnectToGateway();
            }

            @Override
            protected void onPostExecute(uSDKErrorConst result) {
                if (callback == null) {
                    Logger.warn("disconnectToGateway is null,so give up this callback.");
                } else {
                    callback.onCallback(result);
                }

            }

        }.execute();
    }

    /**
     * Waits until the cloud user's stop and delete callbacks report, or up to 7000 ms. The result
     * starts as ERR_USDK_TIMEOUT, so a wait that runs out returns that code.
     */
    private synchronized uSDKErrorConst tryDisconnectToGateway() {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            Logger.error("sdk is not start,please start first!");
            return uSDKErrorConst.ERR_USDK_UNSTARTED;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("tryDisconnectToGateway error, this thread is UI Thread!");
            return uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        // With no session there is nothing to tear down, and that is reported as success without
        // touching any device.
        if (cloudUser == null) {
            return uSDKErrorConst.RET_USDK_OK;
        }

        final Object lock = new Object();
        // One-element arrays let the anonymous callbacks store the code that this thread later
        // returns.
        final uSDKErrorConst[] result = {uSDKErrorConst.ERR_USDK_TIMEOUT};

        cloudUser.stop(new ResultCallback() {
            @Override
            public void onResult(ErrorConst stopRet) {
                // A failed stop records its mapped error and wakes the waiter at once. When
                // cloudUser is still set, the delete step below still runs.
                if (stopRet != ErrorConst.RET_USDK_OK
                        || cloudUser == null) {
                    Logger.error("cloudUser stop fail!! error = " + stopRet);
                    result[0] = uSDKErrorConst.getErrorConstById(stopRet.getErrorId());
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                // cloudUser may already be null when this callback runs. Then only the token and
                // the remote info are reset, and no delete is requested.
                if (cloudUser == null) {
                    Logger.info("stop ret = " + stopRet + "and try delete user but mCloudUser is null so return");
                    updateDeviceToken(null);
                    saveRemoteDeviceInfos(null);
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                } else {
                    cloudUser.delete(new ResultCallback() {
                        @Override
                        public void onResult(ErrorConst deleteRet) {
                            // After the delete, each device that passes the interest filter loses
                            // its remote channel and user. The token is then cleared from every
                            // registered device, and the session and remote info are dropped.
                            List<uSDKDevice> list = getDeviceList();
                            for (uSDKDevice device : list) {
                                device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
                                device.lostUser();
                            }
                            updateDeviceToken(null);
                            // Clearing both cloudUser and the cached token lets the next
                            // tryConnectToGateway create a fresh user and pass its token check
                            // with any token.
                            cloudUser = null;
                            saveRemoteDeviceInfos(null);

                            result[0] = uSDKErrorConst.getErrorConstById(deleteRet.getErrorId());
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                    });
                }
            }
        });

        try {
            synchronized (lock) {
                // The check runs under the lock. If a callback already stored a result and
                // notified before this thread got here, that notify was missed, so the thread
                // waits only while the result still holds the initial ERR_USDK_TIMEOUT.
                if (result[0] == uSDKErrorConst.ERR_USDK_TIMEOUT) lock.wait(7000); // unless the results came already
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }


    /**
     * 设置设备管理事件回调接口(remote正常的事件交互)
     *
     * @param deviceManagerListener 回调接口 IuSDKDeviceManagerListener
     * @see IuSDKDeviceManagerListener
     */
    public void setDeviceManagerListener(IuSDKDeviceManagerListener deviceManagerListener) {
        // Stored for callers to read back through getDeviceManagerListener. This class does not
        // call it.
        this.deviceManagerListener = deviceManagerListener;
    }

    private void registerSearchListener() {
        //set Search call back;
        Search.getInstance().setSearchCallback(new SearchCallBack() {

            @Override
            public void onDeviceAdd(DeviceInfo deviceInfo) {
                // Search keys its devices by the plain device id, the same key the cloud paths
                // use, so a device seen both locally and in the cloud shares one registry entry.
                uSDKDevice mDevice = deviceMap.get(deviceInfo.getDeviceId());

                if (mDevice == null) {
                    // 从未出现的设备
                    mDevice = createLocalDevice(deviceInfo);
                    if (mDevice == null) {
                        return;
                    }
                    registerDeviceDelListener(mDevice);

                    registerDevice(mDevice);
                } else {
                    // 在SDKDeviceMap有，可能其他网络已经有但局域网未出现， 也可能局域网已经出现
                    uSDKDevice.DeviceConfig baseInfo = uSDKDeviceManager.this.toDeviceBaseInfo(deviceInfo);
                    // Already known, perhaps from the cloud list or an earlier local sighting. Its
                    // local channel is rebuilt from the fresh search data.
                    mDevice.updateControlDevice(baseInfo, uSDKDeviceNetTypeConst.NET_LOCAL);
                }

                // Runs for both new and known devices, so the device always carries the protocol
                // type from the latest add report.
                mDevice.setProtocolType(deviceInfo.getProtocolType());
            }

            @Override
            public void onDeviceDel(DeviceInfo deviceInfo, int offLineReason) {
                uSDKDevice mDevice = deviceMap.get(deviceInfo.getDeviceId());

                if (mDevice == null) {
                    Logger.error("onDeviceDel device map have no this device" + deviceInfo.toString());
                    return;
                }

                // The offline reason is stored before the local channel is cleared, so it is
                // already set when that update is processed.
                mDevice.setOffLineReason(offLineReason);
                mDevice.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_LOCAL);
                Logger.debug("devId:%s offLine reason:%d", mDevice.getDeviceId(), offLineReason);
            }

            @Override
            public void onDeviceUpdate(DeviceInfo deviceInfo) {
                uSDKDevice mDevice = deviceMap.get(deviceInfo.getDeviceId());

                if (mDevice == null) {
                    Logger.error("onDeviceUpdate device map have no this device" + deviceInfo.toString());
                    return;
                }
                // Updates for ids that are not registered are logged and dropped. Only onDeviceAdd
                // creates local devices.
                uSDKDevice.DeviceConfig baseInfo = uSDKDeviceManager.this.toDeviceBaseInfo(deviceInfo);

                mDevice.updateControlDevice(baseInfo, uSDKDeviceNetTypeConst.NET_LOCAL);
            }

        });
    }

    private void registerSmartListener() {
        // Installs the field-level listener, so smart-service events start flowing into the
        // registry from the constructor onward.
        SmartDeviceManager.getInstance().setListener(smartDeviceListener);
    }

    private void handleSmartDeviceFound(String deviceId) {
        // The service is asked for the full SmartDevice by its raw id. If the lookup fails,
        // nothing is created.
        SmartDevice smartDevice = SmartDeviceManager.getInstance().getSmartDevice(deviceId);

        if (smartDevice == null) {
            Logger.error("get smart device<%s> from SmartDeviceManager fail!!", deviceId);
            return;
        }

        // The lookup uses the header-prefixed key, matching the id createNoumenonDevice builds.
        uSDKDevice device = deviceMap.get(SmartDeviceManager.getInstance().getHeader() + deviceId);
        if (device == null) {
            //不存在。创建出来
            device = createNoumenonDevice(smartDevice);
            if (device == null) {
                return;
            }
            registerDeviceDelListener(device);

            registerDevice(device);
        } else {
            // A known device gets a config with only the uplusId, applied under NET_NOUMENON.
            uSDKDevice.DeviceConfig baseInfo = new uSDKDevice.DeviceConfig();
            baseInfo.uplusId = smartDevice.getUplusId();
            device.updateControlDevice(baseInfo, uSDKDeviceNetTypeConst.NET_NOUMENON);
            Logger.info("add a already exist device!");
        }
    }

    /**
     * Called once, right after tryConnectToGateway creates cloudUser. Without a cloud user it
     * installs nothing.
     */
    private void registerCloudListener() {
        if (cloudUser == null) {
            return;
        } else {
            cloudUser.setCallback(new CloudControlUserCallback() {
                @Override
                public void onDeviceBind(String token, String deviceId, String uplusId) {
                    // 设备绑定成功
                    addRemoteDeviceInfos(Arrays.asList(new uSDKDeviceInfo(deviceId, uplusId, true)));
                    // The bind is recorded in the remote info map before the device is looked up,
                    // so a later onStateChange covers this device as well. The record is skipped
                    // while that map is null.
                    uSDKDevice device = getDevice(deviceId);
                    if (device == null) {
                        device = uSDKDeviceManager.this.getOrCreateRemoteDevice(new uSDKDeviceInfo(deviceId, uplusId, true));
                    } else {
                        uSDKDevice.DeviceConfig baseInfo = new uSDKDevice.DeviceConfig();
                        baseInfo.uplusId = uplusId;
                        device.updateControlDevice(baseInfo, uSDKDeviceNetTypeConst.NET_REMOTE);
                    }
                    // The token from the bind event is set on this device only. The cached manager
                    // token stays as it was.
                    device.setToken(token);
                    DeviceEventDispatcher.getInstance().notifyDeviceBind(token, deviceId);
                }

                @Override
                public void onDeviceUnbind(String token, String deviceId) {

                    // The info entry is removed even when the device is not registered, so
                    // onStateChange will not recreate it.
                    removeRemoteDeviceInfos(Arrays.asList(deviceId));

                    uSDKDevice mDevice = uSDKDeviceManager.this.getDevice(deviceId);

                    if (mDevice == null) {
                        Logger.error("unbind can not find device<%s>", deviceId);
                        return;
                    }

                    // The device stays in the registry. It only loses its remote channel and its
                    // user before the unbind is forwarded.
                    mDevice.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
                    mDevice.lostUser();
                    DeviceEventDispatcher.getInstance().notifyDeviceUnBind(token, deviceId);
                }

                @Override
                public void onInvalidToken(String token) {
                    // The key set of a ConcurrentHashMap is weakly consistent, so an id removed
                    // during this loop makes getDevice return null. That id is logged and skipped.
                    for (String id : deviceMap.keySet()) {
                        uSDKDevice device = uSDKDeviceManager.this.getDevice(id);

                        if (device == null) {
                            Logger.error("onInvalidToken can not find device<%s>", id);
                            continue;
                        }

                        device.updateControlDevice(null, uSDKDeviceNetTypeConst.NET_REMOTE);
                        device.lostUser();
                    }
                    // After every device has lost its remote channel, the invalid token is
                    // forwarded as a session exception. The cached token and cloudUser are left as
                    // they are.
                    DeviceEventDispatcher.getInstance().notifySessionException(token);
                }

                @Override
                public void onBusinessMessage(String s) {

                    // Business messages are passed straight through to the dispatcher without
                    // being parsed.
                    DeviceEventDispatcher.getInstance().notifyBusinessMessage(s);
                }

                @Override
                public void onStateChange(CloudState state) {
                    // based state, make action.
                    if (remoteDeviceInfoMap != null) {
                        // Iterates a snapshot of the values so that bind and unbind callbacks
                        // changing the map cannot disturb this pass. Registered devices are told
                        // of the change, and recorded devices missing from the registry are
                        // recreated.
                        for (final uSDKDeviceInfo deviceInfo : new ArrayList<uSDKDeviceInfo>(remoteDeviceInfoMap.values())) {
                            uSDKDevice device = getDevice(deviceInfo.getDeviceId());
                            if (device != null) {
                                device.onCloudStateChange();
                            } else {
                                uSDKDeviceManager.this.getOrCreateRemoteDevice(deviceInfo);
                            }
                        }
                    }

                    // The cloud state is mapped to the public enum by constant name before it is
                    // dispatched.
                    uSDKCloudConnectionState cloudState = uSDKCloudConnectionState.getInstance(state.name());
                    // forward state to outside.
                    DeviceEventDispatcher.getInstance().notifyCloudConnectionStateChange(cloudState);

                }
            });
        }
    }

    /**
     * 获取设备管理器监听实例类
     *
     * @return IuSDKDeviceManagerListener 设备管理器监听实例类
     */
    public IuSDKDeviceManagerListener getDeviceManagerListener() {
        return deviceManagerListener;
    }

    /**
     * 根据设备mac地址获取已发现的设备
     *
     * @param mac 终端mac地址
     * @return uSDKDevice 终端实例类
     */
    @Deprecated
    public uSDKDevice getDeviceByMac(String mac) {
        // The mac argument is used directly as the device id for the registry lookup.
        return getDevice(mac);
    }

    /**
     * 获取设备
     *
     * @param deviceId  设备ID
     * @return uSDKDevice   获取到的设备实例，没有则为空
     */
    public uSDKDevice getDevice(String deviceId) {
        // A null or empty id returns null without querying the map. ConcurrentHashMap.get throws
        // NullPointerException on a null key.
        return TextUtils.isEmpty(deviceId) ? null : deviceMap.get(deviceId);
    }

    /**
     * 获取设备列表
     *
     * @return deviceList uSDKDeviceBase 设备列表
     */
    public ArrayList<uSDKDevice> getDeviceList() {
        // Takes a snapshot of the values, then keeps the devices that match interestedDeviceTypes.
        ArrayList<uSDKDevice> allDevices = new ArrayList<uSDKDevice>(deviceMap.values());
        return SmartListUtils.filterByType(allDevices, interestedDeviceTypes);
    }

    /**
     * 获取设备列表
     * @param type 设备类型
     * @return deviceList uSDKDeviceBase 设备列表
     */
    public ArrayList<uSDKDevice> getDeviceList(uSDKDeviceTypeConst type) {
        ArrayList<uSDKDeviceTypeConst> types = new ArrayList<uSDKDeviceTypeConst>(1);
        types.add(type);
        // Applies the single-type filter to the list that getDeviceList() has already filtered by
        // the interested types.
        ArrayList<uSDKDevice> temp = getDeviceList();
        return SmartListUtils.filterByType(temp, types);
    }

    /**
     * 设置配置设备信息(配网信息)
     * @param configMode        设备配置模式
     * @param isBlock           是否阻塞
     * @param deviceConfigInfo  设备配置信息
     * @return                  SDK错误码 #uSDKErrorConst \n
     *       <p><b>对于softap </br>
     *             - 成功 : RET_USDK_OK \n
     *             - 超时未回调 : null \n
     *    <p><b>对于smartconfig </br>
     *             - 成功 : RET_USDK_OK \n
     *             - 配置被取消 : ERR_USDK_SMARTCONFIG_BE_CANCELED \n
     *             - 配置超时 : ERR_USDK_TIMEOUT \n
     *             - 参数错误 : ERR_USDK_INVALID_PARAM \n
     *             - 其他状态码
     *             @see uSDKDeviceManager#setSmartConfigV2(android.content.Context, uSDKDeviceConfigInfo)
     *             @see uSDKDeviceManager#stopDeviceConfig()
     */
    @Deprecated
    public uSDKErrorConst setDeviceConfigInfo(uSDKDeviceConfigModeConst deviceConfigMode,
                                              final Boolean isBlock,
                                              uSDKDeviceConfigInfo deviceConfigInfo) {

        uSDKErrorConst error;
        switch (deviceConfigMode) {
            case CONFIG_MODE_SMARTCONFIG: {

                // A null config info is rejected only on the SmartLink path. The soft AP path
                // passes it on to configDeviceBySoftAp.
                if (deviceConfigInfo == null) {
                    Logger.warn("deviceConfigInfo is null");
                    error = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                    break;
                }
                // smartconfig计算过程比较耗时，默认采用60s的超时时间
                String ssid = deviceConfigInfo.getApSsid();
                String password = deviceConfigInfo.getApPassword();

                APSmartConfigResult configResult = new APSmartConfigResult();
                // Blocking mode runs the 60 s config on the calling thread and returns its result
                // (the callback of configDeviceBySmartLink would wait for the main thread).
                // Non-blocking mode starts a 15 s config with no callback.
                if (isBlock) {
                    // The blocking call waits up to 62 s on the caller's thread and replaces
                    // configResult with the real result.
                    configResult = configBySmartLink(ssid, password, null, false, 60);
                } else {
                    // In non-blocking mode configResult stays the freshly constructed object, so
                    // the error returned below is whatever a new APSmartConfigResult holds.
                    configDeviceBySmartLink(ssid, password, 15, null);
                }

                error = configResult.getResult_error();
                break;
            }
            case CONFIG_MODE_SOFTAP: {
                // The soft AP result is handed back through the lock and the one-element array,
                // and the wait lasts at most 7000 ms.
                final Object lock = new Object();
                final uSDKErrorConst[] result = new uSDKErrorConst[1];
                configDeviceBySoftAp(deviceConfigInfo, new IuSDKCallback() {

                    @Override
                    public void onCallback(uSDKErrorConst errorConst) {
                        result[0] = errorConst;
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                });

                try {
                    synchronized (lock) {
                        lock.wait(7000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Null when the soft AP callback has not arrived before the wait ends.
                error = result[0];
                break;
            }
            default:
                error = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                break;
        }
        return error;
    }

    /**
     * 设置设备配置信息(配网信息)
     *
     * @param context       上下文
     * @param configInfo    配置信息
     * @return              返回SmartConfig配置结果APSmartConfigResult
     * @see uSDKDeviceManager#setSmartConfigV2(android.content.Context, uSDKDeviceConfigInfo, int)
     * @see uSDKDeviceManager#stopDeviceConfig()
     */
    @Deprecated
    public APSmartConfigResult setSmartConfigV2(Context context, uSDKDeviceConfigInfo configInfo) {
        // smartconfig计算过程比较耗时，默认采用60s的超时时间
        final int timeOut = 60;
        // Only fills in the 60 s timeout. The overload below reads the device id from the config.
        return setSmartConfigV2(context, configInfo, timeOut);
    }

    /**
     * 设置设备配置信息(配网信息)
     *
     * @param context       上下文
     * @param configInfo    配置信息
     * @param timeOut       配置超时时间
     * @return              返回SmartConfig配置结果APSmartConfigResult
     * @see uSDKDeviceManager#stopDeviceConfig()
     */
    @Deprecated
    public APSmartConfigResult setSmartConfigV2(Context context, uSDKDeviceConfigInfo configInfo, final int timeOut) {
        String ssid = configInfo.getApSsid();
        String password = configInfo.getApPassword();
        String devId = configInfo.getDeviceMac();
        // The config's device mac becomes devId and is used to match the configured device.
        // isCloudWifi is false on this path.
        return configBySmartLink(ssid, password, devId, false, timeOut);
    }

    /**
     * 设置设备配置信息(ap配网)
     * @param info          配置信息
     * @param devSoftap     ap配网标志
     * @param softapDeviceConfigCallback 回调接口实例 #IuSDKCallback 回调值为SDK错误码
     * @see uSDKDeviceManager#getDeviceConfigInfo()
     */
    public void configDeviceBySoftAp(uSDKDeviceConfigInfo info, boolean devSoftap, final IuSDKCallback softapDeviceConfigCallback) {
        // The public config wraps a DeviceConfigInfo that is passed to the config manager. Its
        // error is mapped by id, and a null callback drops it.
        DeviceConfigInfo deviceConfigInfo = info.getDeviceConfigInfo();
        DeviceConfigManager.getInstance().startSoftApConfig(deviceConfigInfo, devSoftap, new ResultCallback() {
            @Override
            public void onResult(ErrorConst ret) {
                if (softapDeviceConfigCallback != null) {
                    softapDeviceConfigCallback.onCallback(uSDKErrorConst.getErrorConstById(ret.getErrorId()));
                }
            }
        });
    }

    /**
     * 设置设备配置信息(ap配网)
     * @param info 配置信息
     * @param softapDeviceConfigCallback 回调接口实例 #IuSDKCallback 回调值为SDK错误码
     * @see uSDKDeviceManager#getDeviceConfigInfo()
     */
    public void configDeviceBySoftAp(uSDKDeviceConfigInfo info, final IuSDKCallback softapDeviceConfigCallback) {
        // Defaults devSoftap to false.
        configDeviceBySoftAp(info, false, softapDeviceConfigCallback);
    }

    /**
     * 设置设备配置信息(smartlink配网)，超时时间60s
     * @param ssid                              wifi ssid
     * @param password                          wifi密码
     * @param smartConfigDeviceConfigCallback   回调接口实例 #IuSDKSmartLinkCallback 回调值为设备实例#uSDKDevice及错误码#uSDKErrorConst
     * @see uSDKErrorConst
     * @see uSDKDeviceManager#stopDeviceConfig()
     */
    public void configDeviceBySmartLink(final String ssid, final String password, IuSDKSmartLinkCallback smartConfigDeviceConfigCallback) {
        // Defaults the timeout to 60 s.
        configDeviceBySmartLink(ssid, password, 60, smartConfigDeviceConfigCallback);
    }

    /**
     * 设置设备配置信息(smartlink配网)
     * @param ssid wifi ssid
     * @param password wifi密码
     * @param timeout 超时时间 单位：s
     * @param smartConfigDeviceConfigCallback 回调接口实例 #IuSDKSmartLinkCallback 回调值为设备实例#uSDKDevice及错误码#uSDKErrorConst
     * @see uSDKErrorConst
     * @see uSDKDeviceManager#stopDeviceConfig()
     */
    public void configDeviceBySmartLink(final String ssid, final String password, int timeout, IuSDKSmartLinkCallback smartConfigDeviceConfigCallback) {
        // Defaults to no device id, so success only matches a device by the id the SmartLink
        // callback reports.
        configDeviceBySmartLink(ssid, password, null, timeout, smartConfigDeviceConfigCallback);
    }

    /**
     * 设置设备配置信息(smartlink配网)，超时时间60s
     * @param ssid 路由信息
     * @param password 密码
     * @param devId 设备ID
     * @param smartConfigDeviceConfigCallback 回调接口实例 #IuSDKSmartLinkCallback 回调值为设备实例#uSDKDevice及错误码#uSDKErrorConst
     * @see uSDKErrorConst
     * @see uSDKDeviceManager#stopDeviceConfig()
     */
    public void configDeviceBySmartLink(final String ssid, final String password, final String devId, IuSDKSmartLinkCallback smartConfigDeviceConfigCallback) {
        configDeviceBySmartLink(ssid, password, devId, 60, smartConfigDeviceConfigCallback);
    }


    /**
     * 设置设备配置信息(smartlink配网)
     * @param ssid 路由信息
     * @param password 密码
     * @param devId 设备ID
     * @param timeout 超时时间 单位：s
     * @param smartConfigDeviceConfigCallback 回调接口实例 #IuSDKSmartLinkCallback 回调值为设备实例#uSDKDevice及错误码#uSDKErrorConst
     * @see uSDKErrorConst
     * @see uSDKDeviceManager#stopDeviceConfig()
     */
    public void configDeviceBySmartLink(final String ssid, final String password, final String devId, int timeout, IuSDKSmartLinkCallback smartConfigDeviceConfigCallback) {
        // Defaults isCloudWifi to false.
        configDeviceBySmartLink(ssid, password, devId, timeout, false, smartConfigDeviceConfigCallback);
    }

    /**
     * 设置设备配置信息(smartlink配网)
     *
     * @param ssid wifi ssid
     * @param password wifi密码
     * @param devId 设备ID
     * @param timeout 超时时间 单位：s
     * @param isCloudWifi 云端Wifi标志
     * @param smartConfigDeviceConfigCallback 回调接口实例 #IuSDKSmartLinkCallback 回调值为设备实例#uSDKDevice及错误码#uSDKErrorConst
     *      对于smartconfig </br>
     *             - 成功 : RET_USDK_OK \n
     *             - 配置被取消 : ERR_USDK_SMARTCONFIG_BE_CANCELED \n
     *             - 配置超时 : ERR_USDK_TIMEOUT \n
     *             - 收到确认但未发现设备 : ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE \n
     *           其他状态码 \n
     * @see uSDKErrorConst
     * @see uSDKDeviceManager#stopDeviceConfig()
     */
    public void configDeviceBySmartLink(final String ssid, final String password, final String devId,
                                        final int timeout, final boolean isCloudWifi, IuSDKSmartLinkCallback smartConfigDeviceConfigCallback) {
        // Runs the blocking configBySmartLink in doInBackground. onPostExecute hands the found
        // device and the error code to the callback.
        new BackgroundTask<Void, Void, APSmartConfigResult>() {

            @Override
            protected APSmartConfigResult doInBackground(Void... params) {
                return configBySmartLink(ssid, password, devId, isCloudWifi, timeout);
            }

            @Override
            protected void onPostExecute(APSmartConfigResult result) {
                if (smartConfigDeviceConfigCallback == null) {
                    Logger.info("configDeviceBySmartLink callback is null,so give up this callback.");
                } else {
                    smartConfigDeviceConfigCallback.onSmartLinkCallback(result.getDevice(), result.getResult_error());
                }
            }
        }.execute();
    }

    /**
     * 同步阻塞设置设备配置信息(smartlink配网)
     *
     * @param ssid          WiFi名称
     * @param password      WiFi密码
     * @param devId         设备ID
     * @param isCloudWifi   云端Wifi标志
     * @param timeout       超时时间 单位：s
     * @return APSmartConfigResult smartConfig配置操作返回结果 #APSmartConfigResult，timeout小于0时为null
     * 对于smartconfig </br>
     *             - 成功 : RET_USDK_OK \n
     *             - 配置被取消 : ERR_USDK_SMARTCONFIG_BE_CANCELED \n
     *             - 配置超时 : ERR_USDK_TIMEOUT \n
     *             - 收到确认但未发现设备 : ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE \n
     *           其他状态码 \n
     * @see uSDKErrorConst
     * @see uSDKDeviceManager#stopDeviceConfig()
     */
    private APSmartConfigResult configBySmartLink(String ssid, String password,
                                                  String devId, boolean isCloudWifi,
                                                  int timeout) {

        // A negative timeout returns null. A timeout of 0 is accepted but always ends in
        // ERR_USDK_TIMEOUT: the wait lasts 2000 ms, and remainTime works out to 0 minus the
        // elapsed seconds, which is never above 0.
        if (timeout < 0) {
            Logger.error("illegal parameter timeout :" + timeout);
            return null;
        }

        final Object lock = new Object();
        // Starts as an empty string, so if no callback arrives, findMatchDevice receives an empty
        // id and matches nothing.
        final String[] matchedDeviceId = {""};
        final APSmartConfigResult smartConfigResult = new APSmartConfigResult();
        SmartLinkCallback callback = new SmartLinkCallback() {

            @Override
            public void onSmartLinkResult(String deviceId, ErrorConst ret) {

                // A final result resets the cancel flag. A stop requested before that result
                // therefore does not end the later device wait, while a stop requested after it
                // does.
                if (ret != ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS) {
                    setSmartConfigCancelled(false);
                }

                matchedDeviceId[0] = deviceId;
                smartConfigResult.setResult_error(uSDKErrorConst.getErrorConstById(ret.getErrorId()));
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };

        // The start time is taken before the config call, so remainTime counts the whole SmartLink
        // phase against the caller's timeout.
        long startTime = System.currentTimeMillis();
        DeviceConfigManager.getInstance().startSmartLinkConfig(ssid, password, devId, timeout, isCloudWifi, callback);
        try {
            synchronized (lock) {
                // The wait is two seconds longer than the timeout handed to startSmartLinkConfig.
                // This gives the config manager room to report its own result first; a timeout of
                // 60 waits 62000 ms. A result that came before this wait ends it at once.
                if (smartConfigResult.getResult_error() == null) lock.wait(((timeout + 2)) * 1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long currTime = System.currentTimeMillis();

        // Whole seconds left of the caller's timeout. For example, with timeout 60 and a result
        // after 12500 ms, 12500 / 1000 = 12 and remainTime is 48.
        int remainTime = (int) (timeout - (currTime - startTime) / 1000);

        // No time is left to look for the device, so TIMEOUT replaces any result. This also holds
        // for a wait that ran out at 62 s, which gives 60 - 62 = -2.
        if (remainTime <= 0) {
            smartConfigResult.setResult_error(uSDKErrorConst.ERR_USDK_TIMEOUT);
            return smartConfigResult;
        }

        // On success the remaining seconds are spent waiting for search to report the device whose
        // id the callback gave.
        if (uSDKErrorConst.RET_USDK_OK == smartConfigResult.getResult_error()) {
            waitForSmartConfigDevice(remainTime, matchedDeviceId[0], smartConfigResult);
            return smartConfigResult;
        }

        // if setSmartConfig failed with one of these errors and deviceMac is not empty,
        // we still try to wait for device for a while.
        if (!TextUtils.isEmpty(devId) &&
                (
                        smartConfigResult.getResult_error().getErrorId() == -21103 ||
                                smartConfigResult.getResult_error().getErrorId() == -21011)
                ) {

            // we wait for smart config device by deviceMac.
            String waitDeviceId = devId;
            // For these two error ids a non-empty devId still gets the remaining time, keyed on
            // the caller's id instead of the callback's. Finding the device then overwrites the
            // error with RET_USDK_OK.
            waitForSmartConfigDevice(remainTime, waitDeviceId, smartConfigResult);
            return smartConfigResult;
        }

        // Any other error is returned as it is, with no device set.
        return smartConfigResult;
    }

    /*
        device is configured, then wait device on line.
        configResult should not be null.
     */
    private void waitForSmartConfigDevice(
            int remainTime, String waitDeviceId, APSmartConfigResult configResult) {

        // Converts the seconds to an absolute deadline in milliseconds. A remainTime of 48 gives
        // now plus 48000 ms.
        long mRemainTime = remainTime * 1000;
        long configEndTime = System.currentTimeMillis() + mRemainTime;

        while (true) {
            uSDKDevice device = findMatchDevice(waitDeviceId);
            // Cancellation is checked before the found device, so if both happen in the same poll
            // the result is ERR_USDK_SMARTCONFIG_BE_CANCELED.
            if (smartConfigCancelled.get()) {
                configResult.setResult_error(uSDKErrorConst.ERR_USDK_SMARTCONFIG_BE_CANCELED);
                return;
            } else if (device != null) {
                Logger.info("find smartconfig device :" + device);
                configResult.setDevice(device);
                configResult.setResult_error(uSDKErrorConst.RET_USDK_OK);
                return;
            }
            // The deadline is checked after a poll, so there is always at least one search check,
            // even when little time is left.
            if (configEndTime - System.currentTimeMillis() < 0) {
                break;
            }
            // Polls every 500 ms, so a 48 s window allows about 97 checks before
            // ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE is set.
            SystemClock.sleep(500);
        }
        Logger.info("smartlink config not find dev " + waitDeviceId);
        configResult.setResult_error(uSDKErrorConst.ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE);
    }

    private uSDKDevice findMatchDevice(String matchId) {
        if (!TextUtils.isEmpty(matchId)) {
            Logger.debug("Smartlink findMatchDeviceByDevId %s", matchId);
            String deviceId = null;

            for (DeviceInfo info : Search.getInstance().getDeviceInfoList()) {
                if (info.getDeviceId() != null) {
                    // Matching is a case-insensitive suffix test on the search list, and the first
                    // match in list order wins. For example, "a1b2" matches a listed id
                    // "00FF11A1B2".
                    if (info.getDeviceId().toUpperCase().endsWith(matchId.toUpperCase())) {
                        deviceId = info.getDeviceId();
                        break;
                    }
                }
            }
            if (deviceId == null) {
                Logger.debug("Smartlink findMatchDeviceByDevId %s, not found in search list", matchId);
                return null;
            }
            // Search only supplies the full id. The device itself comes from the registry, so the
            // result is null when no entry is registered under that id yet.
            return getSingleInstance().getDevice(deviceId);
        }
        return null;
    }

    /**
     * 同步停止设备配置（当前停止的是SmartLink配置）
     *
     * @return 停止结果，超时未回调时为null
     */
    @Deprecated
    public uSDKErrorConst stopDeviceConfig() {

        final Object lock = new Object();
        final uSDKErrorConst[] result = new uSDKErrorConst[1];

        // The stop result is handed back through the lock and the array. The method returns null
        // if the callback has not come within 7000 ms.
        stopSmartLinkConfig(new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst errorConst) {
                result[0] = errorConst;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        try {
            synchronized (lock) {
                lock.wait(7000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * 异步停止设备配置
     *
     * @param callback 回调接口实例 #IuSDKCallback 回调值为SDK错误码 \n
     *                 返回SDK错误码 #uSDKErrorConst
     * @see uSDKErrorConst
     */
    public void stopSmartLinkConfig(final IuSDKCallback callback) {

        // as the smart config is to be canceled, we need to set cancel flag to true
        // so that a running wait for the configured device stops.
        setSmartConfigCancelled(true);
        // The flag is set before the stop request, so a thread polling in waitForSmartConfigDevice
        // sees the cancel whenever the stop callback arrives.
        DeviceConfigManager.getInstance().stopSmartLinkConfig(new ResultCallback() {
            @Override
            public void onResult(ErrorConst ret) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(ret.getErrorId()));
                }
            }
        });
    }

    /**
     * 同步获取设备配置信息
     *
     * @return softAp设备配置信息 #uSDKDeviceConfigInfo，超时未回调时为null
     * @see uSDKDeviceConfigInfo
     */
    @Deprecated
    public uSDKDeviceConfigInfo getDeviceConfigInfo() {

        final Object lock = new Object();
        final uSDKDeviceConfigInfo[] result = new uSDKDeviceConfigInfo[1];

        getSoftApDeviceConfigInfo(new IuSDKSoftApDeviceConfigInfoCallback() {

            @Override
            public void onSoftApDeviceConfigInfoCallback(uSDKErrorConst errorConst, uSDKDeviceConfigInfo info) {
                // The info is kept whatever errorConst says. Only a callback that does not arrive
                // within 7000 ms leaves the result null.
                result[0] = info;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        try {
            synchronized (lock) {
                lock.wait(7000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * 异步获取设备配置信息
     *
     * @param callback 回调接口实例 #IuSDKSoftApDeviceConfigInfoCallback 回调值为错误码#uSDKErrorConst及配置信息#uSDKDeviceConfigInfo
     * @see uSDKErrorConst
     */
    public void getSoftApDeviceConfigInfo(final IuSDKSoftApDeviceConfigInfoCallback callback) {
        DeviceConfigManager.getInstance().getSoftApDeviceConfigInfo(new SoftApConfigInfoCallback() {
            @Override
            public void onConfigInfo(DeviceConfigInfo deviceInfo, ErrorConst ret) {
                if (callback != null) {
                    // The cast expects the config manager to hand back a DeviceConfigInfoImpl, and
                    // any other implementation throws ClassCastException. A wrapper is built even
                    // when ret reports a failure.
                    uSDKDeviceConfigInfo softApConfigInfo = new uSDKDeviceConfigInfo((DeviceConfigInfoImpl) deviceInfo);
                    callback.onSoftApDeviceConfigInfoCallback(uSDKErrorConst.getErrorConstById(ret.getErrorId()), softApConfigInfo);
                }
            }
        });
    }

    /**
     * @return 云端连接状态，未连接网关时为CLOUD_CONNECTION_STATE_CONNECT_FAILED
     */
    public uSDKCloudConnectionState getCloudConnectionState() {
        // valueOf maps by enum constant name, so every CloudState name must also exist in
        // uSDKCloudConnectionState, or IllegalArgumentException is thrown.
        return cloudUser == null
                ? uSDKCloudConnectionState.valueOf(uSDKCloudConnectionState.CLOUD_CONNECTION_STATE_CONNECT_FAILED.name())
                : uSDKCloudConnectionState.valueOf(cloudUser.getState().name());
    }

    /**
     * 异步方法，获取SmartLink配网过程中的出错原因。
     *
     * @param cb 回调接口实例，回调值为带二级错误码的SDK错误码
     */
    public void getSmartLinkConfigErrorInfo(final IuSDKCallback cb) {
        DeviceConfigManager.getInstance().getSmartLinkConfigErrorInfo(new ResultCallback() {
            @Override
            public void onResult(ErrorConst ret) {
                if (cb != null) {
                    uSDKErrorConst err = uSDKErrorConst.getErrorConstById(ret.getErrorId());
                    // The secondary error id from the config manager is copied onto the mapped SDK
                    // error before it is delivered.
                    err.setSecondErrorId(ret.getSecondErrorId());
                    cb.onCallback(err);
                } else {
                    Logger.warn("getSmartLinkConfigErrorInfo callback is null,ret %s", ret);
                }
            }
        });
    }

    /**
     * 同步调用，阻塞方法，开启begin config的广播
     *
     * @param context 上下文
     * @return SDK错误码，超时未回调时为null
     */
    @Deprecated
    public uSDKErrorConst startScanConfigurableDevice(Context context) {

        // Returns at once on the main looper's thread, because the code below blocks for up to
        // 7000 ms.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("checkConditions error, this thread is UI Thread!");
            return uSDKErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        final Object lock = new Object();
        // Stays null when the broadcast-start callback has not arrived within 7000 ms.
        final uSDKErrorConst[] result = {null};
        startScanConfigurableDevice(context, new IuSDKCallback() {

            @Override
            public void onCallback(uSDKErrorConst errorConst) {

                result[0] = errorConst;

                synchronized (lock) {
                    lock.notifyAll();
                }

            }
        });

        try {
            synchronized (lock) {
                lock.wait(7000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result[0];
    }

    /**
     * 异步调用，非阻塞方法，开启begin config的广播
     *
     * @param context 上下文
     * @param cb 回调接口实例，回调值为SDK错误码
     */
    public void startScanConfigurableDevice(Context context, final IuSDKCallback cb) {
        //begin config
        Search.getInstance().startScanConfigurableDevice(context, new ResultCallback() {
            @Override
            public void onResult(ErrorConst ret) {
                // The config-manager error is mapped to an SDK error by id. A null callback only
                // logs the result.
                if (cb != null) {
                    cb.onCallback(uSDKErrorConst.getErrorConstById(ret.getErrorId()));
                } else {
                    Logger.warn("startScanConfigurableDevice callback is null,ret %s", ret);
                }
            }
        });
    }

    private ConfigurableDevice toConfigurableDevice(ScannedDevice device) {
        // Wraps each scanned device in a ConfigurableDevice before handing it to the public
        // listener.
        return new ConfigurableDevice(device);
    }

    /**
     * 设置广播扫描事件监听
     * @param listener 扫描事件监听
     */
    public void setDeviceScanListener(final IDeviceScanListener listener) {
        // Replaces any earlier begin-config callback. With a null listener, events are still
        // logged but not delivered.
        Search.getInstance().setBeginConfigCallback(new BeginConfigCallback() {
            @Override
            public void onDeviceScanned(ScannedDevice device) {
                Logger.debug("SearchManager onDeviceScanned:" +  device.getTag());
                if(listener != null) {
                    listener.onDeviceScanned(toConfigurableDevice(device));
                }
            }

            @Override
            public void onDeviceRemoved(ScannedDevice device) {
                Logger.debug("SearchManager onDeviceRemoved:" + device.getTag());
                if (listener != null) {
                    listener.onDeviceRemoved(toConfigurableDevice(device));
                }
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, String[] permissionReasons) {
                Logger.debug("SearchManager onPermissionDenied");
                if(listener != null) {
                    listener.onPermissionDenied(deniedPermissions, permissionReasons);
                }
            }
        });
    }

    protected CloudControlUser getCloudUser() {
        // Null whenever no gateway session is active.
        return cloudUser;
    }

    /**
     * 同步调用，阻塞方法，停止发送begin config的广播
     */
    public void stopScanConfigurableDevice() {

        // On the main thread it returns at once without stopping the broadcast.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("checkConditions error, this thread is UI Thread!");
            return;
        }

        final Object lock = new Object();
        final uSDKErrorConst[] result = {null};
        // The result is stored but not returned. The method only blocks until the stop reports or
        // 7000 ms pass.
        stopScanConfigurableDevice(new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst errorConst) {
                result[0] = errorConst;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });

        try {
            synchronized (lock) {
                lock.wait(7000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步调用，非阻塞，停止发送begin config的广播
     *
     * @param cb 回调接口实例，回调值为SDK错误码
     */
    public void stopScanConfigurableDevice(final IuSDKCallback cb) {
        // The result is mapped to an SDK error by id for the callback, and a null callback only
        // logs it.
        Search.getInstance().stopScanConfigurableDevice(new ResultCallback() {
            @Override
            public void onResult(ErrorConst ret) {
                if (cb != null) {
                    uSDKErrorConst err = uSDKErrorConst.getErrorConstById(ret.getErrorId());
                    cb.onCallback(err);
                } else {
                    Logger.warn("stopScanConfigurableDevice callback is null,ret %s", ret);
                }
            }
        });

    }


    /**
     * This is where a device enters deviceMap, keyed by its own getDeviceId. A later delete event
     * carrying that id removes it, and a null id is ignored.
     */
    private void registerDeviceDelListener(uSDKDevice mDevice) {
        if(mDevice != null) {
            mDevice.setDeviceDelListener(new IDeviceDelListener() {
                @Override
                public void onDeviceDel(String deviceId) {
                    if (deviceId != null) {
                        deviceMap.remove(deviceId);
                    }
                }
            });

            // The delete listener is set before the device is stored. put replaces any entry with
            // the same id.
            deviceMap.put(mDevice.getDeviceId(), mDevice);
        }
    }

    private boolean registerDevice(uSDKDevice mDevice) {
        // 通知应用有新设备可用
        boolean ret = false;
        if(mDevice != null) {
            ArrayList<uSDKDevice> device = new ArrayList<uSDKDevice>(1);
            device.add(mDevice);
            // Each device is announced on its own in a one-element list, with an empty type array.
            // The method returns true whenever the device is non-null.
            DeviceEventDispatcher.getInstance().notifyDevicesAdd(device, new uSDKDeviceTypeConst[]{});
            ret = true;
        }
        return ret;
    }

    public IControlDeviceSorter getCallbackHandler() {
        // Returns the sorter chosen by initCallbackHandler in the constructor, which is never null
        // after construction.
        return callbackHandler;
    }

    /**
     * 清除管理器所有设备信息
     */
    protected void clearDeviceMap() {
        // The list is taken before the map is cleared so that these devices can still be
        // disconnected. The registry is empty at once, while each disconnect and destroy completes
        // in its own callback.
        final List<uSDKDevice> deviceList = getDeviceList();
        deviceMap.clear();
        for (final uSDKDevice device : deviceList) {
            device.disconnect(new IuSDKCallback() {
                @Override
                public void onCallback(uSDKErrorConst errorConst) {
                    // A failed disconnect is only logged, and the device is destroyed either way.
                    if(errorConst != uSDKErrorConst.RET_USDK_OK) {
                        Logger.error("clearDeviceMap: disconnect device id=%s fail err=%d",device.getDeviceId(),errorConst.getErrorId());
                    }
                    device.destroy();
                }
            });
        }
    }

    protected void destroy() {
        // Devices are dropped and disconnected first, then the local device service is stopped,
        // then the gateway session is torn down.
        clearDeviceMap();

        LocalDeviceManager.getInstance().stopService(new ResultCallback() {
            @Override
            public void onResult(ErrorConst ret) {
                if(ret != ErrorConst.RET_USDK_OK) {
                    Logger.error("destroy: LocalDeviceManager stopService fail err-%d",ret.getErrorId());
                }
            }
        });

        // The teardown runs in the background and reports only failures. Its delete step runs
        // after clearDeviceMap has already emptied the registry.
        disconnectToGateway(new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst errorConst) {
                if(errorConst != uSDKErrorConst.RET_USDK_OK) {
                    Logger.error("destroy: disconnectToGateway fail err-%d",errorConst.getErrorId());
                }
            }
        });
    }
}
