/*
 * Cancels the share of a device with one user on the server, then prunes the local cache on
 * success and reports through an MSmartCallback. The background step sends the cancel request. If
 * that succeeds and the device row exists locally, it removes either the device with all its user
 * links or only the link for userId, depending on whether an owner link is found. Any HTTP failure
 * becomes the returned error, which onPostExecute turns into onError; otherwise onComplete is
 * called.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class CancelDeviceShareTask extends AsyncTask<Object, Object, Object>
{
    final MSmartUserDeviceManagerImpl manager;
    final String userId;
    final String deviceId;
    final MSmartCallback callback;
    MSmartErrorMessage error = null;

    public CancelDeviceShareTask(MSmartUserDeviceManagerImpl impl, String userId, String deviceId, MSmartCallback callback)
    {
        manager = impl;
        this.userId = userId;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    protected final Object doInBackground(Object aobj[])
    {
        HttpSession httpsession = MSmartUserDeviceManagerImpl.getDeviceRequest(manager).getCancelDevShareReqContext(userId, deviceId).submitRequest(null);
        if(httpsession.getResponse().isSuccess())
        {
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(manager), "cancel share device success!");
            // The device is looked up by id because the user-device table is addressed by serial
            // number.
            Device device = MSmartUserDeviceManagerImpl.getDeviceDao(manager).queryByDeviceID(deviceId);
            // When no local device row exists there is nothing to prune, and the call still counts
            // as success.
            if(device != null)
                if(MSmartUserDeviceManagerImpl.getUserDeviceDao(manager).queryByDeviceAndOwner(device.getDeviceSN()) == null)
                {
                    // User links are removed before the device row they point to.
                    MSmartUserDeviceManagerImpl.getUserDeviceDao(manager).deleteByDevice(device.getDeviceSN());
                    MSmartUserDeviceManagerImpl.getDeviceDao(manager).delete(device.getDeviceSN());
                } else
                {
                    MSmartUserDeviceManagerImpl.getUserDeviceDao(manager).delete(new UserDevice(userId, device.getDeviceSN()));
                }
        } else
        {
            error = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(manager), (new StringBuilder("cancel share device failed! errorCode =")).append(error.getErrorCode()).append("message = ").append(error.getErrorMessage()).toString());
        }
        return error;
    }

    protected final void onPostExecute(Object obj)
    {
    	MSmartErrorMessage msmarterrormessage;
        msmarterrormessage = (MSmartErrorMessage)obj;
        super.onPostExecute(msmarterrormessage);
        if(msmarterrormessage != null)
        {
            callback.onError(msmarterrormessage);
            return;
        } else
        {
        	callback.onComplete();
        }
    }
}
