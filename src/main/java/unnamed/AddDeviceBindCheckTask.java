/*
 * Checks with the server whether a device is already bound before configuring it, running the HTTP
 * lookup in the background and continuing on the main thread. A bind status of "2" packs the
 * binding user's id, name and account into a Bundle inside an error with code 16386, and
 * configuration is skipped. A failed request yields the converted HTTP error instead. Only when no
 * error was produced does onPostExecute hand deviceSn and the step callback to
 * DeviceConfiguredHelper.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

public final class AddDeviceBindCheckTask extends AsyncTask<Object, Object, Object> {
	final MSmartUserDeviceManagerImpl manager;
	final String deviceId;
	/**
	 * Used only after the check passes, as the serial given to the configuration helper.
	 */
	final String deviceSn;
	final MSmartStepDataCallback callback;
	MSmartErrorMessage error = null;

	public AddDeviceBindCheckTask(MSmartUserDeviceManagerImpl impl, String deviceId, String deviceSn, MSmartStepDataCallback callback) {
		manager = impl;
		this.deviceId = deviceId;
		this.deviceSn = deviceSn;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		HttpSession<DeviceBindInfoResult> httpSession = MSmartUserDeviceManagerImpl.getDeviceRequest(manager).getDevBindInfoReqContext(deviceId).submitRequest(null);

		if (httpSession.getResponse().isSuccess()) {
			LogUtils.i(MSmartUserDeviceManagerImpl.getTag(manager), "add device,get device bind info success! ");

			// "2".equals is null-safe, so a missing bindStatus counts as not bound and lets
			// configuration go ahead.
			if ("2".equals(((DeviceBindInfoResult) httpSession.getResponse().getResult()).bindStatus)) {
				Bundle bundle = new Bundle();
				bundle.putString("userId", ((DeviceBindInfoResult) httpSession.getResponse().getResult()).userId);
				bundle.putString("userName", ((DeviceBindInfoResult) httpSession.getResponse().getResult()).userName);
				bundle.putString("userAccount", ((DeviceBindInfoResult) httpSession.getResponse().getResult()).userAccount);
				// The Bundle travels inside the error so the caller's onError can tell who already
				// holds the device.
				error = new MSmartErrorMessage(16386, "", bundle);
			}
		} else {
			error = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
			LogUtils.e(MSmartUserDeviceManagerImpl.getTag(manager), "add device,get device bind info failed! errorCode ="
					+ error.getErrorCode()
					+ "message = "
					+ error.getErrorMessage());
		}

		return error;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		MSmartErrorMessage msmarterrormessage;
		msmarterrormessage = (MSmartErrorMessage) obj;
		super.onPostExecute(msmarterrormessage);
		if (msmarterrormessage == null) {
			// Configuration starts from the main thread with the SDK's context, and its progress
			// then goes to callback rather than back to this task.
			DeviceConfiguredHelper.getInstance().startConfigureDevice(SDKContext.getInstance().getContext(), deviceSn, null, callback);
		} else {
			callback.onError(msmarterrormessage);
			return;
		}
	}
}
