/*
 * Keeps one process-wide instance that registers smart devices with a native gateway server, sends
 * their status, alarms, messages and business data to the cloud, and answers read, write and
 * operate requests that come back. Most device operations run a try* worker inside a
 * BackgroundTask. The worker checks that the state is STARTED, adds the id prefix through
 * resolveDevId, calls ServerBridge, and maps the returned int through ErrorConst.fromCode before
 * the caller's callback gets it. Incoming requests arrive through eventListener, which the
 * instance initializer registers with ServerEventDispatcher; it strips the prefix, finds the
 * device in devices or pendingDevices and hands the request to that device's SmartDeviceListener.
 * Until startService succeeds, the device operations return ERR_USDK_UNSTARTED.
 */
package com.galdarix.uhome.smart.service;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdarix.library.common.io.FileUtils;
import com.galdarix.library.common.io.IoUtils;
import com.galdarix.library.common.log.LogUtil;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.AppUtils;
import com.galdarix.library.common.util.MetaDataUtils;
import com.galdarix.library.json.JsonArray;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.base.api.LocalKeyCallback;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ServiceState;
import com.galdarix.uhome.base.util.SeqGenerator;
import com.galdarix.uhome.smart.cmd.CmdManager;
import com.galdarix.uhome.smart.cmd.CmdParam;
import com.galdarix.uhome.smart.entity.DeviceStatusEntry;
import com.galdarix.uhome.smart.entity.OpResponse;
import com.galdarix.uhome.smart.entity.ReadResponse;
import com.galdarix.uhome.smart.entity.SmartDevice;
import com.galdarix.uhome.smart.entity.WriteResponse;
import com.galdarix.uhome.smart.entity.listener.DeviceChangeListener;
import com.galdarix.uhome.smart.entity.listener.SmartDeviceListener;
import com.galdarix.uhome.smart.event.ServerEventDispatcher;
import com.galdarix.uhome.smart.event.ServerEventListener;
import com.galdarix.uhome.smart.result.LocalKeyResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 智能单品单例类
 */
public class SmartDeviceService {

    /**
     * Guards only the check-and-set of STARTING in tryStartService; devices and pendingDevices are
     * locked on themselves instead.
     */
    private Object lock = new Object();

    /**
     * Passed to the server binary as its -l option; startService picks VERBOSE when its verbose
     * flag is set and NORMAL otherwise.
     */
    private static final int LEVEL_VERBOSE = 1;                    //ugw log
    private static final int LEVEL_NORMAL = 3;                     //ugw log
    /**
     * Goes from UNSTART to STARTING, then to STARTED on success or back to UNSTART on failure.
     * tryStopService sets UNSTART only when the bridge stop succeeds, and onServerExit resets it
     * to UNSTART.
     */
    private ServiceState state;                                    //sdk state
    private Context context;                                       //ctx
    private SmartConfig smartConfig;                               //智能单品相关配置基础信息
    /**
     * Written only by onCloudStateChanged and read back through getCloudState.
     */
    private int cloudState;                                        //ugw云连接状态 只能透传，SmartDeviceService不做处理
    /**
     * A device moves here from pendingDevices only after the bridge accepts the add; stopService
     * clears it after notifying listeners.
     */
    private ArrayList<SmartDevice> devices;                        //已添加的单品设备列表
    /**
     * Holds a device from the start of its background add until the result is posted, so requests
     * that arrive during registration still reach its listener through findDevice.
     */
    private ArrayList<SmartDevice> pendingDevices;                 //添加中的单品设备列表
    private ArrayList<DeviceChangeListener> listeners;             //设备添加/删除监听列表
    private int logLevel = LEVEL_NORMAL;                           //ugw log

    private ServerBridge serverBridge;

    /**
     * Maps the sequence number of a getLocalKey request to the key delivered by onGetLocalKey, or
     * to the text NULL when the server reported an error. The callback thread writes it while
     * waitForLocalKey polls it from another thread, which is why a concurrent map is used.
     */
    private ConcurrentHashMap<Integer, String> localKeys;

