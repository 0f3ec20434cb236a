/*
 * Sends a request to share deviceId with userId on the server in the background and reports the
 * result through an MSmartCallback on the main thread. No local data is changed. The returned
 * error is null on success and the converted HTTP error otherwise, and onPostExecute maps that to
 * onComplete or onError.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class RequestDeviceShareTask extends AsyncTask<Object, Object, Object>
{
    final MSmartUserDeviceManagerImpl manager;
    final String deviceId;
    final String userId;
    final MSmartCallback callback;
    /**
     * Holds the converted HTTP error when the share request fails and stays null on success.
     */
    MSmartErrorMessage error = null;

    public RequestDeviceShareTask(MSmartUserDeviceManagerImpl impl, String deviceId, String userId, MSmartCallback callback)
    {
        manager = impl;
        this.deviceId = deviceId;
        this.userId = userId;
        this.callback = callback;
    }

    protected final Object doInBackground(Object aobj[])
    {
        // The response is read straight after submitRequest returns, so the request must be
        // complete by then on this background thread.
        HttpSession httpsession = MSmartUserDeviceManagerImpl.getDeviceRequest(manager).getDevShareReqContext(deviceId, userId).submitRequest(null);
        if(httpsession.getResponse().isSuccess())
        {
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(manager), "request share device success!");
        } else
        {
            error = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(manager), (new StringBuilder("request share device  failed! errorCode =")).append(error.getSubErrorCode()).append("message = ").append(error.getErrorMessage()).toString());
        }
        return error;
    }

    protected final void onPostExecute(Object obj)
    {
    	MSmartErrorMessage msmarterrormessage;
        msmarterrormessage = (MSmartErrorMessage)obj;
        // A non-null result always means the server call failed, because nothing else sets error.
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
