/*
 * Loads a family's device list, trying the cloud first and falling back to the local database.
 * When the cloud returns a non-empty list, the family's stored devices and links are deleted and
 * replaced by the returned ones. Each returned device is also added to the device pool and
 * registered with SstInitManager by ID and SN. On a cloud failure the error is only logged and the
 * family's stored links are read back instead. syncFamilyDevices always returns null, so
 * onPostExecute always calls onComplete with the devices list.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步任务
 * <p>功能描述：获取云端家庭设备列表，失败时从本地数据库读取</p>
 */
public final class FamilyDeviceListTask2 extends AsyncTask
{
	final MSmartFamilyDeviceManagerImpl manager;

	final String                        familyId;

	final MSmartDataCallback            callback;

	/**
	 * Filled on the background thread and read in onPostExecute; stays empty when the cloud
	 * returns an empty list or the database holds nothing for the family.
	 */
	List<Bundle> devices = new ArrayList<>();

	public FamilyDeviceListTask2(MSmartFamilyDeviceManagerImpl mSmartFamilyDeviceManagerImpl, String familyId, MSmartDataCallback dataCallback) {
		super();
		manager = mSmartFamilyDeviceManagerImpl;
		this.familyId = familyId;
		this.callback = dataCallback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return syncFamilyDevices();
	}

	@Override
	protected final void onPostExecute(Object result) {
		MSmartErrorMessage errorMessage = (MSmartErrorMessage) result;
		super.onPostExecute(errorMessage);
		if (errorMessage == null)
		{
			callback.onComplete(devices);
		}
		else
		{
			callback.onError(errorMessage);
		}
	}

	private MSmartErrorMessage syncFamilyDevices() {
		HttpSession<FamilyDevListResult> httpSession = MSmartFamilyDeviceManagerImpl.getDeviceRequest(manager).getFamilyDevListReqContext(familyId).submitRequest(null);
		HttpResponse<FamilyDevListResult>        response    = httpSession.getResponse();
		if(response.isSuccess())
		{
			LogUtils.i(MSmartFamilyDeviceManagerImpl.getTag(manager), "get family device list success! ");
			FamilyDevListResult result = response.getResult();
			// The manager's lock covers the delete-and-reinsert of this family's rows, so other
			// code holding the same lock never sees the family half replaced.
			synchronized (MSmartFamilyDeviceManagerImpl.getLock(manager))
			{
				// A null or empty cloud list leaves stored data untouched and returns no devices,
				// rather than clearing the family locally.
				if(result.list != null && !result.list.isEmpty())
				{
					List<FamilyDevice> familyDeviceList = MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(manager).queryByFamily(familyId);
					for (FamilyDevice familyDevice : familyDeviceList)
					{
						// Device rows are deleted by the SN of each existing link before the links
						// go, since the links are what tie devices to this family.
						MSmartFamilyDeviceManagerImpl.getDeviceDao(manager).delete(familyDevice.getDeviceSN());
					}
					MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(manager).deleteByFamily(familyId);
					List<Device> devicesList = new ArrayList<>();
					List<FamilyDevice> familyDevicesList = new ArrayList<>();
					for(FamilyDevListResult.Device item : result.list)
					{

						// The third flag carries the cloud's activation state, the same value
						// stored on the new link below.
						Bundle deviceBundle = ConvertUtils.convertDeviceToBundle(item.getDevice(), true, item.isActive());
						devices.add(deviceBundle);
						DevicePoolManager.getInstance().addDevice(item.getDevice());
						SstInitManager.getInstance().initDeviceIDAndSn(item.getDevice().getDeviceID(), item.getDevice().getDeviceSN());
						devicesList.add(item.getDevice());
						FamilyDevice familyDevice = new FamilyDevice(familyId, item.getDevice().getDeviceSN());
						familyDevice.setActivated(item.isActive());
						familyDevicesList.add(familyDevice);
					}
					// Rows gathered in the loop are written in two batches only after the old rows
					// are deleted.
					MSmartFamilyDeviceManagerImpl.getDeviceDao(manager).addBatch(devicesList);
					MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(manager).addBatch(familyDevicesList);
				}

			}
		}
		else
		{
			MSmartErrorMessage httpErrorMessage = ConvertUtils.getHttpErrorMessage(response);
			LogUtils.e(MSmartFamilyDeviceManagerImpl.getTag(manager), "get family device list failed!"+
					"so data from SQL, errorCode ="+ httpErrorMessage.getErrorCode() +"message = "+httpErrorMessage.getErrorMessage());

			List<FamilyDevice> familyDeviceList = MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(manager).queryByFamily(familyId);
			for (FamilyDevice familyDevice : familyDeviceList)
			{
				// A link whose device row is missing is skipped, so the fallback list can be
				// shorter than the number of links.
				Device device = MSmartFamilyDeviceManagerImpl.getDeviceDao(manager).query(familyDevice.getDeviceSN());
				if(device != null)
				{
					DevicePoolManager.getInstance().addDevice(device);
					SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(), device.getDeviceSN());
					Bundle deviceBundle = ConvertUtils.convertDeviceToBundle(device, true, familyDevice.isActivated());
					devices.add(deviceBundle);
				}
			}
		}
		return null;
	}

}
