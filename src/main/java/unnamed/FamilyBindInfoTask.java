/*
 * Fetches a device's bind info from the cloud and returns the family it is bound to. A bindStatus
 * of "1" fills familyBundle with familyId and familyName for onComplete. Any other status becomes
 * error 16386 with a message naming the status found, and a request failure becomes the HTTP
 * error. Unlike CheckBindInfoTask, a bound device is the success case here.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 异步任务
 * <p>功能描述：根据设备ID，获取设备绑定信息</p>
 */
public final class FamilyBindInfoTask extends AsyncTask
{
	final MSmartFamilyDeviceManagerImpl manager;

	final String                        deviceId;

	final MSmartDataCallback            callback;

	MSmartErrorMessage errorMessage = null;

	/**
	 * Non-null only when the status is "1", the one path where errorMessage stays null, so
	 * onComplete never receives null.
	 */
	Bundle             familyBundle = null;

	public FamilyBindInfoTask(MSmartFamilyDeviceManagerImpl mSmartFamilyDeviceManagerImpl, String deviceId, MSmartDataCallback dataCallback) {
		super();
		manager = mSmartFamilyDeviceManagerImpl;
		this.deviceId = deviceId;
		callback = dataCallback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		HttpSession<DeviceBindInfoResult> deviceBindInfoSession = MSmartFamilyDeviceManagerImpl.getDeviceRequest(manager).getDevBindInfoReqContext(deviceId).submitRequest(null);
		HttpResponse<DeviceBindInfoResult>        bindInfoResponse        = deviceBindInfoSession.getResponse();
		if(bindInfoResponse.isSuccess())
		{
			LogUtils.i(MSmartFamilyDeviceManagerImpl.getTag(manager), "add device,get device bind info success! ");
			if("1".equals(bindInfoResponse.getResult().bindStatus))
			{
				familyBundle = new Bundle();
				familyBundle.putString("familyId", bindInfoResponse.getResult().homegroupId);
				familyBundle.putString("familyName", bindInfoResponse.getResult().homegroupName);
			}
			else
			{
				// For example, a status of "0" gives "bind status is [0] not family bind
				// status[1]"; a null status prints as [null].
				errorMessage = new MSmartErrorMessage(16386, "bind status is ["+
						bindInfoResponse.getResult().bindStatus +"] not family bind status[1]",null);
			}
		}
		else
		{
			errorMessage = ConvertUtils.getHttpErrorMessage(bindInfoResponse);
			LogUtils.e(MSmartFamilyDeviceManagerImpl.getTag(manager), "add device,get device bind info failed! errorCode ="+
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
			callback.onComplete(familyBundle);
		}
		else
		{
			callback.onError(errorMessage);
		}
	}
}
