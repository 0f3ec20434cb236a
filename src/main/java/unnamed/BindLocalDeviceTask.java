/*
 * Binds a device that is already stored locally, looked up by its ID, to the current user in the
 * cloud. doInBackground reads the stored record, sends its SN, name, type, subtype and description
 * in a bind request, then fetches the bind info for the returned ID and pools, announces and
 * stores the device and a user-device link. The returned error message, null on success, decides
 * in onPostExecute on the main thread whether the callback gets onComplete or onError. A missing
 * stored record and a failed bind request are the only failures the callback sees.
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

public final class BindLocalDeviceTask extends AsyncTask {
    final MSmartUserDeviceManagerImpl userDeviceManager;
    final String deviceId;
    final MSmartCallback callback;
    MSmartErrorMessage errorMessage;
    /**
     * Starts empty and is replaced by the bind response ID only after a successful bind.
     */
    String bindDeviceId;

    public BindLocalDeviceTask(MSmartUserDeviceManagerImpl userDeviceManager, String deviceId, MSmartCallback callback) {
        this.errorMessage = null;
        this.bindDeviceId = "";
        this.userDeviceManager = userDeviceManager;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // A null lookup returns the database error at once, without setting errorMessage and
        // without any network request.
        Device device = MSmartUserDeviceManagerImpl.getDeviceDao(this.userDeviceManager).query(this.deviceId);
        if (device == null)
            return ConvertUtils.getDBErrorMessage();
        // Subtype and description come from the stored record here, whereas a bind by serial
        // number sends them as null.
        HttpSession<BindDeviceResult> bindSession = MSmartUserDeviceManagerImpl.getDeviceRequest(this.userDeviceManager).getBindDevReqContext(device.getDeviceSN(), device.getDeviceName(), device.getDeviceType0x(), device.getDeviceSubtype(), device.getDeviceDescription()).submitRequest(null);
        if (bindSession.getResponse().isSuccess()) {
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), "bind device success!");
            BindDeviceResult bindResult = (BindDeviceResult)bindSession.getResponse().getResult();
            this.bindDeviceId = bindResult.id;
            HttpSession<DeviceBindInfoResult> infoSession = MSmartUserDeviceManagerImpl.getDeviceRequest(this.userDeviceManager).getDevBindInfoReqContext(this.bindDeviceId).submitRequest(null);
            if (infoSession.getResponse().isSuccess()) {
                LogUtils.i(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), "bind device\uff1aget bind info success! ");
                DeviceBindInfoResult infoResult = (DeviceBindInfoResult)infoSession.getResponse().getResult();
                Device boundDevice = infoResult.getDevice();
                // If the bind info holds no device, nothing is pooled or stored, yet the task
                // still completes because errorMessage stays null.
                if (boundDevice != null) {
                    boundDevice.setDeviceID(this.bindDeviceId);
                    DevicePoolManager.getInstance().addDevice(boundDevice);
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
                    // Bound is true only for a bindStatus of exactly "2", with null giving false;
                    // the role ID is always "1003".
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
            // The only path that sets errorMessage, so a failed bind-info lookup still ends in
            // onComplete.
            this.errorMessage = ConvertUtils.getHttpErrorMessage(bindSession.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), new StringBuilder().append("bind device failed! errorCode =").append(this.errorMessage.getErrorCode()).append("message = ").append(this.errorMessage.getErrorMessage()).toString());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object o) {
        MSmartErrorMessage message = (MSmartErrorMessage)o;
        super.onPostExecute(message);
        // Runs on the main thread; the failure was already logged in doInBackground, so nothing
        // more is logged here.
        if (message == null)
            this.callback.onComplete();
        else
            this.callback.onError(message);
    }
}
