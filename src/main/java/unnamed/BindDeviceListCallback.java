/*
 * Takes the server's bound-device reply for the current user and turns it into a list of Bundles
 * for the wrapped callback. onComplete parses the reply and registers each device in the in-memory
 * pool and with the SST manager. It also saves device and user-device rows through the DAOs
 * reached via deviceManager. onError builds the same kind of list from those stored rows instead.
 * Both paths end in callback.onComplete, so the wrapped callback never gets onError from here.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.DeviceListB2B;
import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

public final class BindDeviceListCallback implements MSmartDataCallback {
    /**
     * Gets the final Bundle list on both the success path and the error path.
     */
    final MSmartDataCallback callback;
    /**
     * Used only as the handle passed to the static DAO getters of MSmartUserDeviceManagerImpl.
     */
    final MSmartUserDeviceManagerImpl deviceManager;

    public BindDeviceListCallback(MSmartUserDeviceManagerImpl deviceManager2, MSmartDataCallback callback2) {
        this.deviceManager = deviceManager2;
        this.callback = callback2;
    }

    /**
     * An exception while parsing or while storing a device ends the loop, but the Bundles built so
     * far are still delivered. For example, a failure on the third of five devices passes two
     * Bundles on. A body that parses to a null list gives an empty list.
     */
    @Override
    public final void onComplete(Object dataObj) {
        LogUtils.i("getDeviceList INDEX_GET_BIND_DEVICES. " + dataObj.toString());
        JsonResolverB2B<DeviceListB2B> deviceListResolver = new JsonResolverB2B<>(DeviceListB2B.class);
        List<Bundle> newDataList = new ArrayList<>();
        try {
            List<Device> deviceList = MSmartUserDeviceManagerImpl.convertDeviceList((DeviceListB2B) deviceListResolver.resolverHttpRespData(dataObj.toString()));
            if (deviceList != null) {
                for (Device device : deviceList) {
                    DevicePoolManager.getInstance().addDevice(device);
                    SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(), device.getDeviceSN());
                    MSmartUserDeviceManagerImpl.getDeviceDao(this.deviceManager).addOrUpdate(device);
                    UserDevice newUserDevice = new UserDevice();
                    newUserDevice.setUserID(MSmartUserDeviceManagerImpl.getCurrentUserId());
                    newUserDevice.setDeviceSN(device.getDeviceSN());
                    newUserDevice.setDeviceName(device.getDeviceName());
                    // Every device in this reply gets role "1003", and the same string check sets
                    // the last Bundle flag, so that flag is true for each entry built here.
                    newUserDevice.setRoleID("1003");
                    newDataList.add(ConvertUtils.convertDataUserDeviceToBundle(device, true, newUserDevice.isBind(), "1003".equals(newUserDevice.getRoleID())));
                    // Looks up the stored link for this serial number and user. When one exists,
                    // it is passed back to update as it was read, so newUserDevice is written only
                    // when no row exists yet.
                    UserDevice tempDevice = MSmartUserDeviceManagerImpl.getUserDeviceDao(this.deviceManager).queryByDeviceAndUser(device.getDeviceSN(), MSmartUserDeviceManagerImpl.getCurrentUserId());
                    if (tempDevice != null) {
                        MSmartUserDeviceManagerImpl.getUserDeviceDao(this.deviceManager).update(tempDevice);
                    } else {
                        MSmartUserDeviceManagerImpl.getUserDeviceDao(this.deviceManager).add(newUserDevice);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.callback.onComplete(newDataList);
    }

    /**
     * Falls back to the links stored for the current user and joins each one to its Device row by
     * serial number. With no stored links, the callback gets an empty list rather than the error.
     */
    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.d("getDeviceList onError:" + errorMessage);
        List<UserDevice> userDeviceList = MSmartUserDeviceManagerImpl.getUserDeviceDao(this.deviceManager).queryByUser(MSmartUserDeviceManagerImpl.getCurrentUserId());
        List<Bundle> newDataList = new ArrayList<>();
        if (userDeviceList != null && !userDeviceList.isEmpty()) {
            for (UserDevice userDevice : userDeviceList) {
                Device device = MSmartUserDeviceManagerImpl.getDeviceDao(this.deviceManager).query(userDevice.getDeviceSN());
                // Here the bind and role flags come from the stored link, unlike onComplete, where
                // the role is fixed.
                newDataList.add(ConvertUtils.convertDataUserDeviceToBundle(device, true, userDevice.isBind(), "1003".equals(userDevice.getRoleID())));
            }
        }
        this.callback.onComplete(newDataList);
    }
}
