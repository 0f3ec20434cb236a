/*
 * Answers a pending device-share invitation for the current user in the background and reports the
 * outcome through an MSmartCallback on the main thread. doInBackground chains up to three HTTP
 * calls, each read straight after submitRequest returns. First it resolves userAccount to a user
 * id. Then it sends the accept or reject reply for deviceId with that id. Only on acceptance does
 * it fetch the device's bind info and cache the device in the device pool, the device table and a
 * user-device link. The error field is the single value handed to onPostExecute, and it stays null
 * unless the user lookup or the reply fails.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class AcceptDeviceShareTask extends AsyncTask<Object, Object, Object>
{
    /**
     * Manager whose static accessors supply the request builders, DAOs and log tag used in every
     * step.
     */
    final MSmartUserDeviceManagerImpl manager;
    final String userAccount;
    final String deviceId;
    /**
     * true sends an acceptance and also runs the local caching steps; false only sends the
     * rejection.
     */
    final boolean accept;
    final MSmartCallback callback;
    /**
     * Set only when the user search or the share reply fails; a failed bind-info fetch is logged
     * but leaves it null, so the caller still receives onComplete.
     */
    MSmartErrorMessage error = null;

    public AcceptDeviceShareTask(MSmartUserDeviceManagerImpl impl, String userAccount, String deviceId, boolean accept, MSmartCallback callback)
    {
        manager = impl;
        this.userAccount = userAccount;
        this.deviceId = deviceId;
        this.accept = accept;
        this.callback = callback;
    }

    protected final Object doInBackground(Object aobj[])
    {
        // The account is resolved to a user id first because the reply request below needs
        // userinforesult.id, not the account string.
        HttpSession httpsession = MSmartUserDeviceManagerImpl.getUserRequest(manager).getSearchUserAccountRequestContext(userAccount).submitRequest(null);
        if(httpsession.getResponse().isSuccess())
        {
            UserInfoResult userinforesult = (UserInfoResult)httpsession.getResponse().getResult();
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(manager), "response share device invitation: search user info success");
            HttpSession httpsession1 = MSmartUserDeviceManagerImpl.getDeviceRequest(manager).getResponseDevShareReqContext(deviceId, userinforesult.id, accept).submitRequest(null);
            if(httpsession1.getResponse().isSuccess())
            {
                LogUtils.i(MSmartUserDeviceManagerImpl.getTag(manager), "response share device invitation success!");
                if(accept)
                {
                    // The found user is stored only after the server confirmed an acceptance, so a
                    // rejection or a failed reply leaves the user table untouched.
                    MSmartUserDeviceManagerImpl.getUserDao(manager).addOrUpdate(userinforesult.getUser());
                    HttpSession httpsession2 = MSmartUserDeviceManagerImpl.getDeviceRequest(manager).getDevBindInfoReqContext(deviceId).submitRequest(null);
                    if(httpsession2.getResponse().isSuccess())
                    {
                        LogUtils.i(MSmartUserDeviceManagerImpl.getTag(manager), "response share device invitation：get bind info success! ");
                        DeviceBindInfoResult devicebindinforesult = (DeviceBindInfoResult)httpsession2.getResponse().getResult();
                        Device device = devicebindinforesult.getDevice();
                        // A successful bind-info response without a device skips all local
                        // caching, and the task still completes without error.
                        if(device != null)
                        {
                            // deviceId is set on the returned device so the pool entry,
                            // notifications and DAO row all carry the id the caller passed.
                            device.setDeviceID(deviceId);
                            DevicePoolManager.getInstance().addDevice(device);
                            // The server's online flag decides which notification is sent; each
                            // branch sets wanOnline before notifying, so listeners see a matching
                            // flag.
                            if(devicebindinforesult.isOnline())
                            {
                                device.setWanOnline(true);
                                ConvertUtils.notifyDeviceOnline(device);
                            } else
                            {
                                device.setWanOnline(false);
                                ConvertUtils.notifyDeviceOffline(device);
                            }
                            MSmartUserDeviceManagerImpl.getDeviceDao(manager).addOrUpdate(device);
                            UserDevice userdevice = new UserDevice();
                            // The link row belongs to the current signed-in user, not to the user
                            // found by the account search.
                            userdevice.setUserID(MSmartUserDeviceManagerImpl.getCurrentUserId());
                            userdevice.setDeviceName(device.getDeviceName());
                            userdevice.setDeviceSN(device.getDeviceSN());
                            boolean flag;
                            // Only a bindStatus of exactly "2" marks the link as bound; null or
                            // any other string gives false, because the constant is the receiver
                            // of equals.
                            if("2".equals(devicebindinforesult.bindStatus))
                                flag = true;
                            else
                                flag = false;
                            userdevice.setBind(flag);
                            userdevice.setRoleID("1004");
                            MSmartUserDeviceManagerImpl.getUserDeviceDao(manager).addOrUpdate(userdevice);
                            // Adds the same device object to the pool again, now with wanOnline
                            // set and its DAO row written.
                            DevicePoolManager.getInstance().addDevice(device);
                        }
                    } else
                    {
                        // This error stays local and is only logged; the shared error field is not
                        // touched.
                        MSmartErrorMessage msmarterrormessage3 = ConvertUtils.getHttpErrorMessage(httpsession2.getResponse());
                        LogUtils.e(MSmartUserDeviceManagerImpl.getTag(manager), (new StringBuilder("response share device invitation：get bind info failed! errorCode =")).append(msmarterrormessage3.getErrorCode()).append("message = ").append(msmarterrormessage3.getErrorMessage()).toString());
                    }
                }
            } else
            {
                error = ConvertUtils.getHttpErrorMessage(httpsession1.getResponse());
                LogUtils.e(MSmartUserDeviceManagerImpl.getTag(manager), (new StringBuilder("response share device invitation failed! errorCode =")).append(error.getErrorCode()).append("message = ").append(error.getErrorMessage()).toString());
            }
        } else
        {
            error = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(manager), (new StringBuilder("response share device invitation: search user info failed, errorCode =")).append(error.getErrorCode()).append("message = ").append(error.getErrorMessage()).toString());
        }
        // null stands for success, and onPostExecute chooses onComplete or onError from it.
        return error;
    }

    /**
     * Runs on the main thread after doInBackground, so both callback methods are invoked there.
     */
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
