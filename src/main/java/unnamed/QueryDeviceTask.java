/*
 * Looks up a cached device by id on a background thread and returns it to a data callback as a
 * Bundle. It reads only the local device table, never the server, and a missing row becomes error
 * 16385 on the main thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class QueryDeviceTask extends AsyncTask<Object, Object, Object>
{
	final MSmartUserDeviceManagerImpl manager;
	final MSmartDataCallback callback;
    final String deviceId;

    public QueryDeviceTask(MSmartUserDeviceManagerImpl impl, MSmartDataCallback callback, String deviceId)
    {
        manager = impl;
        this.callback = callback;
        this.deviceId = deviceId;
    }

    protected final Object doInBackground(Object aobj[])
    {
        // Reaches the device table through the DBManager singleton; an unknown id yields null,
        // which onPostExecute turns into the error.
        Device device = DBManager.getInstance().getDeviceDao().queryByDeviceID(deviceId);
        return device;
    }

    protected final void onPostExecute(Object obj)
    {
        Device device = (Device)obj;
        if(device != null)
        {
            // Both boolean flags passed to the converter are fixed to true.
            Bundle bundle = ConvertUtils.convertDeviceToBundle(device, true, true);
            callback.onComplete(bundle);
        } else
        {
        	callback.onError(new MSmartErrorMessage(16385));
        }
    }
}
