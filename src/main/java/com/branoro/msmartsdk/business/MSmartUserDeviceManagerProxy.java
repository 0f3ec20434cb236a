/*
 * Wraps a user device manager so that every call first has its arguments checked, then the login
 * state, and only then reaches the wrapped implementation on the main thread. Missing required
 * arguments throw IllegalArgumentException before anything else happens. When the user is not
 * logged in, checkLoggedIn reports an error to the caller's callback, if one was given, and the
 * method returns. Callers already on the main thread call the delegate directly. Callers on other
 * threads have a task object, built with this proxy and the arguments, posted to a main-looper
 * Handler. Synchronous getters skip the thread switch and run on the caller's thread.
 */
package com.branoro.msmartsdk.business;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartDeviceManagerImpl;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.Map;

import unnamed.GetDeviceListB2BTask;
import unnamed.DeleteDeviceTask2;
import unnamed.InviteDeviceUserTask;
import unnamed.ConfirmDeviceApplyTask;
import unnamed.ApplyDeviceTask;
import unnamed.ConfirmDeviceInvitationTask;
import unnamed.DeleteDeviceUserTask;
import unnamed.GetDeviceBindInfoTask2;
import unnamed.StartScanLanDeviceTask;
import unnamed.StartConfigureDeviceTask2;
import unnamed.StartConfigureDeviceCloudTask;
import unnamed.GetAllDeviceListTask;
import unnamed.StartConfigureDeviceB2BTask;
import unnamed.ResumeConfigureDeviceTask2;
import unnamed.StopConfigureDeviceTask2;
import unnamed.GetDeviceTypeNameTask2;
import unnamed.QueryDeviceCurrentVerTask;
import unnamed.StartOtaUpdateTask2;
import unnamed.UpdateDeviceStateByIdTask2;
import unnamed.QueryDeviceStateByIdTask2;
import unnamed.SendDeviceDataTask2;
import unnamed.ModifyDeviceInfoTask2;
import unnamed.GetDeviceByIdTask2;
import unnamed.ReportNotLoggedInTask;
import unnamed.AddDeviceTask2;
import unnamed.StopAddDeviceTask2;
import unnamed.GetDeviceUserListForDevicesTask;
import unnamed.GetDeviceUserListTask;
import unnamed.ActiveDeviceTask;
import unnamed.ActiveDeviceBySnTask;

