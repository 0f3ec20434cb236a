/*
 * Looks up a device by its cloud device ID in the local database on a background thread and
 * returns it to the caller as a Bundle. A missing record goes to onError with code 16385 instead,
 * and no network request is made.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 异步任务
 * <p>功能描述：根据设备ID，在数据库中查找设备信息并返回</p>
 */
public final class DeviceQueryTask extends AsyncTask
{
	final MSmartFamilyDeviceManagerImpl manager;

	final MSmartDataCallback            callback;

	final String                        deviceId;

	public DeviceQueryTask(MSmartFamilyDeviceManagerImpl mSmartFamilyDeviceManagerImpl, MSmartDataCallback dataCallback, String deviceId) {
		super();
		manager = mSmartFamilyDeviceManagerImpl;
		callback = dataCallback;
		this.deviceId = deviceId;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Returns the Device itself, or null when no row has this device ID; onPostExecute
		// branches on that, without an errorMessage field.
		return DBManager.getInstance().getDeviceDao().queryByDeviceID(deviceId);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Device device = (Device) result;
		if (device != null)
		{
			Bundle deviceBundle = ConvertUtils.convertDeviceToBundle(device, true, true);
			callback.onComplete(deviceBundle);
		}
		else
		{
			callback.onError(new MSmartErrorMessage(16385));
		}
	}

}