    /**
     * 从c端收到指令的回调
     */
    ServerEventListener eventListener = new ServerEventListener() {

        // Every other cmd_type is dropped. For the kept one, arg1 becomes the type and seq becomes
        // the ret value that dispatchCloudMsg caches.
        @Override
        public void onCloudResponse(String devId, int arg1, int seq, int cmd_type) {
            if (cmd_type == 3) {//ack
                dispatchCloudMsg(devId, arg1, seq);
            }
        }

        // devId arrives with the prefix. The stripped id is used for lookup and for the listener,
        // while the prefixed id is kept for the reply. The seq argument is passed on as the
        // msgType that picks how sendReadResponse replies.
        @Override
        public void onDeviceRead(String devId, int attrId, String attrName, int seq) {
            String appDevId = resolveDevId(devId, false);
            SmartDevice dev = findDevice(appDevId);
            if (dev == null) {
                LogUtil.warn("SmartDevice <%s> not found ,so ignore this device read.", devId);
                return;
            }
            SmartDeviceListener l = dev.getListener();
            if (l == null) {
                LogUtil.warn("SmartDevice <%s> listener is null,so ignore this device read.", devId);
                return;
            }
            // The listener answers on the callback thread; only the reply itself moves to a
            // background task.
            ReadResponse readResponse = l.onRead(appDevId, attrId, attrName);
            sendReadResponse(devId, attrName, readResponse, seq);
        }

        @Override
        public void onDeviceWrite(String devId, int attrId, String attrName, String value, int seq) {
            String appDevId = resolveDevId(devId, false);
            SmartDevice dev = findDevice(appDevId);
            if (dev == null) {
                LogUtil.warn("SmartDevice <%s> not found ,so ignore this device write.", devId);
                return;
            }
            SmartDeviceListener l = dev.getListener();
            if (l == null) {
                LogUtil.warn("SmartDevice <%s> listener is null,so ignore this device write.", devId);
                return;
            }
            // The reply goes out under the prefixed id, but the status report below receives
            // appDevId, because tryReportStatus adds the prefix again.
            WriteResponse writeResponse = l.onWrite(appDevId, attrId, attrName, value);
            sendWriteResponse(devId, writeResponse, seq);
            // Reports the written value back as a single status entry. This runs synchronously on
            // the callback thread, and it runs whatever code the listener returned.
            reportSingleStatus(appDevId, attrName, value);
        }

        @Override
        public void onDeviceOp(String devId, int attrId, String attrName, ArrayList<CmdParam> params,
                               int seq) {
            String appDevId = resolveDevId(devId, false);
            SmartDevice dev = findDevice(appDevId);
            if (dev == null) {
                LogUtil.warn("SmartDevice <%s> not found ,so ignore this device op.", devId);
                return;
            }
            SmartDeviceListener l = dev.getListener();
            if (l == null) {
                LogUtil.warn("SmartDevice <%s> listener is null,so ignore this device op.", devId);
                return;
            }
            // Null params from the command layer become an empty list, so onOperate is never
            // handed null entries.
            OpResponse opResponse = l.onOperate(appDevId, attrId, attrName, toDeviceEntries(params));
            sendOpResponse(devId, attrName, opResponse, seq);
        }

        @Override
        @SuppressWarnings("unused")
        public void onBusinessDown(String devId, String bizType, byte[] data, int seq) {
            String appDevId = resolveDevId(devId, false);
            SmartDevice dev = findDevice(appDevId);
            if (dev == null) {
                LogUtil.warn("SmartDevice <%s> not found ,so ignore this business down.", devId);
                return;
            }
            SmartDeviceListener l = dev.getListener();
            if (l == null) {
                LogUtil.warn("SmartDevice <%s> listener is null,so ignore this business down.", devId);
                return;
            }
            // Business data is handed to the listener as received, and nothing is sent back to the
            // server for this request.
            l.onBusinessDown(appDevId, bizType, data);
        }

        @Override
        @SuppressWarnings("unused")
        public void onBindWindow(String devId, String bindWindow, int ret, int seq) {
            String appDevId = resolveDevId(devId, false);
            SmartDevice dev = findDevice(appDevId);
            if (dev == null) {
                LogUtil.warn("SmartDevice <%s> not found ,so ignore this bind window.", devId);
                return;
            }
            SmartDeviceListener l = dev.getListener();
            if (l == null) {
                LogUtil.warn("SmartDevice <%s> listener is null,so ignore this bind window.", devId);
                return;
            }
            l.onBindWindow(appDevId, bindWindow, ret);
        }

        @Override
        @SuppressWarnings("unused")
        public void onGetLocalKey(String devId, String localKey, int arg1, int errCode, int seq, int arg2) {
            // The key itself is masked in the log.
            LogUtil.info("SmartDevice <%s> notifyDeviceGetLocalKey key:%s,err %d.", devId, "***", errCode);
            // A zero errCode stores the key under its request seq. Any other code stores the NULL
            // marker, so the polling loop in waitForLocalKey ends on its next check instead of
            // running out its timeout.
            if (errCode == 0) {
                localKeys.put(seq, localKey);
            } else {
                localKeys.put(seq, "NULL");
            }
        }

        @Override
        @SuppressWarnings("unused")
        public void onCloudMessage(String devId, int state, int arg1, int ret) {
            String appDevId = resolveDevId(devId, false);
            SmartDevice dev = findDevice(appDevId);
            if (dev == null) {
                LogUtil.warn("SmartDevice <%s> not found ,so ignore this cloud msg.", devId);
                return;
            }
            SmartDeviceListener l = dev.getListener();
            if (l == null) {
                LogUtil.warn("SmartDevice <%s> listener is null,so ignore this cloud msg.", devId);
                return;
            }
            l.onCloudMessage(appDevId, state, arg1);
        }

        @Override
        public void onCloudStateChanged(int state, int arg1) {
            // Only the latest value is kept; arg1 is ignored.
            if (cloudState == state) {
                LogUtil.debug("mCloudState not change!");
            } else {
                cloudState = state;
            }
        }

        // ugw server 退出时重新拉起
        @Override
        public void onServerExit(int retCode, int immediately) {
            // The reset comes first, so every device operation returns ERR_USDK_UNSTARTED until
            // startUgwServer marks the service STARTED again.
            setState(ServiceState.STATE_UNSTART);
            // Relaunches only when retCode minus one is a multiple of three. Exit codes 1, 4, 7 or
            // -2 restart. With 0, Java's remainder gives -1, and with 2 it gives 1, so neither
            // restarts.
            if ((retCode - 1) % 3 == 0) {
                startUgwServer();
            }
        }
    };

    /**
     * 启动智能单品服务
     * @param callback 启动服务结果回调
     */
    public void startService(final Context app, final String uId,final String appId,final String appKey,
                                final boolean verbose,final ResultCallback callback) {
        // The callback receives the ErrorConst from tryStartService; a null callback is only
        // logged. The same pattern ends every asynchronous call below.
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                // logLevel is only read when startUgwServer builds its command line; the first
                // start goes through ServerBridge.startServer instead.
                logLevel = verbose ? LEVEL_VERBOSE : LEVEL_NORMAL;
                return tryStartService(app, uId,appId,appKey);
            }

