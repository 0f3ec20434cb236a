/*
 * Kernel control service that plugs NativeService into the generic BaseControlService flow. Public
 * read, write and operation calls go to the base perform* helpers with nativeService as the
 * sender. The try*2 overrides make the blocking native calls and map integer results to
 * ErrorConst. Connect runs on NativeReceiver's handler thread. Connect and disconnect lock the
 * device object and keep its connected flag in step with native results. Bind info and non-local
 * disconnect are answered with fixed errors on TaskExecutor threads.
 */
package com.galdarix.uhome.control.noumenon.servicve;

import android.os.Looper;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.base.api.BindExtraInfo;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeSender;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.ReadAttributeCallback;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.result.AttributeResult;
import com.galdarix.uhome.control.base.result.DeviceBindResult;
import com.galdarix.uhome.control.base.service.BaseControlService;
import com.galdarix.uhome.control.noumenon.device.NoumenonDevice;
import com.galdarix.uhome.control.noumenon.protocol.ProtocolInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 内核控制层服务
 */

public class NoumenonControlService extends BaseControlService {

    private NativeService nativeService;

    private static class InstanceHolder {
        private static NoumenonControlService INSTANCE = new NoumenonControlService();
    }

    public static NoumenonControlService getInstance() {
        return NoumenonControlService.InstanceHolder.INSTANCE;
    }

    public NoumenonControlService() {
        // Building the singleton also creates the NativeService bridge and runs
        // ProtocolInitializer.init, so the first getInstance call carries this setup.
        nativeService = NativeService.getInstance();
        ProtocolInitializer.init();
    }

