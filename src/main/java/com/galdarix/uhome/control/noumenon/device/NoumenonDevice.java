/*
 * Represents one kernel device and passes every connect, read, write and operation call on to the
 * shared NoumenonControlService singleton, with its own device id and sub-device list. A top-level
 * device registers itself with that service when it is built. Sub-devices come from
 * createSubDevice, which copies a parent's identity without registering. Sub-devices refuse
 * connect and skip destroy. Calls made without a sub-device list fall back to getSubDevs(), and
 * the shorter overloads supply the number 15. Results come back through the supplied callbacks,
 * not through return values.
 */
package com.galdarix.uhome.control.noumenon.device;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.uhome.base.api.BaseDevice;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.ReadAttributeCallback;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.noumenon.servicve.NoumenonControlService;

import java.util.ArrayList;

/**
 * 封装内核设备的功能
 */
public class NoumenonDevice extends ControlDevice {

    private NoumenonControlService controlService;

    public NoumenonDevice(String id, String name, int type) {
        super(id, name, "", 0);
        controlService = NoumenonControlService.getInstance();
        // Registering here is what lets the service's getDevice(id) find this object later, when
        // it connects or disconnects by id.
        controlService.addDevice(id, this);
    }

    /**
     * Used only to build sub-devices. Unlike the public constructor it does not call addDevice, so
     * the child, which shares the parent's id, is not put into the service's device map.
     */
    private NoumenonDevice(NoumenonDevice d) {
        super(d.getDeviceId(), d.getName(), d.getExtraInfo(), d.getExtraFlag());
        this.controlService = NoumenonControlService.getInstance();
    }

    @Override
    public void destroy() {
        // A sub-device returns at once, so destroying it neither disconnects nor unregisters the
        // parent id it shares.
        if (isSubDevice()) {
            return;
        }
        disconnect(new ResultCallback() {
            @Override
            public void onResult(ErrorConst errorIn) {
                if (errorIn != ErrorConst.RET_USDK_OK) {
                    Logger.error("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDeviceId(), errorIn.getCode());
                }
                // Removal happens inside the disconnect callback whatever the result; a failed
                // disconnect is only logged before the device is unregistered.
                controlService.removeDevice(getDeviceId());
            }
        });
    }

    public NoumenonDevice createSubDevice(NoumenonDevice device, int type, int id) {
        // The child takes its identity from the device argument and is then attached to this
        // object as its parent, with the given type and id.
        NoumenonDevice child = new NoumenonDevice(device);
        child.setParentDevice((BaseDevice) this, type, id);
        return child;
    }

    @Override
    public void connect(boolean syn, ResultCallback listener) {
        if (isSubDevice()) {
            Logger.debug("NoumenonDevice<%s>　sub<type:%d-id:%d> device can not subscribe!", deviceId, getSubDeviceInfo().getType(), getSubDeviceInfo().getId());
            // Connect on a sub-device sends no native request; a non-null listener receives
            // ERR_USDK_NOT_SUPPORT.
            if (listener != null) {
                listener.onResult(ErrorConst.ERR_USDK_NOT_SUPPORT);
            }
        } else {
            // The sync flag is stored before the service posts the connect.
            setSync(syn);
            Logger.debug("NoumenonDevice<%s>　connect ...", deviceId);
            controlService.connectDevice(deviceId, listener);
        }
    }

    @Override
    public void disconnect(ResultCallback listener) {
        Logger.debug("NoumenonDevice<%s>　disConnect ...", deviceId);
        controlService.disconnectDevice(deviceId, listener);
    }

    /* 设备本身属性的写或读操作 @{ */
    @Override
    public void readAttribute(String attrId, int timeout, ReadAttributeCallback listener) {
        Logger.debug("NoumenonDevice<%s>　readAttribute <%s>...", deviceId, attrId);
        controlService.readAttribute(deviceId, attrId, getSubDevs(), timeout, listener);
    }

    @Override
    public void readAttribute(String attrId, ReadAttributeCallback listener) {
        // The number 15 goes to the service as the timeout.
        readAttribute(attrId, 15, listener);
    }

    @Override
    public void writeAttribute(String attrId, String value, int subType, ResultCallback listener) {
        writeAttribute(attrId, value, getSubDevs(), subType, listener);
    }

    @Override
    public void writeAttribute(String attrId, String value, ArrayList<SubDev> subDev, int subType, ResultCallback listener) {
        Logger.debug("NoumenonDevice<%s>　writeAttribute <%s> subDevs <" + subDev + ">", deviceId, attrId);
        // Example: a null or empty subDev list is replaced by this device's getSubDevs(). A
        // non-empty list is passed on as given.
        controlService.writeAttribute(deviceId, attrId, value, CollectionUtils.isEmpty(subDev) ? getSubDevs() : subDev, subType, listener);
    }

    @Override
    public void writeAttribute(String attrId, String value, ResultCallback listener) {
        // Here 15 fills the int parameter named subType. That overload hands it on in the position
        // of the service's timeout argument.
        writeAttribute(attrId, value, 15, listener);
    }

    /* 设备操作的写或读操作 @{ */
    @Override
    public void execOperation(String op, ArrayList<DeviceAttribute> nameValues, int subType, ResultCallback listener) {
        execOperation(op, nameValues, getSubDevs(), subType, listener);
    }

    @Override
    public void execOperation(String op, ArrayList<DeviceAttribute> nameValues, ArrayList<SubDev> subDev, int subType, ResultCallback listener) {
        Logger.debug("NoumenonDevice<%s>　execDeviceOperation <%s> subDevs <" + subDev + ">", deviceId, op);
        controlService.execOperation(deviceId, op, nameValues, CollectionUtils.isEmpty(subDev) ? getSubDevs() : subDev, subType, listener);
    }

    @Override
    public void execOperation(String op, ArrayList<DeviceAttribute> nameValues, ResultCallback listener) {
        // Like the write overload, 15 becomes subType here and reaches the service as its timeout.
        execOperation(op, nameValues, 15, listener);
    }

    @Override
    public void getDeviceBindInfo(String qrCode, BindInfoCallback listener) {
        // The qrCode is not forwarded. The service answers ERR_USDK_NOT_SUPPORT on a TaskExecutor
        // thread whatever arguments it gets.
        controlService.getDeviceBindInfo(deviceId, null, 0, null, 0, null, true, listener);
    }

    @Override
    public void disconnect(String queryDevCmd, int timeout, ResultCallback listener) {
        // Both queryDevCmd and timeout go unused. The listener is told ERR_USDK_DEVICE_NOT_LOCAL
        // on a background task.
        controlService.disconnectNonLocal(listener);
    }

    @Override
    public String toString() {
        return "NoumenonDevice{" +
                super.toString() +
                "mControlService=" + controlService +
                '}';
    }
}
