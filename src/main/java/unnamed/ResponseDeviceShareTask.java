/*
 * Sends the current user's accept or reject reply to a share of deviceId involving userId, and
 * records an accepted reply locally. After a successful accept it writes a bound user-device link
 * for userId when the device is already cached. It also writes a friend link from the current user
 * to userId in every accepted case. A rejection or a failed request changes no local data, and the
 * returned error picks onComplete or onError in onPostExecute.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.entity.UserFriend;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ResponseDeviceShareTask extends AsyncTask<Object, Object, Object>
{
    final MSmartUserDeviceManagerImpl manager;
    final String deviceId;
    final String userId;
    /**
     * Passed to the server request and also decides whether any local links are written.
     */
    final boolean accept;
    final MSmartCallback callback;
    MSmartErrorMessage error = null;

    public ResponseDeviceShareTask(MSmartUserDeviceManagerImpl impl, String deviceId, String userId, boolean accept,  MSmartCallback callback)
    {
        manager = impl;
        this.deviceId = deviceId;
        this.userId = userId;
        this.accept = accept;
        this.callback = callback;
    }

    protected final Object doInBackground(Object aobj[])
    {
        HttpSession httpsession = MSmartUserDeviceManagerImpl.getDeviceRequest(manager).getResponseDevShareReqContext(deviceId, userId, accept).submitRequest(null);
        if(httpsession.getResponse().isSuccess())
        {
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(manager), "response share device  success!");
            if(accept)
            {
                Device device = MSmartUserDeviceManagerImpl.getDeviceDao(manager).queryByDeviceID(deviceId);
                // When the device is not cached locally the user-device link is skipped, but the
                // friend link below is still written.
                if(device != null)
                {
                    UserDevice userdevice = new UserDevice();
                    userdevice.setDeviceSN(device.getDeviceSN());
                    userdevice.setUserID(userId);
                    userdevice.setDeviceName(device.getDeviceName());
                    // The link is marked bound without consulting any server bind status.
                    userdevice.setBind(true);
                    userdevice.setRoleID("1004");
                    MSmartUserDeviceManagerImpl.getUserDeviceDao(manager).addOrUpdate(userdevice);
                }
                // The friend link is written whether or not the device row was found, with the
                // current user as owner and userId as friend.
                UserFriend userfriend = new UserFriend();
                userfriend.setUserID(MSmartUserDeviceManagerImpl.getCurrentUserId());
                userfriend.setFriendID(userId);
                MSmartUserDeviceManagerImpl.getUserFriendDao(manager).addOrUpdate(userfriend);
            }
        } else
        {
            // Only this failure branch sets error, so a successful reply with either accept value
            // ends in onComplete.
            error = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(manager), (new StringBuilder("response share device  failed! errorCode =")).append(error.getErrorCode()).append("message = ").append(error.getErrorMessage()).toString());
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
