/*
 * Unbinds a device by its cloud ID on an AsyncTask worker thread and, once the cloud confirms,
 * removes local traces of it. The stored record is found by ID, then the user-device link, the
 * stored device and its pool entry are removed by the record's serial number, and an offline
 * notice is sent. The error message returned from doInBackground, null on success, makes
 * onPostExecute call onComplete or onError on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class UnbindDeviceTask extends AsyncTask {
    final MSmartUserDeviceManagerImpl userDeviceManager;
    final String deviceId;
    final MSmartCallback callback;
    /**
     * Set only when the unbind request fails and returned from doInBackground as the outcome.
     */
    MSmartErrorMessage errorMessage;

    public UnbindDeviceTask(MSmartUserDeviceManagerImpl userDeviceManager, String deviceId, MSmartCallback callback) {
        this.errorMessage = null;
        this.userDeviceManager = userDeviceManager;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        HttpSession<Void> session = MSmartUserDeviceManagerImpl.getDeviceRequest(this.userDeviceManager).getUnbindDevReqContext(this.deviceId).submitRequest(null);
        if (session.getResponse().isSuccess()) {
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), "unbind device success!");
            // If no stored device has this ID, the unbind still counts as success and no local
            // cleanup happens.
            Device device = MSmartUserDeviceManagerImpl.getDeviceDao(this.userDeviceManager).queryByDeviceID(this.deviceId);
            if (device != null) {
                // Cleanup keys on the serial number of the stored record, not on the ID: links
                // first, then the device row, then the pool entry, then the notice.
                MSmartUserDeviceManagerImpl.getUserDeviceDao(this.userDeviceManager).deleteByDevice(device.getDeviceSN());
                MSmartUserDeviceManagerImpl.getDeviceDao(this.userDeviceManager).delete(device.getDeviceSN());
                DevicePoolManager.getInstance().removeDeviceBySN(device.getDeviceSN());
                ConvertUtils.notifyDeviceOffline(device);
            }
        } else {
            // Only a failed unbind request sets errorMessage; local data is left untouched in that
            // case.
            this.errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), new StringBuilder().append("unbind device failed! errorCode =").append(this.errorMessage.getErrorCode()).append("message = ").append(this.errorMessage.getErrorMessage()).toString());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object o) {
        MSmartErrorMessage message = (MSmartErrorMessage)o;
        super.onPostExecute(message);
        // A null message means the cloud unbind succeeded, whether or not a local record was
        // found.
        if (message == null)
            this.callback.onComplete();
        else
            this.callback.onError(message);
    }
}