    @Override
    protected boolean isTargetType(int to) {
        Logger.debug("This is NoumenonControlService, to is %d", to);
        // Only target type 3 is claimed, the same from value NativeService puts on each request.
        return 3 == to;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    protected ControlDevice createDevice(ControlDevice device, int type, int id) {
        // Both casts require device to be a NoumenonDevice; any other ControlDevice throws
        // ClassCastException here.
        NoumenonDevice subDev = ((NoumenonDevice) device).createSubDevice((NoumenonDevice) device, type, id);
        subDev.setParentDevice(device, type, id);
        return subDev;
    }

    @Override
    public void readAttribute(String deviceId, String name, ArrayList<SubDev> subDev, int timeout, ReadAttributeCallback listener) {
        // Write and operation below follow the same pattern: the base helper runs with
        // nativeService as the sender.
        performReadAttribute(nativeService, deviceId, name, subDev, timeout, listener);
    }

    @Override
    public void writeAttribute(String deviceId, String name, String value, ArrayList<SubDev> subDev, int timeout, ResultCallback listener) {
        performWriteAttribute(nativeService, deviceId, name, value, subDev, timeout, listener);
    }

    @Override
    public void execOperation(String deviceId, String op, ArrayList<DeviceAttribute> args, ArrayList<SubDev> subDev, int timeout, ResultCallback listener) {
        performExecOperation(nativeService, deviceId, op, args, subDev, timeout, listener);
    }

    @Override
    public void getDeviceBindInfo(final String pid, String uid, int actionType, String devType, int from, BindExtraInfo ext, boolean needQRCode, final BindInfoCallback callback) {
        // 不支持此功能，直接回调不支持。
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The result is always ERR_USDK_NOT_SUPPORT, and bindInfo keeps DeviceBindResult's
                // default. It is delivered on a TaskExecutor thread, not the caller's.
                DeviceBindResult result = new DeviceBindResult();
                result.error = ErrorConst.ERR_USDK_NOT_SUPPORT;
                if (callback != null) {
                    callback.onBindInfoResult(result.error, result.bindInfo);
                } else {
                    Logger.warn("getDeviceBindInfo callback is null,so give up callback");
                }
            }
        });
    }

    public void disconnectNonLocal(final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The callback is handed ERR_USDK_DEVICE_NOT_LOCAL, a fixed error, without any
                // native request.
                notifyCallback(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL, callback);
            }
        });
    }

    /**
     * 连接指定的非局域网设备
     */
    public void connectDevice(final String pid, final ResultCallback callback) {
        // Posting to NativeReceiver's handler moves the blocking native connect off the caller's
        // thread. The main-thread check in tryConnectDevice2 therefore depends on that handler not
        // running on the main looper.
        NativeReceiver.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                ErrorConst ret = tryConnectDevice2(pid);
                // The connection is still attempted when callback is null; only the notification
                // is skipped.
                if (callback == null) {
                    Logger.info("connectDevice callback is null,so give up this callback.");
                } else {
                    notifyCallback(ret, callback);
                }
            }
        });
    }

    /**
     * 尝试连接指定的内核设备。
     *
     * @param pid 设备ID
     * @return 连接的结果
     */
    protected ErrorConst tryConnectDevice2(String pid) {
        ErrorConst retVal;
        // Matching loopers means this is the main thread. There the blocking native call is
        // refused with a dedicated error and no connect is attempted.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("checkConditions error, this thread is UI Thread!");
            retVal = ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else {
            // The device must already be registered, which the public NoumenonDevice constructor
            // does. A null result makes the synchronized statement throw NullPointerException.
            ControlDevice device = getDevice(pid);
            // Locking the device object serialises this connect with tryDisConnectDevice2 on the
            // same device, so the connected flag and the native state change together.
            synchronized (device) {
                if (device.isConnected()) {
                    Logger.debug("try connect connected device id : %s, return ok", pid);
                    // An already connected device reports OK without a second native request.
                    retVal = ErrorConst.RET_USDK_OK;
                } else {
                    try {
                        Logger.debug("NoumenonControlService tryConnectDevice(%s).", pid);
                        int val = nativeService.connectDevice(pid);
                        Logger.debug("NoumenonControlService tryConnectDevice ret (%d).", val);
                        // Example: if the native call returns RET_USDK_OK's code, the flag becomes
                        // true and OK is returned. Any other code leaves the flag false, and
                        // fromCode maps that code into the result.
                        if (val == ErrorConst.RET_USDK_OK.getCode()) {
                            device.setConnected(true);
                        }
                        retVal = ErrorConst.fromCode(val);
                    } catch (IllegalArgumentException ex) {
                        Logger.error("tryConnectDevice(%s) Error = %s", pid, ex.getMessage());
                        // An IllegalArgumentException thrown anywhere in the try block becomes
                        // ERR_USDK_INVALID_PARAM instead of propagating.
                        retVal = ErrorConst.ERR_USDK_INVALID_PARAM;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * 尝试断开指定的内核设备。
     *
     * @param pid 设备ID
     * @return 断开的结果
     */
    @Override
    protected ErrorConst tryDisConnectDevice2(String pid) {
        ErrorConst retVal;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger.error("checkConditions error, this thread is UI Thread!");
            retVal = ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        } else {
            ControlDevice device = getDevice(pid);
            synchronized (device) {
                // A device that is not connected reports OK without a native call, so repeated
                // disconnects, such as destroy after a failed connect, succeed.
                if (!device.isConnected()) {
                    Logger.debug("try disconnect device id : %s, return ok", pid);
                    retVal = ErrorConst.RET_USDK_OK;
                } else {
                    Logger.debug("NoumenonControlService tryDisConnectDevice(%s).", pid);
                    try {
                        int val = nativeService.disconnectDevice(pid);
                        Logger.debug("NoumenonControlService tryDisConnectDevice(%s) ret (%d).", pid, val);
                        if (val == ErrorConst.RET_USDK_OK.getCode()) {
                            // Only an OK code clears the flag. A failed disconnect leaves it true,
                            // so a later disconnect sends the native request again.
                            device.setConnected(false);
                        }
                        retVal = ErrorConst.fromCode(val);
                    } catch (IllegalArgumentException ex) {
                        Logger.error("tryDisConnectDevice(%s) Error = %s", pid, ex.getMessage());
                        retVal = ErrorConst.ERR_USDK_INVALID_PARAM;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * 尝试读取内核设备的属性数据。
     *
     * @param pid   设备ID
     * @param cmd   读取属性的命令
     * @param subDev 子设备数据
     * @param to    超时时长
     * @return 读取的属性结果
     */
    @Override
    protected AttributeResult tryReadDeviceAttribute2(NativeSender sender, String pid, String cmd, ArrayList<SubDev> subDev, int to) {
        AttributeResult retVal;
        try {
            Logger.debug("NoumenonControlService tryReadDeviceAttribute(%s).", pid);
            // The sender argument is not used; the call goes through the nativeService field. The
            // result carries either the value or the reason, set by readDeviceAttribute.
            retVal = nativeService.readDeviceAttribute(pid, cmd, subDev, to);
            Logger.debug("NoumenonControlService tryReadDeviceAttribute(%s) result (%s).", pid, retVal);
        } catch (IllegalArgumentException ex) {
            Logger.error("tryReadDeviceAttribute Error = %s", ex.getMessage());
            // A fresh result carries only the error, and its value stays at the default.
            retVal = new AttributeResult();
            retVal.error = ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        return retVal;
    }

    /**
     * 尝试写内核设备的属性数据。
     *
     * @param pid   设备ID
     * @param cmd   写属性的命令
     * @param value 属性的值
     * @param subDev 子设备数据
     * @param to    超时时长
     * @return 写入的结果
     */
    @Override
    protected ErrorConst tryWriteDeviceAttribute2(NativeSender sender, String pid, String cmd, String value, ArrayList<SubDev> subDev, int to) {
        ErrorConst retVal;
        try {
            Logger.debug("NoumenonControlService tryWriteDeviceAttribute(%s).", pid);
            // Any integer the native layer returns is mapped by fromCode. For example, OK's code
            // gives RET_USDK_OK, and other codes give their matching constants.
            int val = nativeService.writeDeviceAttribute(pid, cmd, value, subDev, to);
            Logger.debug("NoumenonControlService tryWriteDeviceAttribute(%s) ret (%d).", pid, val);
            retVal = ErrorConst.fromCode(val);
        } catch (IllegalArgumentException ex) {
            Logger.error("tryWriteDeviceAttribute Error = %s", ex.getMessage());
            retVal = ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        return retVal;
    }

    /**
     * 尝试执行内核设备的操作
     *
     * @param pid   设备ID
     * @param cmd   设备操作的命令
     * @param args  设备操作命令的参数
     * @param subDev 子设备数据
     * @param to    超时时长
     * @return 执行操作的结果
     */
    @Override
    protected ErrorConst tryExecDeviceOperation2(NativeSender sender, String pid, String cmd, List<DeviceAttribute> args, ArrayList<SubDev> subDev, int to) {
        ErrorConst retVal;
        try {
            Logger.debug("NoumenonControlService tryExecDeviceOperation(%s).", pid);
            // args must be non-null, because NativeService sizes its OperArgs list from it before
            // sending.
            int val = nativeService.execDeviceOperation(pid, cmd, args, subDev, to);
            Logger.debug("NoumenonControlService tryExecDeviceOperation(%s) ret (%d).", pid, val);
            retVal = ErrorConst.fromCode(val);
        } catch (IllegalArgumentException ex) {
            Logger.error("tryExecDeviceOperation Error = %s", ex.getMessage());
            // As with read and write, IllegalArgumentException is reported as
            // ERR_USDK_INVALID_PARAM rather than thrown to the base class.
            retVal = ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        return retVal;
    }
}
