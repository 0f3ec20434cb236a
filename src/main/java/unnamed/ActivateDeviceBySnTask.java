/*
 * Activates a device from the local database with the cloud by its serial number, then copies its
 * bind state back into local storage. The background step loads the device from the device DAO and
 * sends an activation request built from its SN, name, type and subtype. On success it fetches
 * bind info for the cloud-assigned ID, which sets that ID and the online flag, refreshes the
 * device pool and rewrites the family link. The errorMessage field is the result passed to
 * onPostExecute, where null means success.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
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
 * <p>功能描述：根据设备序列号激活设备</p>
 */
public final class ActivateDeviceBySnTask extends AsyncTask
{
	final MSmartFamilyDeviceManagerImpl manager;

	final String familyId;

	final String deviceId;

	final MSmartCallback        callback;

	/**
	 * Stays null unless the local lookup or the activation request fails; doInBackground returns
	 * it, so it picks the callback that runs.
	 */
	MSmartErrorMessage errorMessage = null;

	public ActivateDeviceBySnTask(MSmartFamilyDeviceManagerImpl mSmartFamilyDeviceManagerImpl, String deviceId, String familyId, MSmartCallback callback) {
		super();
		manager = mSmartFamilyDeviceManagerImpl;
		this.deviceId = deviceId;
		this.familyId = familyId;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The device must already be stored locally, keyed by the constructor's deviceId; a
		// missing row ends the task with a database error before any request is sent.
		Device device = MSmartFamilyDeviceManagerImpl.getDeviceDao(manager).query(deviceId);
		if(device==null)
		{
			errorMessage = ConvertUtils.getDBErrorMessage();
			LogUtils.e(MSmartFamilyDeviceManagerImpl.getTag(manager), "active device by SN failed! errorCode ="+
					errorMessage.getErrorCode() +"message = "+errorMessage.getErrorMessage());
		}
		else
		{
			HttpSession<BindDeviceResult> bindSession = MSmartFamilyDeviceManagerImpl.getDeviceRequest(manager)
					.getActivateDevBySNReqContext(familyId,device.getDeviceSN(),device.getDeviceName(),device.getDeviceType0x(),device.getDeviceSubtype())
					.submitRequest(null);
			HttpResponse<BindDeviceResult>        bindResponse    = bindSession.getResponse();
			if(bindResponse.isSuccess())
			{
				LogUtils.i(MSmartFamilyDeviceManagerImpl.getTag(manager), "active device by SN success! ");
				// The cloud assigns the device ID in the activation result; it is used for the
				// bind-info request and stored on the local record below.
				String deviceID = bindResponse.getResult().id;

				HttpSession<DeviceBindInfoResult> deviceBindInfoSession = MSmartFamilyDeviceManagerImpl.getDeviceRequest(manager).getDevBindInfoReqContext(deviceID).submitRequest(null);
				HttpResponse<DeviceBindInfoResult>        deviceBindInfoResponse    = deviceBindInfoSession.getResponse();
				if(deviceBindInfoResponse.isSuccess())
				{
					LogUtils.i(MSmartFamilyDeviceManagerImpl.getTag(manager), "active device by SN: get bind info success! ");

					// The record is re-read here, and a null result skips only the pool and status
					// update; the family link below is still rewritten.
					Device deviceById = MSmartFamilyDeviceManagerImpl.getDeviceDao(manager).query(deviceId);
					if(deviceById != null){
						deviceById.setDeviceID(deviceID);
						DevicePoolManager.getInstance().addDevice(deviceById);

						// The bind info's online flag sets both the stored WAN state and which
						// notification, online or offline, is sent.
						if(deviceBindInfoResponse.getResult().isOnline())
						{
							deviceById.setWanOnline(true);
							ConvertUtils.notifyDeviceOnline(deviceById);
						}
						else
						{
							deviceById.setWanOnline(false);
							ConvertUtils.notifyDeviceOffline(deviceById);
						}
						MSmartFamilyDeviceManagerImpl.getDeviceDao(manager).update(deviceById);
					}

					// All family links for this SN are deleted before one activated link for this
					// family is added, so the device ends up linked only here.
					MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(manager).deleteByDevice(deviceBindInfoResponse.getResult().sn);
					FamilyDevice familyDevice = new FamilyDevice(familyId, deviceBindInfoResponse.getResult().sn);
					familyDevice.setActivated(true);
					MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(manager).add(familyDevice);
				}
				else
				{
					// 激活已成功，获取绑定信息失败只记录日志
					MSmartErrorMessage httpErrorMessage = ConvertUtils.getHttpErrorMessage(deviceBindInfoResponse);
					LogUtils.e(MSmartFamilyDeviceManagerImpl.getTag(manager), "active device by SN: get bind info failed! errorCode ="+
							httpErrorMessage.getErrorCode() +"message = "+httpErrorMessage.getErrorMessage());
				}
			}
			else
			{
				errorMessage = ConvertUtils.getHttpErrorMessage(bindResponse);
				LogUtils.e(MSmartFamilyDeviceManagerImpl.getTag(manager), "active device by SN failed! errorCode ="+
						errorMessage.getErrorCode() +"message = "+errorMessage.getErrorMessage());
			}
		}
		return errorMessage;
	}

	@Override
	protected final void onPostExecute(Object result) {
		MSmartErrorMessage errorMessage = (MSmartErrorMessage) result;
		super.onPostExecute(errorMessage);
		if(errorMessage == null)
		{
			callback.onComplete();
		}
		else
		{
			callback.onError(errorMessage);
		}
	}
}
