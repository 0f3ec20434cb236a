/*
 * Fetches a device's bind info in the background and returns the binding user's id, name and
 * account as a Bundle through a data callback. A bind status of "2" fills the bundle. Any other
 * status, including null, becomes error 0x4002 (16386, the same code AddDeviceBindCheckTask uses)
 * with the status in its message, and a failed request becomes the converted HTTP error. Exactly
 * one of error and bundle is set when doInBackground ends, and onPostExecute picks onComplete or
 * onError from the returned error.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class QueryDeviceBindUserTask extends AsyncTask<Object, Object, Object>
{
    final MSmartUserDeviceManagerImpl manager;
    final String deviceId;
    final MSmartDataCallback callback;
    MSmartErrorMessage error = null;
    /**
     * Written in doInBackground and read in onPostExecute, because the task's return value already
     * carries the error; AsyncTask makes the background writes visible on the main thread.
     */
    Bundle bundle = null;

    public QueryDeviceBindUserTask(MSmartUserDeviceManagerImpl manager, String paramString, MSmartDataCallback paramDataCallback)
    {
    	this.manager = manager;
        deviceId = paramString;
        callback = paramDataCallback;
    }

    protected final Object doInBackground(Object aobj[])
    {
        HttpSession httpsession = MSmartUserDeviceManagerImpl.getDeviceRequest(manager).getDevBindInfoReqContext(deviceId).submitRequest(null);
        if(httpsession.getResponse().isSuccess())
        {
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(manager), "add device,get device bind info success! ");
            // The result is cast again on each access, and every cast reads the same response
            // object.
            if("2".equals(((DeviceBindInfoResult)httpsession.getResponse().getResult()).bindStatus))
            {
            	bundle = new Bundle();
                bundle.putString("userId", ((DeviceBindInfoResult)httpsession.getResponse().getResult()).userId);
                bundle.putString("userName", ((DeviceBindInfoResult)httpsession.getResponse().getResult()).userName);
                bundle.putString("userAccount", ((DeviceBindInfoResult)httpsession.getResponse().getResult()).userAccount);
            } else
            {
                // Example: a status of "1" gives the message "bind status is [1] not user bind
                // status[2]", and a null status appends the text "null".
                error = new MSmartErrorMessage(0x4002, (new StringBuilder("bind status is [")).append(((DeviceBindInfoResult)httpsession.getResponse().getResult()).bindStatus).append("] not user bind status[2]").toString(), null);
            }
        } else
        {
            error = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(manager), (new StringBuilder("add device,get device bind info failed! errorCode =")).append(error.getErrorCode()).append("message = ").append(error.getErrorMessage()).toString());
        }
        return error;
    }

    protected final void onPostExecute(Object obj)
    {
    	MSmartErrorMessage msmarterrormessage;
        msmarterrormessage = (MSmartErrorMessage)obj;
        super.onPostExecute(msmarterrormessage);
        if(msmarterrormessage == null)
        {
        	// bundle is non-null here, since error is null only when the "2" branch ran.
        	callback.onComplete(bundle);
        } else
        {
        	callback.onError(msmarterrormessage);
        	return;
        }
    }
}
