/*
 * Renames a device, and on family builds also changes its description, first on the server and
 * then in the local cache, on an AsyncTask worker thread. doInBackground returns null on success
 * or the server error otherwise, and onPostExecute turns that into onComplete or onError on the
 * main thread. BuildConfig.IS_FAMILY_TYPE decides which request is sent and which cached rows are
 * updated.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartDeviceManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

/* 修改设备名称、说明Task */
public final class ModifyDeviceTask extends AsyncTask<Void, Void, MSmartErrorMessage> {

	final MSmartDeviceManagerImpl impl;
	final String deviceId;
	final String deviceName;
	final String description;
	final MSmartCallback callback;

	public ModifyDeviceTask(MSmartDeviceManagerImpl impl, String deviceId, String deviceName, String description, MSmartCallback callback) {
		this.impl = impl;
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.description = description;
		this.callback = callback;
	}

	@Override
	protected MSmartErrorMessage doInBackground(Void... params) {
		// The cached Device is looked up before the request and may be null; the server change
		// still happens, and only the cache step is skipped.
		Device device = MSmartDeviceManagerImpl.getDeviceDao(impl).queryByDeviceID(deviceId);
		if (!BuildConfig.IS_FAMILY_TYPE) {
			//1.修改服务器上的内容
			HttpSession<Void> httpSession = MSmartDeviceManagerImpl.getDeviceRequest(impl)
				.getModifyUserDevNameReqContext(deviceId, deviceName)
				.submitRequest(null);
			// The server is updated first. On failure the error is returned before any cache
			// write, so the local tables keep the old name.
			if (!httpSession.getResponse()
				.isSuccess()) {
				MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
				LogUtils.e("MSmartDeviceManagerImpl",
					"modify device failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
				return errorMessage;
			}

			//2.修改本地缓存
			if (device != null) {
				device.setDeviceName(deviceName);
				//process user device info
				MSmartDeviceManagerImpl.getDeviceDao(impl)
					.update(device);
				// Every UserDevice row for the device's SN also gets the new name, so per-user
				// rows match the Device row.
				List<UserDevice> userDeviceList = MSmartDeviceManagerImpl.getUserDeviceDao(impl)
					.queryByDevice(device.getDeviceSN());
				for (UserDevice userDevice : userDeviceList) {
					userDevice.setDeviceName(deviceName);
					MSmartDeviceManagerImpl.getUserDeviceDao(impl)
						.update(userDevice);
				}
			}
		} else {
			//1.修改服务器上的内容
			HttpSession<Void> httpSession = MSmartDeviceManagerImpl.getDeviceRequest(impl)
				.getModifyDevInfoReqContext(deviceId, deviceName, description)
				.submitRequest(null);

			if (!httpSession.getResponse()
				.isSuccess()) {
				MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
				LogUtils.e("MSmartDeviceManagerImpl",
					"modify device failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
				return errorMessage;
			}

			//2.修改本地缓存
			if (device != null) {
				// Family builds store both name and description on the Device row but leave
				// UserDevice rows untouched.
				device.setDeviceName(deviceName);
				device.setDeviceDescription(description);
				MSmartDeviceManagerImpl.getDeviceDao(impl)
					.update(device);
			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(MSmartErrorMessage result) {
		super.onPostExecute(result);
		// callback is used without a null check, so callers must pass one.
		if (result == null) {
			callback.onComplete();
		} else {
			callback.onError(result);
		}
	}
}
