/*
 * Binds a device to the current user in the cloud from its serial number, name and type, doing the
 * network and storage work in doInBackground on an AsyncTask worker thread and reporting on the
 * main thread. After a successful bind it fetches the bind info for the returned ID, then places
 * the resulting device in the shared DevicePoolManager, sends an online or offline notice, and
 * stores the device and a user-device link through the manager's DAOs. The errorMessage field
 * carries failure: it stays null unless the bind request fails, and onPostExecute turns null into
 * onComplete and anything else into onError.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class BindDeviceTask extends AsyncTask {
    final MSmartUserDeviceManagerImpl userDeviceManager;
    final String deviceSn;
    final String deviceName;
    final String deviceType;
    final MSmartCallback callback;
    /**
     * Set only when the bind request fails; it is also the value doInBackground returns, so null
     * means success to onPostExecute.
     */
    MSmartErrorMessage errorMessage;
    /**
     * Cloud ID from the bind response, used to request the bind info and then written onto the
     * device that the bind info returns.
     */
    String bindDeviceId;

    public BindDeviceTask(MSmartUserDeviceManagerImpl userDeviceManager, String deviceSn, String deviceName, String deviceType, MSmartCallback callback) {
        this.errorMessage = null;
        this.bindDeviceId = null;
        this.userDeviceManager = userDeviceManager;
        this.deviceSn = deviceSn;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Device device = new Device();
        device.setDeviceSN(this.deviceSn);
        device.setDeviceName(this.deviceName);
        device.setDeviceType(this.deviceType);
        // The local Device only carries SN, name and type into the request; subtype and
        // description are sent as null. The response is read straight after submitRequest, still
        // on the worker thread.
        HttpSession<BindDeviceResult> bindSession = MSmartUserDeviceManagerImpl.getDeviceRequest(this.userDeviceManager).getBindDevReqContext(device.getDeviceSN(), device.getDeviceName(), device.getDeviceType0x(), null, null).submitRequest(null);
        if (bindSession.getResponse().isSuccess()) {
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), "bind device success!");
            BindDeviceResult bindResult = (BindDeviceResult)bindSession.getResponse().getResult();
            this.bindDeviceId = bindResult.id;
            HttpSession<DeviceBindInfoResult> infoSession = MSmartUserDeviceManagerImpl.getDeviceRequest(this.userDeviceManager).getDevBindInfoReqContext(this.bindDeviceId).submitRequest(null);
            if (infoSession.getResponse().isSuccess()) {
                LogUtils.i(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), "bind device\uff1aget bind info success! ");
                DeviceBindInfoResult infoResult = (DeviceBindInfoResult)infoSession.getResponse().getResult();
                Device boundDevice = infoResult.getDevice();
                if (boundDevice != null) {
                    // The device taken from the bind info gets the bind ID before it is pooled,
                    // announced and saved, so every later step sees that ID.
                    boundDevice.setDeviceID(this.bindDeviceId);
                    DevicePoolManager.getInstance().addDevice(boundDevice);
                    // The online flag picks both wanOnline and the notice; for example, isOnline
                    // false gives wanOnline false and an offline notice.
                    if (infoResult.isOnline()) {
                        boundDevice.setWanOnline(true);
                        ConvertUtils.notifyDeviceOnline(boundDevice);
                    } else {
                        boundDevice.setWanOnline(false);
                        ConvertUtils.notifyDeviceOffline(boundDevice);
                    }
                    MSmartUserDeviceManagerImpl.getDeviceDao(this.userDeviceManager).addOrUpdate(boundDevice);
                    UserDevice userDevice = new UserDevice();
                    userDevice.setUserID(MSmartUserDeviceManagerImpl.getCurrentUserId());
                    userDevice.setDeviceName(boundDevice.getDeviceName());
                    userDevice.setDeviceSN(boundDevice.getDeviceSN());
                    // Bound is true only when bindStatus is exactly "2"; any other value, null
                    // included, gives false without throwing. The role ID is always "1003" here,
                    // whatever the response holds.
                    userDevice.setBind("2".equals(infoResult.bindStatus));
                    userDevice.setRoleID("1003");
                    MSmartUserDeviceManagerImpl.getUserDeviceDao(this.userDeviceManager).addOrUpdate(userDevice);
                }
            } else {
                // A failed bind info lookup is only logged; the bind itself succeeded
                MSmartErrorMessage infoError = ConvertUtils.getHttpErrorMessage(infoSession.getResponse());
                LogUtils.e(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), new StringBuilder().append("bind device\uff1aget bind info failed! errorCode =").append(infoError.getErrorCode()).append("message = ").append(infoError.getErrorMessage()).toString());
            }
        } else {
            // Only this branch sets errorMessage, so a null bind-info device or a failed info
            // lookup still ends in onComplete.
            this.errorMessage = ConvertUtils.getHttpErrorMessage(bindSession.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), new StringBuilder().append("bind device failed! errorCode =").append(this.errorMessage.getErrorCode()).append("message = ").append(this.errorMessage.getErrorMessage()).toString());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object o) {
        MSmartErrorMessage message = (MSmartErrorMessage)o;
        super.onPostExecute(message);
        // Runs on the main thread with doInBackground's return value; a failure is logged a second
        // time before the caller's onError.
        if (message != null) {
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), new StringBuilder().append("bind device failed : ").append(message.toString()).toString());
            this.callback.onError(message);
        } else {
            this.callback.onComplete();
        }
    }
}
