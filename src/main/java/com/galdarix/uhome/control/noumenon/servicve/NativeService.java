/*
 * Builds protocol request objects for the native kernel layer, sends them through the
 * NativeRequester singleton, and turns the typed responses into error codes or attribute results.
 * Each request carries this object as its sender and a from value of 3. That is the same value
 * NoumenonControlService.isTargetType accepts. The constructor creates the NoumenonControlNative
 * bridge and registers NativeReceiver to receive its packets. forwardCallback pushes messages down
 * into that bridge. sendCallback hands JSON up to a bridge class in another module through
 * reflection.
 */
package com.galdarix.uhome.control.noumenon.servicve;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeRequester;
import com.galdarix.uhome.base.service.NativeSender;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.json.OperArgs;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.result.AttributeResult;
import com.galdarix.uhome.control.noumenon.protocol.request.ConnectionRequest;
import com.galdarix.uhome.control.noumenon.protocol.request.ExecOperationRequest;
import com.galdarix.uhome.control.noumenon.protocol.request.ReadAttributeRequest;
import com.galdarix.uhome.control.noumenon.protocol.request.WriteAttributeRequest;
import com.galdarix.uhome.control.noumenon.protocol.response.ConnectionResponse;
import com.galdarix.uhome.control.noumenon.protocol.response.ExecOperationResponse;
import com.galdarix.uhome.control.noumenon.protocol.response.ReadAttributeResponse;
import com.galdarix.uhome.control.noumenon.protocol.response.WriteAttributeResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 内核底层发送命令接口
 */
public class NativeService implements NativeSender {

    private NoumenonControlNative nativeControl;

    /**
     * 静态内部类单例模式
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call. JVM class initialisation
         * then makes sure a single instance is built, even across threads.
         */
        private static NativeService INSTANCE = new NativeService();
    }

    public static NativeService getInstance() {
        return NativeService.InstanceHolder.INSTANCE;
    }

    private NativeService() {
        nativeControl = new NoumenonControlNative();
        // NativeReceiver's singleton is made the receiver of packets coming back from the native
        // bridge.
        nativeControl.setUserPackageReceive(NativeReceiver.getInstance());
    }

    public void forwardCallback(String message) {
        nativeControl.callback(message);
    }

    /**
     * Sends a connection request of type 0 with an empty sub-device list and returns the raw errNo
     * of the response that send returns.
     */
    public int connectDevice(String devId) {
        ConnectionRequest request = new ConnectionRequest();
        request.setNativeSender(this);
        request.setDevId(devId);
        request.setSubDev(new ArrayList<SubDev>());
        request.setType(0);
        request.setFrom(3);

        ConnectionResponse response = (ConnectionResponse) NativeRequester.getInstance().send(request);
        Logger.debug("NativeService connectDevice resp : " + response.toString());
        return response.getErrNo();
    }

    public int disconnectDevice(String devId) {
        ConnectionRequest request = new ConnectionRequest();
        request.setNativeSender(this);
        request.setDevId(devId);
        request.setSubDev(new ArrayList<SubDev>());
        // Identical to connectDevice except for type 1, which marks the request as a disconnect.
        request.setType(1);
        request.setFrom(3);

        ConnectionResponse response = (ConnectionResponse) NativeRequester.getInstance().send(request);
        Logger.debug("NativeService disConnectDevice resp : " + response.toString());
        return response.getErrNo();
    }

    public AttributeResult readDeviceAttribute(String devId, String name,
                                               ArrayList<SubDev> subDev, int timeout) {
        AttributeResult retVal = new AttributeResult();

        ReadAttributeRequest request = new ReadAttributeRequest();
        request.setNativeSender(this);
        request.setDevId(devId);
        request.setName(name);
        request.setSubDev(subDev);
        request.setTimeout(timeout);
        request.setFrom(3);

        // Reads and operations pass the timeout both inside the request and to send itself.
        ReadAttributeResponse response = (ReadAttributeResponse) NativeRequester.getInstance().send(request, timeout);
        Logger.debug("NativeService readDeviceAttribute resp : " + response.toString());
        // Mapping: OK copies the response value. RET_USDK_INVALID_COMMAND attaches the response
        // reason to the error. Any other code sets only the error, and value keeps its default.
        retVal.error = ErrorConst.fromCode(response.getErrNo());
        if (retVal.error == ErrorConst.RET_USDK_OK) {
            retVal.value = response.getValue();
        } else if (retVal.error == ErrorConst.RET_USDK_INVALID_COMMAND) {
            retVal.error.setReason(response.getReason());
        }
        return retVal;
    }

    public int writeDeviceAttribute(String devId, String name, String value,
                                    ArrayList<SubDev> subDev, int timeout) {
        WriteAttributeRequest request = new WriteAttributeRequest();
        request.setNativeSender(this);
        request.setDevId(devId);
        request.setName(name);
        request.setValue(value);
        request.setSubDev(subDev);
        request.setTimeout(timeout);
        request.setFrom(3);

        // Uses the one-argument send, so the timeout travels only inside the request.
        WriteAttributeResponse response = (WriteAttributeResponse) NativeRequester.getInstance().send(request);
        Logger.debug("NativeService writeDeviceAttr resp : " + response.toString());
        return response.getErrNo();
    }

    public int execDeviceOperation(String devId, String op, List<DeviceAttribute> args, ArrayList<SubDev> subDev, int timeout) {
        ExecOperationRequest request = new ExecOperationRequest();
        request.setNativeSender(this);
        request.setDevId(devId);
        request.setOp(op);
        // Each DeviceAttribute becomes an OperArgs with the same name and value, and len is their
        // count; for example, two attributes give len 2. args must be non-null, because its size
        // is read first.
        ArrayList<OperArgs> operArgs = new ArrayList<>(args.size());
        for (DeviceAttribute item : args) {
            OperArgs oper = new OperArgs();
            oper.setValue(item.getValue());
            oper.setName(item.getName());
            operArgs.add(oper);
        }
        request.setArgs(operArgs);
        request.setLen(operArgs.size());
        request.setSubDev(subDev);
        request.setTimeout(timeout);
        request.setFrom(3);

        ExecOperationResponse response = (ExecOperationResponse) NativeRequester.getInstance().send(request, timeout);
        Logger.debug("NativeService execDeviceOperation resp : " + response.toString());
        return response.getErrNo();
    }

    /**
     * 通过反射把内核回调内容转发给 smart 模块的服务
     *
     * @param json json
     * @return 总是返回0
     */
    @Override
    public int sendCallback(String json) {
        try {
            // The class is looked up by name at run time, so this module needs no compile-time
            // link to the smart module. A missing class ends in the catch below.
            Class<?> serviceClass = Class.forName("com.galdarix.uhome.smart.service.ServerBridge");
            Method getInstanceMethod = serviceClass.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver.
            Object instance = getInstanceMethod.invoke(null); // 获取单例实例
            Method callbackMethod = serviceClass.getMethod("callback", String.class);
            callbackMethod.invoke(instance, json);
        } catch (Exception e) {
            // Any reflection failure, including one thrown by callback itself, is only logged. The
            // method returns 0 in every case.
            Logger.error("NativeService send error <%s>", e.getMessage());
        }
        return 0;
    }
}
