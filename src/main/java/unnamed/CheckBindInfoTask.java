/*
 * Checks with the cloud whether a device is already bound to a family before network configuration
 * starts. A bindStatus of "1" becomes error 16386, whose Bundle carries the bound family's ID and
 * name, and a request failure becomes the HTTP error. Only when neither happens does onPostExecute
 * start configuration with the stored SSID and password through DeviceConfiguredHelper, passing
 * the same step callback on. Otherwise that callback's onError gets the message.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/**
 * 配网异步操作
 * <p>功能描述：根据设备ID，获取设备绑定信息；未绑定家庭时开始配网</p>
 */
public final class CheckBindInfoTask extends AsyncTask
{
	final MSmartFamilyDeviceManagerImpl manager;

	final String              deviceId;
	final String              ssid;

	final String               password;
	final MSmartStepDataCallback callback;


	MSmartErrorMessage errorMessage = null;

	public CheckBindInfoTask(MSmartFamilyDeviceManagerImpl mSmartFamilyDeviceManagerImpl, String deviceId, String ssid, String password, MSmartStepDataCallback callback) {
		super();
		manager = mSmartFamilyDeviceManagerImpl;
		this.deviceId = deviceId;
		this.ssid = ssid;
		this.password = password;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		HttpSession<DeviceBindInfoResult> httpSession = MSmartFamilyDeviceManagerImpl.getDeviceRequest(manager).getDevBindInfoReqContext(deviceId).submitRequest(null);
		HttpResponse<DeviceBindInfoResult>        response    = httpSession.getResponse();
		if (response.isSuccess())
		{
			LogUtils.i(MSmartFamilyDeviceManagerImpl.getTag(manager), "add device,get device bind info success! ");
			// Any other bindStatus, including null, leaves errorMessage null and lets
			// configuration go ahead; comparing from the literal means a null status does not
			// throw.
			if ("1".equals(response.getResult().bindStatus))
			{
				Bundle bundle = new Bundle();
				bundle.putString("familyId", response.getResult().homegroupId);
				bundle.putString("familyName", response.getResult().homegroupName);
				// The error doubles as a data carrier: the caller can read familyId and familyName
				// from its Bundle, while the message text is empty.
				errorMessage = new MSmartErrorMessage(16386, "", bundle);
			}
		}
		else
		{
			errorMessage = ConvertUtils.getHttpErrorMessage(response);
			LogUtils.e(MSmartFamilyDeviceManagerImpl.getTag(manager), "add device,get device bind info failed! errorCode ="+
					errorMessage.getErrorCode() +"message = "+errorMessage.getErrorMessage());


		}
		return errorMessage;
	}

	@Override
	protected final void onPostExecute(Object result) {
		MSmartErrorMessage errorMessage = (MSmartErrorMessage) result;
		super.onPostExecute(errorMessage);
		if(errorMessage == null)
		{
			DeviceConfiguredHelper.getInstance().startConfigureDevice(SDKContext.getInstance().getContext(), ssid, password, callback);
		}
		else
		{
			callback.onError(errorMessage);
		}

	}

}