public class MSmartUserDeviceManagerProxy implements MSmartEventDispatcher, MSmartUserDeviceManager {
    /**
     * Set once in the constructor and never replaced. Every forwarding method and every posted
     * task goes through this one instance.
     */
    private final MSmartUserDeviceManager delegate;
    /**
     * Bound to the main looper, so each post queues a Runnable to run on the main thread later.
     * For a caller on another thread the public method therefore returns before the delegate has
     * run.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Lets the tasks posted to the main thread reach the wrapped manager.
    public static MSmartUserDeviceManager getDelegate(MSmartUserDeviceManagerProxy proxy) {
        return proxy.delegate;
    }

    /**
     * Rejects a null context at once, so a proxy never holds a delegate built without one.
     */
    public MSmartUserDeviceManagerProxy(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }
        delegate = new MSmartUserDeviceManagerImpl(context);
    }

    @Override
    public void getDeviceListB2B(String userAccount, MSmartDataCallback<List<Bundle>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        // Login state is read here on the caller's thread at call time. A posted task runs only
        // when the main looper reaches it, which may be after the state has changed.
        if (Utils.isMainThread()) {
            delegate.getDeviceListB2B(userAccount, callback);
        } else {
            mainHandler.post(new GetDeviceListB2BTask(this, userAccount, callback));
        }
    }

    @Override
    public void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getAllDeviceList(callback);
        } else {
            mainHandler.post(new GetAllDeviceListTask(this, callback));
        }
    }

    /**
     * Returns null when logged out; with a null callback no error is reported. The list comes
     * straight from the delegate on the caller's thread, with no posting.
     */
    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        if (!checkLoggedIn((MSmartErrorCallback) null)) {
            return null;
        }
        return delegate.getAllDeviceListFromLocal();
    }

    @Override
    public void getDeviceByID(final String deviceID, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceByID(deviceID, callback);
        } else {
            mainHandler.post(new GetDeviceByIdTask2(this, deviceID, callback));
        }
    }

    @Override
    public void addDevice(final String sn, final String name, final MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(sn) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.addDevice(sn, name, callback);
        } else {
            mainHandler.post(new AddDeviceTask2(this, sn, name, callback));
        }
    }

    @Override
    public void stopAddDevice() {
        if (!checkLoggedIn((MSmartErrorCallback) null)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.stopAddDevice();
        } else {
            mainHandler.post(new StopAddDeviceTask2(this));
        }
    }

    @Override
    public void getDeviceUserList(List<String> deviceIds, MSmartDataCallback<List<Bundle>> callback) {
        if (deviceIds == null || deviceIds.isEmpty() || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceUserList(deviceIds, callback);
        } else {
            mainHandler.post(new GetDeviceUserListForDevicesTask(this, deviceIds, callback));
        }
    }

    @Override
    public void getDeviceUserList(String deviceID, MSmartDataCallback<List<Bundle>> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceUserList(deviceID, callback);
        } else {
            mainHandler.post(new GetDeviceUserListTask(this, deviceID, callback));
        }

    }

    @Override
    public void activeDevice(String sn, MSmartCallback callback) {
        if (TextUtils.isEmpty(sn) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.activeDevice(sn, callback);
        } else {
            mainHandler.post(new ActiveDeviceTask(this, sn, callback));
        }
    }

    @Override
    public void activeDeviceBySn(String sn, String deviceType, String name, MSmartCallback callback) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(name) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.activeDeviceBySn(sn, deviceType, name, callback);
        } else {
            mainHandler.post(new ActiveDeviceBySnTask(this, sn, deviceType, name, callback));
        }
    }

    @Override
    public void deleteDevice(final String deviceID, MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.deleteDevice(deviceID, callback);
        } else {
            mainHandler.post(new DeleteDeviceTask2(this, deviceID, callback));
        }

    }

    @Override
    public void inviteDeviceUser(String deviceID, String userAccount, MSmartCallback callback) {
        if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.inviteDeviceUser(deviceID, userAccount, callback);
        } else {
            mainHandler.post(new InviteDeviceUserTask(this, deviceID, userAccount, callback));
        }
    }

    @Override
    public void confirmDeviceApply(String deviceID, String applyID, boolean isAgree, MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(applyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.confirmDeviceApply(deviceID, applyID, isAgree, callback);
        } else {
            mainHandler.post(new ConfirmDeviceApplyTask(this, deviceID, applyID, isAgree, callback));
        }
    }

    @Override
    public void applyDevice(String deviceID, String applyInfo, MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(applyInfo) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.applyDevice(deviceID, applyInfo, callback);
        } else {
            mainHandler.post(new ApplyDeviceTask(this, deviceID, applyInfo, callback));
        }
    }

    @Override
    public void confirmDeviceInvitation(String deviceID, String invitationID, boolean isAgree, MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(invitationID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.confirmDeviceInvitation(deviceID, invitationID, isAgree, callback);
        } else {
            mainHandler.post(new ConfirmDeviceInvitationTask(this, deviceID, invitationID, isAgree, callback));
        }

    }

    @Override
    public void deleteDeviceUser(String deviceID, String userAccount, MSmartCallback callback) {
        if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.deleteDeviceUser(deviceID, userAccount, callback);
        } else {
            mainHandler.post(new DeleteDeviceUserTask(this, deviceID, userAccount, callback));
        }
    }

    @Override
    public void getDeviceBindInfo(String deviceID, MSmartDataCallback callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceBindInfo(deviceID, callback);
        } else {
            mainHandler.post(new GetDeviceBindInfoTask2(this, deviceID, callback));
        }
    }

    @Override
    public void startScanLanDevice() {
        if (!checkLoggedIn((MSmartErrorCallback) null)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startScanLanDevice();
        } else {
            mainHandler.post(new StartScanLanDeviceTask(this));
        }
    }

    @Override
    public void registerDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        if (listener == null || !SDKContext.getInstance().isLogined()) {
            return;
        }
        delegate.registerDeviceScanListener(listener);
    }

    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        if (!checkLoggedIn((MSmartErrorCallback)null)) {
            return;
        }
        if (listener != null) {
            delegate.removeDeviceScanListener(listener);
        }
    }

    @Override
    public void startConfigureDevice(final ScanResult scanResult, final String bssid, final int configureType, final String password, final MSmartStepDataCallback<Bundle> callback) {
        if (scanResult == null || TextUtils.isEmpty(password) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startConfigureDevice(scanResult, bssid, configureType, password, callback);
        } else {
            mainHandler.post(new StartConfigureDeviceTask2(this, scanResult, bssid, configureType, password, callback));
        }
    }

    @Override
    public void startConfigureDevice(String sn, String ssid, String bssid, int configureType, String password, MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(sn) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // The password may be empty only when configureType is 6102. For example, configureType
        // 6102 with password "" passes this check; any other configureType with a null or ""
        // password throws.
        if (configureType != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startConfigureDevice(sn, ssid, bssid, configureType, password, callback);
        } else {
            mainHandler.post(new StartConfigureDeviceCloudTask(this, sn, ssid, bssid, configureType, password, callback));
        }
    }

    @Override
    public void startConfigureDeviceB2B(String sn, String ssid, String bssid, int configureType, String password, String name, MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(sn) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // Same 6102 exemption as the non-B2B overload: any other configureType needs a non-empty
        // password.
        if (configureType != 6102 && TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startConfigureDeviceB2B(sn, ssid, bssid, configureType, password, name, callback);
        } else {
            mainHandler.post(new StartConfigureDeviceB2BTask(this, sn, ssid, bssid, configureType, password, name, callback));
        }

    }

    @Override
    public void resumeConfigureDevice() {
        if (Utils.isMainThread()) {
            delegate.resumeConfigureDevice();
        } else {
            mainHandler.post(new ResumeConfigureDeviceTask2(this));
        }
    }

    @Override
    public void stopConfigureDevice() {
        if (Utils.isMainThread()) {
            delegate.stopConfigureDevice();
        } else {
            mainHandler.post(new StopConfigureDeviceTask2(this));
        }
    }

    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        return checkLoggedIn((MSmartErrorCallback) null) ? delegate.getConfigureTypeByQRCode(qrCode) : -1;
    }

    @Override
    public void getDeviceTypeName(String deviceType, MSmartDataCallback<List<Bundle>> callback) {
        if (TextUtils.isEmpty(deviceType) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceTypeName(deviceType, callback);
        } else {
            mainHandler.post(new GetDeviceTypeNameTask2(this, deviceType, callback));
        }
    }

    @Override
    public void queryDeviceCurrentVer(String sn, boolean hasLan, MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(sn) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.queryDeviceCurrentVer(sn, hasLan, callback);
        } else {
            mainHandler.post(new QueryDeviceCurrentVerTask(this, sn, hasLan, callback));
        }
    }

    @Override
    public void startOTAUpdate(String sn, String newestVer, boolean hasLan, boolean force, MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(newestVer) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startOTAUpdate(sn, newestVer, hasLan, force, callback);
        } else {
            mainHandler.post(new StartOtaUpdateTask2(this, sn, newestVer, hasLan, force, callback));
        }
    }

    @Override
    public void updateDeviceStateByDeviceID(final String deviceID, final Map state, final MSmartDataCallback<Map> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.updateDeviceStateByDeviceID(deviceID, state, callback);
        } else {
            mainHandler.post(new UpdateDeviceStateByIdTask2(this, deviceID, state, callback));
        }
    }

    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        return checkLoggedIn((MSmartErrorCallback) null) ? delegate.queryCacheDeviceStateByDeviceID(deviceID) : null;
    }

    @Override
    public void queryDeviceStateByDeviceID(String deviceID, boolean hasLan, MSmartDataCallback<Map> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.queryDeviceStateByDeviceID(deviceID, hasLan, callback);
        } else {
            mainHandler.post(new QueryDeviceStateByIdTask2(this, deviceID, hasLan, callback));
        }
    }

    @Override
    public void sendDeviceData(final String deviceID, final byte[] data, final MSmartDataCallback<byte[]> callback) {
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.sendDeviceData(deviceID, data, callback);
        } else {
            mainHandler.post(new SendDeviceDataTask2(this, deviceID, data, callback));
        }
    }

    @Override
    public void modifyDeviceInfo(String deviceID, String name, String notes, MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");

        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.modifyDeviceInfo(deviceID, name, notes, callback);
        } else {
            mainHandler.post(new ModifyDeviceInfoTask2(this, deviceID, name, notes, callback));
        }
    }

    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        return ((MSmartDeviceManagerImpl) delegate).dispatchSDKEvent(event);
    }

    /**
     * Returns true when logged in. Otherwise it returns false after arranging for error code 5889
     * to reach the callback, and a null callback just yields false. Callers must return right
     * after a false result so the delegate is never reached while logged out.
     */
    private boolean checkLoggedIn(MSmartErrorCallback callback) {
        if (!SDKContext.getInstance().isLogined()) {
            if (callback != null) {
                // On the main thread onError runs before this method returns. Elsewhere the error
                // is posted, so onError still fires on the main thread, but only after the public
                // method has already returned.
                if (Utils.isMainThread()) {
                    MSmartErrorMessage error = new MSmartErrorMessage(5889,
                            "User not login, please login first!", null);
                    callback.onError(error);
                } else {
                    mainHandler.post(new ReportNotLoggedInTask(this, callback));
                }
            }
            return false;
        }
        return true;
    }

}
