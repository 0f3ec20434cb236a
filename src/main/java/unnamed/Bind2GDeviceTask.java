/*
 * Binds a 2G device to a family from a scanned QR code and mirrors the result locally. The serial
 * extracted from the code is sent with the family ID. On success the returned device and an
 * activated family link are written through addOrUpdate, the device is added to the pool and
 * converted to a Bundle. onPostExecute gives that Bundle to onComplete when errorMessage is null,
 * or the error to onError.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.family.Device2GBindResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 异步任务
 * <p>功能描述：绑定2G设备</p>
 */
public final class Bind2GDeviceTask extends AsyncTask
{
	final MSmartFamilyDeviceManagerImpl manager;

	final String                        qrCode;

	final String                        familyId;

	final MSmartDataCallback            callback;

	MSmartErrorMessage errorMessage = null;

	/**
	 * Set only on the success path of doInBackground and read in onPostExecute, which AsyncTask
	 * runs after doInBackground returns, so it is filled before use.
	 */
	Bundle             deviceBundle;

	public Bind2GDeviceTask(MSmartFamilyDeviceManagerImpl mSmartFamilyDeviceManagerImpl, String qrCode, String familyId, MSmartDataCallback dataCallback) {
		super();
		manager = mSmartFamilyDeviceManagerImpl;
		this.qrCode = qrCode;
		this.familyId = familyId;
		callback = dataCallback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The value taken from the QR code is passed as the first argument of the bind request,
		// together with the family ID.
		String                iccid    = Util.getSNFromQRCode(qrCode);
		HttpSession<Device2GBindResult> httpSession = MSmartFamilyDeviceManagerImpl.getDeviceRequest(manager).bind2GDeviceResultRequestContext(iccid, familyId).submitRequest(null);
		HttpResponse<Device2GBindResult>        response    = httpSession.getResponse();
		if(response.isSuccess())
		{
			LogUtils.i(MSmartFamilyDeviceManagerImpl.getTag(manager), "active 2G device by Qr code success! ");
			Device device = response.getResult().getDevice();
			MSmartFamilyDeviceManagerImpl.getDeviceDao(manager).addOrUpdate(device);
			FamilyDevice familyDevice = new FamilyDevice();
			familyDevice.setActivated(true);
			familyDevice.setFamilyID(familyId);
			familyDevice.setDeviceSN(device.getDeviceSN());
			MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(manager).addOrUpdate(familyDevice);

			// The third flag is the activation state in FamilyDeviceListTask2's calls, so here the
			// bound device is reported as activated.
			deviceBundle = ConvertUtils.convertDeviceToBundle(device, true, true);
			DevicePoolManager.getInstance().addDevice(device);
		}
		else
		{
			errorMessage = ConvertUtils.getHttpErrorMessage(response);
			LogUtils.e(MSmartFamilyDeviceManagerImpl.getTag(manager), "active 2G device by Qr code failed! errorCode ="+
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
			callback.onComplete(deviceBundle);
		}
		else
		{
			callback.onError(errorMessage);
		}
	}

}
