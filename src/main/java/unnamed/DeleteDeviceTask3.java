/*
 * Deletes a device in the cloud and, once the cloud confirms, removes it locally. The local record
 * is looked up by device ID. Its family links, device row and pool entry are then removed by SN,
 * and an offline notification is sent. doInBackground returns null on success and the HTTP error
 * otherwise, and onPostExecute maps that to onComplete or onError on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 异步任务
 * <p>功能描述：删除设备</p>
 */
public final class DeleteDeviceTask3 extends AsyncTask
{
	final MSmartFamilyDeviceManagerImpl manager;

	final MSmartCallback                callback;

	final String                        deviceId;

	MSmartErrorMessage errorMessage = null;

	public DeleteDeviceTask3(MSmartFamilyDeviceManagerImpl mSmartFamilyDeviceManagerImpl, String deviceId, MSmartCallback callback) {
		super();
		manager = mSmartFamilyDeviceManagerImpl;
		this.deviceId = deviceId;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		HttpSession<Void> httpSession = MSmartFamilyDeviceManagerImpl.getDeviceRequest(manager).deleteDeviceResultRequestContext(deviceId).submitRequest(null);
		HttpResponse<Void>        response    = httpSession.getResponse();
		if (response.isSuccess())
		{
			LogUtils.i(MSmartFamilyDeviceManagerImpl.getTag(manager), "delete device success! ");
			// Local cleanup needs the SN, found only through the stored record; if the device is
			// not in the database the cloud deletion still counts as success and nothing local
			// changes.
			Device device = MSmartFamilyDeviceManagerImpl.getDeviceDao(manager).queryByDeviceID(deviceId);
			if (device != null)
			{
				MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(manager).deleteByDevice(device.getDeviceSN());
				MSmartFamilyDeviceManagerImpl.getDeviceDao(manager).delete(device.getDeviceSN());
				DevicePoolManager.getInstance().removeDeviceBySN(device.getDeviceSN());
				// The notification uses the record read before the deletes, so it still holds the
				// device's data.
				ConvertUtils.notifyDeviceOffline(device);
			}
		}
		else
		{
			errorMessage = ConvertUtils.getHttpErrorMessage(response);
			LogUtils.e(MSmartFamilyDeviceManagerImpl.getTag(manager), "delete device failed! errorCode ="+
					errorMessage.getErrorCode() +"message = "+errorMessage.getErrorMessage());
		}
		return errorMessage;
	}

	@Override
	protected final void onPostExecute(Object result) {
		MSmartErrorMessage errorMessage = (MSmartErrorMessage) result;
		super.onPostExecute(errorMessage);
		if (errorMessage == null)
		{
			callback.onComplete();
		}
		else
		{
			callback.onError(errorMessage);
		}

	}
}