            @Override
            protected void onPostExecute(ErrorConst ret) {
                if (ret == ErrorConst.RET_USDK_OK) {

                }
                if (callback == null) {
                    LogUtil.debug("startService callback is null,so give up this callback.");
                } else {
                    callback.onResult(ret);
                }
            }
        }.execute();
    }

    /**
     * If the state is already STARTED, returns OK without touching the bridge or the config.
     * Otherwise the context must be an Application instance, or ERR_USDK_INVALID_PARAM is returned
     * before the state changes.
     */
    private ErrorConst tryStartService(final Context app, final String uId,final String appId,final String appKey) {

        ErrorConst ret;
        if (getState() == ServiceState.STATE_STARTED) {
            LogUtil.info("tryStartService server is already running");

            ret = ErrorConst.RET_USDK_OK;
        } else {
            if (app == null || !(app instanceof Application)) {
                LogUtil.error("tryStartService context is invalid.");
                return ErrorConst.ERR_USDK_INVALID_PARAM;
            }
            // Checking and setting STARTING under one lock means a second concurrent call gets
            // ERR_USDK_STARTING rather than both seeing UNSTART and starting twice.
            synchronized (lock) {
                if (getState() == ServiceState.STATE_STARTING) {
                    LogUtil.info("SDK is starting : " + android.os.Process.myPid());
                    return ErrorConst.ERR_USDK_STARTING;
                }
                setState(ServiceState.STATE_STARTING);
            }
            context = app;
            // The config is built only on the first start; later starts keep the first uId, appId
            // and appKey even if different values are passed.
            if(smartConfig==null){
                //创建ugw server配置信息
                smartConfig = new SmartConfig();
                // This prefix is what resolveDevId adds to and strips from every device id
                // exchanged with the server.
                smartConfig.devIdPrefix = AppUtils.getDevIdPrefix(context);
                smartConfig.devId = uId;
                smartConfig.typeId = appId;
                smartConfig.authKey = appKey;
                // Read from the app's manifest meta-data; an absent or empty value falls back to
                // default.
                String serverType = MetaDataUtils.getString(context, "SERVER_TYPE");
                smartConfig.serverType = TextUtils.isEmpty(serverType) ? "default": serverType;
                LogUtil.info("Init SmartConfig : " + smartConfig.toString());
            }
            LogUtil.info("SmartDeviceService tryStartService");
            int code = serverBridge.startServer();
            LogUtil.info("SmartDeviceService tryStartService ret %d ", code);
            ret = ErrorConst.fromCode(code);
            // Any code other than success drops back to UNSTART, so a later call can try again.
            setState(ret == ErrorConst.RET_USDK_OK ? ServiceState.STATE_STARTED : ServiceState.STATE_UNSTART);
        }
        return ret;
    }

    /**
     * Launches the gateway binary directly and is called only from onServerExit. devId must be one
     * to sixteen uppercase letters or digits: AB12 passes, while ab12 or a seventeen-character id
     * fails and leaves the state UNSTART.
     */
    private void startUgwServer() {
        setState(ServiceState.STATE_STARTING);
        boolean result = false;
        if (smartConfig != null && smartConfig.devId != null && smartConfig.devId.matches("[A-Z0-9]{1,16}")) {
            //ugw server 可执行文件
            File filesDir = new File(String.format("%s/%s", context.getFilesDir().getAbsolutePath(), "com.galdarix.uhome.smart"));
            // API level 21 and later uses the binary with the _L suffix. Either binary is copied
            // from the assets folder of the same name when it is not already in the files
            // directory.
            String name = "uGW_server" + (Build.VERSION.SDK_INT < 21 ? "" : "_L");
            File serverFile = new File(filesDir, name);
            if (!serverFile.exists()) {
                copyServerFile(name, serverFile);
            }
            // Runtime.exec needs an executable file, so the permission is set when it is missing
            // and the result is only logged.
            if(!serverFile.canExecute()){
                boolean success = serverFile.setExecutable(true);
                LogUtil.info("change ugw server executable %s",success);
            }
            // The server gets the prefixed devId, typeId, serverType, authKey, the binary's folder
            // with a trailing slash for -P, and the numeric log level.
            String cmd = String.format("%s -D %s -T %s -S %s -A %s -P %s/ -l %d",
                    serverFile.getAbsoluteFile(),
                    resolveDevId(smartConfig.devId, true),
                    smartConfig.typeId,
                    smartConfig.serverType,
                    smartConfig.authKey,
                    serverFile.getParent(),
                    logLevel);
            // result only tells whether the process was launched; the server's own exit later
            // arrives through onServerExit.
            result = execCommand(cmd);
        } else {
            LogUtil.info("mSmartConfig  check error, mSmartConfig is %s", smartConfig);
        }
        LogUtil.info("start ugw server %s", result);

        if(result){
            setState(ServiceState.STATE_STARTED);
        }else{
            setState(ServiceState.STATE_UNSTART);
        }
    }

    /**
     * An IOException is printed and swallowed, so the launch attempt still follows. The asset
     * stream is closed in every path.
     */
    private void copyServerFile(String name,File file) {
        InputStream is = null;
        AssetManager am = context.getAssets();
        LogUtil.info("begin to copy file:%s",file);
        try {
            is = am.open(String.format("%s/%s", "com.galdarix.uhome.smart", name));
            FileUtils.copy(is, file);
            LogUtil.info("copy file:%s done.",file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Returns true once Runtime.exec returns without throwing; it neither waits for the process
     * nor reads its output or exit code.
     */
    private boolean execCommand(String cmd) {
        boolean success = true;
        try {
            // 命令行里含有 authKey，只记录可执行文件
            LogUtil.info("Runtime exec: %s", cmd.split(" ")[0]);
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * 停止智能单品服务
     * @param callback 停止服务结果回调
     */
    public void stopService(final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryStopService();
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                // On success, every listener hears about every device before the list is cleared.
                // On failure, the list and the listeners are left as they were.
                if (ErrorConst.RET_USDK_OK == result) {
                    for(SmartDevice device : devices){
                        for(DeviceChangeListener listener : listeners){
                            listener.onDeviceRemoved(device.getDevId());
                        }
                    }
                    synchronized (devices) {
                        devices.clear();
                    }
                }
                if (callback == null) {
                    LogUtil.debug("stopService callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Any state other than STARTED counts as already stopped and returns OK. Otherwise each device
     * is deleted through the bridge first, working from a copy so no lock is held during bridge
     * calls. Then the server is stopped, and if that fails the state stays STARTED.
     */
    private ErrorConst tryStopService() {
        ErrorConst ret;
        if (getState() != ServiceState.STATE_STARTED) {
            LogUtil.info("tryStopService server is already stopped");
            ret = ErrorConst.RET_USDK_OK;
        } else {
            ArrayList<SmartDevice> snapshot;
            synchronized (devices) {
                snapshot = new ArrayList<>(devices);
            }
            for(SmartDevice device : snapshot){
                tryDelDevice(device.getDevId());
            }
            LogUtil.info("SmartDeviceService tryStopService");
            int code = serverBridge.stopServer();
            LogUtil.info("SmartDeviceService tryStopService ret %d", code);
            ret = ErrorConst.fromCode(code);
            setState(ret == ErrorConst.RET_USDK_OK ? ServiceState.STATE_UNSTART : ServiceState.STATE_STARTED);
        }
        return ret;
    }

    /**
     * 和云绑定
     * @param callback 和云绑定结果回调
     */
    public void bindWindowAll(final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryBindWindowAll();
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback == null) {
                    LogUtil.debug("bindWindowAll callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Takes no device id, so it goes straight to the bridge once the state check passes.
     */
    private ErrorConst tryBindWindowAll() {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryBindWindowAll server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            LogUtil.info("SmartDeviceService tryBindWindowAll");
            int code = serverBridge.bindWindowAll();
            LogUtil.info("SmartDeviceService tryBindWindowAll ret %d", code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;
    }

    /**
     *  用于添加智能单品，{@link SmartDevice#getDevId()} 和实际与云端通信的devId不同。
     *  实际和云端通信的devId是 {@link SmartDeviceService#getDevIdPrefix()} 拼接上 {@link SmartDevice#getDevId()}
     * @param device 入参
     * @param callback 添加智能单品结果回调
     */
    public void addDevice(final SmartDevice device, final ResultCallback callback) {
        // The device enters pendingDevices before the bridge call, so events for it during
        // registration resolve through findDevice. Only on success is it moved to devices and
        // announced to listeners. It leaves pendingDevices whatever the result.
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                synchronized (pendingDevices) {
                    pendingDevices.add(device);
                }
                return tryAddDevice(device);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (ErrorConst.RET_USDK_OK == result) {
                    synchronized (devices) {
                        devices.add(device);
                    }
                    for(DeviceChangeListener l : listeners){
                        l.onDeviceAdded(device.getDevId());
                    }
                }
                synchronized (pendingDevices) {
                    pendingDevices.remove(device);
                }
                if (callback == null) {
                    LogUtil.debug("addDevice callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * The state check runs first, so a null device while stopped yields ERR_USDK_UNSTARTED, not
     * INVALID_PARAM. The token and bind key are passed through but masked in both log lines.
     */
    private ErrorConst tryAddDevice(SmartDevice device) {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryAddDevice server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else if (device == null) {
            ret = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            String appDeviceId = resolveDevId(device.getDevId(), true);
            String token = device.getToken();
            String bindKey = device.getBindKey();
            String name = device.getName();
            String mac = device.getMac();
            LogUtil.info("SmartDeviceService tryAddDevice <%s,%s,%s,%s,%s>",
                    appDeviceId, "***", "***", name, mac);
            int code = serverBridge.addDevice(appDeviceId, token, bindKey, name, mac);
            LogUtil.info("SmartDeviceService tryAddDevice <%s,%s,%s,%s,%s> ret %d.",
                    appDeviceId, "***", "***", name, mac, code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;
    }

    /**
     * @param devId 智能单品devId 和 {@link SmartDeviceService#addDevice}添加设备接口里面{@link SmartDevice#getDevId()} 相同
     * @param callback 删除智能单品结果回调
     */
    public void delDevice(final String devId, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryDelDevice(devId);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                // devId is the unprefixed id. For an unknown id findDevice returns null and remove
                // leaves the list unchanged, yet listeners are still told about the removal.
                if (ErrorConst.RET_USDK_OK == result) {
                    synchronized (devices) {
                        devices.remove(findDevice(devId));
                    }
                    for(DeviceChangeListener l : listeners){
                        l.onDeviceRemoved(devId);
                    }
                }
                if (callback == null) {
                    LogUtil.debug("delDevice callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Once started, a null or empty devId returns ERR_USDK_INVALID_PARAM without calling the
     * bridge.
     */
    private ErrorConst tryDelDevice(String devId) {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryDelDevice server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else if (TextUtils.isEmpty(devId)) {
            ret = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            String appDevId = resolveDevId(devId, true);
            LogUtil.info("SmartDeviceService tryDelDevice devId <%s>", appDevId);

            int code = serverBridge.delDevice(appDevId);
            LogUtil.info("SmartDeviceService tryDelDevice devId <%s> ret %d", appDevId, code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;
    }

    /**
     *  上报智能单品非告警状态上云
     * @param devId 目标智能单品
     * @param params 状态参数信息，每个键值对都是一个属性
     * @param callback 上报智能单品非告警状态上云结果回调
     */
    public void reportStatus(final String devId, final List<DeviceStatusEntry> params, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... aVoid) {
                return tryReportStatus(devId, params);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback == null) {
                    LogUtil.debug("reportStatus callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Needs a non-empty list and devId. The entries go into StatusCache under the prefixed id
     * before the bridge call, so the cache holds them even when the send fails.
     */
    private ErrorConst tryReportStatus(String devId, List<DeviceStatusEntry> params) {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryReportStatus server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else if (params == null || params.isEmpty() || TextUtils.isEmpty(devId)) {
            ret = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            String appDevId = resolveDevId(devId, true);
            StatusCache.getInstance().cacheStatus(appDevId, params);
            String paramJson = toJson(params);
            LogUtil.info("SmartDeviceService tryReportStatus devId <%s> json <%s>", appDevId, paramJson);
            int code = serverBridge.reportStatus(appDevId, paramJson);
            LogUtil.info("SmartDeviceService tryReportStatus devId <%s> json <%s> ret <%d>: ", appDevId, paramJson, code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;
    }

    /**
     *  上报智能单品告警状态上云
     * @param devId 目标智能单品
     * @param params 状态参数信息，每个键值对都是一个属性
     * @param callback 上报智能单品告警状态上云结果回调
     */
    public void reportAlarm(final String devId, final List<DeviceStatusEntry> params, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... aVoid) {
                return tryReportAlarm(devId, params);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback == null) {
                    LogUtil.debug("reportAlarm callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Same checks and order as tryReportStatus, but it caches through cacheAlarm and sends with
     * reportAlarm.
     */
    private ErrorConst tryReportAlarm(String devId, List<DeviceStatusEntry> params) {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryReportAlarm server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else if (params == null || params.isEmpty() || TextUtils.isEmpty(devId)) {
            ret = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            String appDevId = resolveDevId(devId, true);
            StatusCache.getInstance().cacheAlarm(appDevId, params);
            String paramJson = toJson(params);
            LogUtil.info("SmartDeviceService tryReportAlarm devId <%s> json <%s>", appDevId, paramJson);
            int code = serverBridge.reportAlarm(appDevId, paramJson);
            LogUtil.info("SmartDeviceService tryReportAlarm devId <%s> json <%s> ret <%d>.", appDevId, paramJson, code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;
    }

    /**
     *  上报智能单品大数据上云
     * @param devId 目标智能单品
     * @param data_type 大数据类型
     * @param data 大数据参数信息
     * @param callback 上报智能单品大数据上云结果回调
     */
    public void reportBigData(final String devId, final String data_type, final String data,
                              final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... params) {
                return tryReportBigData(devId, data_type, data);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback == null) {
                    LogUtil.debug("reportBigData callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }

            }
        }.execute();
    }

    /**
     * Checks only the state: data must be non-null, because data.length() is passed as the size,
     * which counts UTF-16 chars rather than encoded bytes. The full data is also written to the
     * log.
     */
    private ErrorConst tryReportBigData(String devId, String data_type, String data) {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryReportBigData server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            String appDevId = resolveDevId(devId, true);
            StatusCache.getInstance().cacheBigData(appDevId, data_type, data);
            LogUtil.info("SmartDeviceService tryReportBigData <%s,%s,%s> ", appDevId, data_type, data);
            int code = serverBridge.reportBigData(appDevId, data_type, data, data.length());
            LogUtil.info("SmartDeviceService tryReportBigData <%s,%s,%s> ret %d. ", appDevId, data_type, data, code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;
    }

    /**
     *  上报智能单品消息上云（app可以收到）
     * @param devId 目标智能单品
     * @param params 消息参数信息，每个键值对都是一个属性
     * @param callback 上报智能单品消息上云（app可以收到）结果回调
     */
    public void pushMessage(final String devId, final List<DeviceStatusEntry> params, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... aVoid) {
                return tryPushMessage(devId, params);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback == null) {
                    LogUtil.debug("pushMessage callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * Same checks and order as tryReportStatus, but it caches through cachePushMessage and sends
     * with pushMessage.
     */
    private ErrorConst tryPushMessage(String devId, List<DeviceStatusEntry> params) {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryPushMessage server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else if (params == null || params.isEmpty() || TextUtils.isEmpty(devId)) {
            ret = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else {
            String appDevId = resolveDevId(devId, true);
            StatusCache.getInstance().cachePushMessage(appDevId, params);
            String paramJson = toJson(params);
            LogUtil.info("SmartDeviceService tryPushMessage devId <%s> json <%s> ", appDevId, paramJson);
            int code = serverBridge.pushMessage(appDevId, paramJson);
            LogUtil.info("SmartDeviceService tryPushMessage devId <%s> json <%s> ret <%d>.", appDevId, paramJson, code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;

    }

    /**
     *  绑定窗口
     * @param devId 目标智能单品
     * @param bindWindow 绑定窗口
     * @param callback 绑定窗口结果回调
     */
    public void bindWindow(final String devId, final String bindWindow, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... aVoid) {
                return tryBindWindow(devId, bindWindow);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback == null) {
                    LogUtil.debug("bindWindow callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * bindWindow is passed through unchecked, and devId gets the prefix even when null or empty,
     * since resolveDevId returns those unchanged.
     */
    private ErrorConst tryBindWindow(String devId, String bindWindow) {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryBindWindow server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            String appDevId = resolveDevId(devId, true);
            LogUtil.info("SmartDeviceService tryBindWindow <%s,%s> ", appDevId, bindWindow);
            int code = serverBridge.bindWindow(appDevId, bindWindow);
            LogUtil.info("SmartDeviceService tryBindWindow <%s,%s> ret %d. ", appDevId, bindWindow, code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;
    }

    /**
     *  获取局域网密钥
     * @param devId 目标智能单品
     * @param localKeyTtl1 局域网密钥有效期
     * @param localKeyTtl2 局域网密钥参数
     * @param timeOut 超时等待结果时间（秒）
     * @param callback 获取局域网密钥结果回调
     */
    public void getLocalKey(final String devId, final int localKeyTtl1, final int localKeyTtl2,
                            final int timeOut, final LocalKeyCallback callback) {
        new BackgroundTask<Void, Void, LocalKeyResult>() {
            @Override
            protected LocalKeyResult doInBackground(Void... aVoid) {
                return tryGetLocalKey(devId, localKeyTtl1, localKeyTtl2, timeOut);
            }

            @Override
            protected void onPostExecute(LocalKeyResult keyResult) {
                if (callback == null) {
                    LogUtil.debug("getLocalKey callback is null,so give up this callback.");
                } else {
                    // keyResult is never null. localKey is null when the time ran out or the
                    // bridge call failed, and it holds the NULL marker when the server reported an
                    // error.
                    callback.onResult(keyResult.retCode, keyResult.localKey);
                }
            }
        }.execute();
    }

    /**
     * A fresh sequence number ties this request to the answer that onGetLocalKey stores. The
     * answer may already be in localKeys before the polling starts, which is why polling reads the
     * map rather than waiting for a notification.
     */
    private LocalKeyResult tryGetLocalKey(String devId, int localKeyTtl1, int localKeyTtl2, int timeOut) {
        LocalKeyResult result = new LocalKeyResult();
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryGetLocalKey server is not running");
            result.retCode = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            String appDevId = resolveDevId(devId, true);
            int msg_seq = SeqGenerator.getInstance().nextSeq();
            long currentTime = System.currentTimeMillis();
            LogUtil.info("SmartDeviceService tryGetLocalKey <%s,%d,%d,%d,%d> ",
                    appDevId, msg_seq, localKeyTtl1, localKeyTtl2, timeOut);
            int code = serverBridge.getLocalKey(appDevId, msg_seq, localKeyTtl1, localKeyTtl2, timeOut);
            LogUtil.info("SmartDeviceService tryGetLocalKey <%s,%d,%d,%d,%d> ret %d. ",
                    appDevId, msg_seq, localKeyTtl1, localKeyTtl2, timeOut, code);

            // The time spent in the bridge call is taken out of the budget. With timeOut 5 and a
            // 300 ms call, 4700 ms remain for polling. If the call used up the budget,
            // ERR_USDK_TIMEOUT is returned even when code was 0. The product is int, so timeOut
            // must stay below 2147484 to fit.
            long remainTime = (timeOut * 1000) - (System.currentTimeMillis() - currentTime);
            if (remainTime <= 0) {
                result.retCode = ErrorConst.ERR_USDK_TIMEOUT;
            } else {
                if (code == 0) {
                    waitForLocalKey(remainTime, msg_seq, result);
                } else {
                    result.retCode = ErrorConst.fromCode(code);
                }
            }
        }
        return result;
    }

    /**
     * Polls every 500 ms until an answer appears or endTime passes. With remainTime 1200, the map
     * is read at about 0, 500, 1000 and 1500 ms; after the last read tempTime is about -300 and
     * the loop ends.
     */
    private void waitForLocalKey(long remainTime, int msg_seq, LocalKeyResult result) {
        LogUtil.debug("parseGetLocalKeyResult remainTime:%d,sn:%d", remainTime, msg_seq);
        long endTime = System.currentTimeMillis() + remainTime;
        do {
            result.localKey = localKeys.get(msg_seq);
            if (!TextUtils.isEmpty(result.localKey)) {
                // The NULL marker from onGetLocalKey is reported as ERR_USDK_TIMEOUT, the same
                // code as running out of time.
                if ("NULL".equals(result.localKey)) {
                    LogUtil.debug("get local key error:%d", msg_seq);
                    result.retCode = ErrorConst.ERR_USDK_TIMEOUT;
                } else {
                    LogUtil.debug("get local key success:%d", msg_seq);
                    result.retCode = ErrorConst.RET_USDK_OK;
                }
                return;
            }

            long tempTime = endTime - System.currentTimeMillis();
            if (tempTime < 0) {
                break;
            }
            SystemClock.sleep(500);
        } while (true);

        LogUtil.debug("get local key error , not find key : %s ", msg_seq);
        result.retCode = ErrorConst.ERR_USDK_TIMEOUT;
    }

    /**
     *  订阅云端下发消息
     * @param devId 目标智能单品
     * @param type 订阅类型
     * @param event 订阅事件
     * @param callback 订阅云端下发消息结果回调
     */
    public void subCloudMsg(final String devId, final int type, final int event, final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... aVoid) {
                return trySubCloudMsg(devId, type, event);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback == null) {
                    LogUtil.debug("subCloudMsg callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * The app id and key come from the manifest meta-data APP_ID and APP_KEY, not from
     * smartConfig, and the key is masked in both log lines.
     */
    private ErrorConst trySubCloudMsg(String devId, int type, int event) {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("trySubCloudMsg server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            String appDevId = resolveDevId(devId, true);
            String appId = MetaDataUtils.getString(context, "APP_ID");
            String astToken = MetaDataUtils.getString(context, "APP_KEY");
            LogUtil.info("SmartDeviceService trySubCloudMsg <%s,%s,%s,%d,%d> ",
                    appDevId, appId, "***", type, event);
            int code = serverBridge.subCloudMsg(appDevId, appId, astToken, type, event);
            LogUtil.info("SmartDeviceService trySubCloudMsg <%s,%s,%s,%d,%d> ret %d. ",
                    appDevId, appId, "***", type, event, code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;
    }


    /**
     *  上传智能单品业务数据给服务端
     * @param devId 目标智能单品
     * @param biz_type 自定义值
     * @param body  业务数据
     * @param callback 上传结果回调
     */
    public void businessUp(final String devId, final String biz_type, final byte[] body,
                           final ResultCallback callback) {
        new BackgroundTask<Void, Void, ErrorConst>() {
            @Override
            protected ErrorConst doInBackground(Void... aVoid) {
                return tryBusinessUp(devId, biz_type, body);
            }

            @Override
            protected void onPostExecute(ErrorConst result) {
                if (callback == null) {
                    LogUtil.debug("businessUp callback is null,so give up this callback.");
                } else {
                    callback.onResult(result);
                }
            }
        }.execute();
    }

    /**
     * body must be non-null, because body.length is passed as the size.
     */
    private ErrorConst tryBusinessUp(String devId, String biz_type, byte[] body) {
        ErrorConst ret;
        if (ServiceState.STATE_STARTED != getState()) {
            LogUtil.info("tryBusinessUp server is not running");
            ret = ErrorConst.ERR_USDK_UNSTARTED;
        } else {
            String appDevId = resolveDevId(devId, true);
            LogUtil.info("SmartDeviceService tryBusinessUp <%s,%s> ", appDevId, biz_type);
            int code = serverBridge.businessUp(appDevId, biz_type, body, body.length);
            LogUtil.info("SmartDeviceService tryBusinessUp <%s,%s> ret %d. ", appDevId, biz_type, code);
            ret = ErrorConst.fromCode(code);
        }
        return ret;
    }

    {
        // Field initializers and this block run in source order, so eventListener is already
        // assigned when it is registered below.
        state = ServiceState.STATE_UNSTART;
        devices = new ArrayList<>();
        pendingDevices = new ArrayList<>();

        localKeys = new ConcurrentHashMap<>();

        listeners = new ArrayList<>();
        // Takes the shared bridge once; every try* method goes through this reference.
        serverBridge = ServerBridge.getInstance();
        // 初始化 cmd 模块
        CmdManager.getInstance();
        // From here on, every server event for this process is delivered to eventListener.
        ServerEventDispatcher.getInstance().setListener(eventListener);
    }

    /**
     * Private, so only InstanceHolder creates the instance.
     */
    private SmartDeviceService() {

    }

    /**
     * Creates the instance on first use through InstanceHolder's class initialization, which the
     * JVM runs once.
     */
    public static SmartDeviceService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * After an empty background step, the posted step replays onDeviceAdded for each device
     * already in devices, so a listener added late still learns the current list. A null listener
     * is ignored.
     */
    public void addListener(final DeviceChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... aVoid) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    for (SmartDevice device : devices) {
                        listener.onDeviceAdded(device.getDevId());
                    }
                }
            }.execute();
        }
    }

    public void removeListener(DeviceChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * With addHead, the prefix is put in front: prefix AB and id 123 give AB123. Without it, as
     * many leading chars as the prefix has are cut off without checking them, so AB123 gives 123.
     * An id shorter than the prefix, or a null or empty id, comes back unchanged.
     */
    private String resolveDevId(String devId, boolean addHead) {
        String dev = devId;
        if (!TextUtils.isEmpty(devId)) {
            if (addHead) {
                dev = getDevIdPrefix() + devId;
            } else {
                if (devId.length() >= getDevIdPrefix().length()) {
                    dev = devId.substring(getDevIdPrefix().length());
                }
            }
        }
        return dev;
    }

    /**
     * devId must not be null, since equals is called on it. devices is searched before
     * pendingDevices, and the first match wins.
     */
    public SmartDevice findDevice(String devId) {
        synchronized (devices) {
            for (SmartDevice dev : devices) {
                if (devId.equals(dev.getDevId())) {
                    return dev;
                }
            }
        }
        synchronized (pendingDevices) {
            for (SmartDevice dev : pendingDevices) {
                if (devId.equals(dev.getDevId())) {
                    return dev;
                }
            }
        }
        return null;
    }

    /**
     * Sends one entry through tryReportStatus on the calling thread. Its result is discarded, and
     * nothing is sent while the service is not STARTED.
     */
    private void reportSingleStatus(String devId, String attrName, String attrValue) {
        ArrayList<DeviceStatusEntry> status = new ArrayList<>(1);
        status.add(new DeviceStatusEntry(attrName, attrValue));
        tryReportStatus(devId,status);
    }

    /**
     * The nested class is initialized only on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class InstanceHolder {
        private static SmartDeviceService instance = new SmartDeviceService();
    }

    /**
     * 回复读请求的响应
     */
    private void sendReadResponse(final String devId, final String attrName, final ReadResponse response,
                                  final int msgType) {
        // msgType carries the seq value from the event. A value of 3 caches the response in
        // StatusCache, 8 sends it through the bridge, and any other value does nothing. The state
        // check runs at send time, not at the time of the request.
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                if (ServiceState.STATE_STARTED != SmartDeviceService.this.getState()) {
                    LogUtil.info("SmartDeviceService readRsp failed , sdk not start!");
                    return null;
                }
                switch (msgType) {
                    case 3:
                        //状态回复缓存。
                        StatusCache.getInstance().cacheReadResponse(devId, attrName, response);
                        break;
                    case 8:
                        LogUtil.info("SmartDeviceService readRsp <%s,%d%s%d> ",
                                devId, response.getCode(), response.getValue(), response.getType());
                        int code = serverBridge.readResponse(devId, response.getCode(), response.getValue(), response.getType());
                        LogUtil.info("SmartDeviceService readRsp <%s,%d%s%d> ret : ",
                                devId, response.getCode(), response.getValue(), response.getType(), code);
                        break;
                }
                return null;
            }
        }.execute();
    }

    /**
     * 回复写请求的响应
     */
    private void sendWriteResponse(final String devId, final WriteResponse writeResponse, final int msgType) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                if (ServiceState.STATE_STARTED != SmartDeviceService.this.getState()) {
                    LogUtil.info("SmartDeviceService writeRsp failed , sdk not start!");
                    return null;
                }
                // Same selection as in sendReadResponse: 3 caches, 8 sends through the bridge, and
                // other values are dropped.
                switch (msgType) {
                    case 3: //状态回复缓存
                        StatusCache.getInstance().cacheWriteResponse(devId, writeResponse);
                        break;
                    case 8:
                        LogUtil.info("SmartDeviceService writeRsp <%s,%d,%s>",
                                devId, writeResponse.getCode(), writeResponse.getValue());
                        int code = serverBridge.writeResponse(devId, writeResponse.getCode(), writeResponse.getValue());
                        LogUtil.info("SmartDeviceService writeRsp <%s,%d,%s> ret %d: ",
                                devId, writeResponse.getCode(), writeResponse.getValue(), code);
                        break;
                }
                return null;
            }
        }.execute();
    }

    /**
     * 回复操作请求的响应
     */
    private void sendOpResponse(final String devId, final String attrName, final OpResponse opResponse,
                                final int msgType) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                if (ServiceState.STATE_STARTED != SmartDeviceService.this.getState()) {
                    LogUtil.info("SmartDeviceService opRsp failed , sdk not start!");
                    return null;
                }
                // Same selection as in sendReadResponse; only the path for 8 turns the entries
                // into JSON.
                switch (msgType) {
                    case 3: //状态回复缓存
                        StatusCache.getInstance().cacheOpResponse(devId, attrName, opResponse);
                        break;
                    case 8:
                        ArrayList<DeviceStatusEntry> params = opResponse.getEntries();
                        String paramJson = toJson(params);
                        LogUtil.info("SmartDeviceService opRsp <%s,%d,%s,%s> ",
                                devId, opResponse.getCode(), paramJson, opResponse.getDesc());
                        int code = serverBridge.opResponse(devId, opResponse.getCode(), paramJson, opResponse.getDesc());
                        LogUtil.info("SmartDeviceService opRsp <%s,%d,%s,%s> ret : %d",
                                devId, opResponse.getCode(), paramJson, opResponse.getDesc(), code);
                        break;
                }
                return null;
            }
        }.execute();
    }

    /**
     * Each entry becomes an object with name and value, and null or empty fields become empty
     * text. Entries (power, on) and (mode, null) yield an array of two objects, the second with an
     * empty value.
     */
    private String toJson(List<DeviceStatusEntry> params) {
        JsonArray array = new JsonArray(params.size());
        for (DeviceStatusEntry item : params) {
            JsonObject object = new JsonObject(2);
            String name = item.getName();
            object.put("name", TextUtils.isEmpty(name) ? "" : name);
            String value = item.getValue();
            object.put("value", TextUtils.isEmpty(value) ? "" : value);
            array.add(object);
        }
        return array.toJsonString();
    }

    /**
     * Copies only name and value from each CmdParam, and a null list yields an empty list.
     */
    private List<DeviceStatusEntry> toDeviceEntries(ArrayList<CmdParam> params) {
        ArrayList<CmdParam> paramsTmp = params == null ? new ArrayList<CmdParam>() : params;
        ArrayList<DeviceStatusEntry> entries = new ArrayList<>();
        for (CmdParam entry : paramsTmp) {
            entries.add(new DeviceStatusEntry(entry.getName(), entry.getValue()));
        }
        return entries;
    }

    /**
     * Caching runs on a background task, so the event callback returns without waiting for
     * StatusCache.
     */
    private void dispatchCloudMsg(final String devId, final int type, final int ret) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                StatusCache.getInstance().cacheCloudMessage(devId, type, ret);
                return null;
            }
        }.execute();
    }

    public ServiceState getState() {
        return state;
    }

    /**
     * Public, so any caller can change the state that every try* check reads.
     */
    public void setState(ServiceState s) {
        state = s;
    }

    /**
     * 获取云状态
     * @return cloudState
     */
    public int getCloudState() {
        return cloudState;
    }

    /**
     * 获取设备列表
     * @return devices
     */
    public ArrayList<SmartDevice> getDevices() {
        // Returns a copy, so callers cannot change the registered list.
        return new ArrayList<>(devices);
    }

    /**
     * 获取智能单品前缀
     * @return devIdPrefix
     */
    public String getDevIdPrefix() {
        // Empty until the first start builds smartConfig, so ids pass through resolveDevId
        // unchanged before then.
        return smartConfig == null ? "" : smartConfig.devIdPrefix;
    }

    /**
     * Built once in tryStartService and read by startUgwServer and getDevIdPrefix.
     */
    private final class SmartConfig {
        String devIdPrefix;     //devId 前缀
        String devId;           //智能单品 devId
        String typeId;          //应用ID appId
        String authKey;         //应用ID 对应的 appKey
        String serverType;      //Ugw server 传入服务器类型参数的类型

        /**
         * authKey is masked so the config can be logged at start.
         */
        @Override
        public String toString() {
            return "SmartConfig{" +
                    "devIdPrefix=" + devIdPrefix + ", devId=" + devId + ", typeId=" + typeId +", authKey=" + "***" +
                    ", serverType=" + serverType + '}';
        }
    }
}
