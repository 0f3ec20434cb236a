/*
 * Fetches every family's device list from the server on an AsyncTask worker thread and reports
 * Bundles to the callback on the main thread. On success, syncFamilyDevices replaces the local
 * device and family-device tables with the server data and registers each device with
 * DevicePoolManager and SstInitManager along the way. On failure, it rebuilds the same kind of
 * Bundles from those tables for the current user's families. onPostExecute notifies the callback
 * after bundles has been filled.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.family.AllFamilyDevListResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

/* 获取家庭设备列表Task */
public final class FamilyDeviceListTask extends AsyncTask<Void, Void, MSmartErrorMessage> {

	final MSmartFamilyDeviceManagerImpl impl;

	final MSmartDataCallback callback;

	/**
	 * Filled by the worker thread in syncFamilyDevices and read in onPostExecute after
	 * doInBackground returns. An AsyncTask executes at most once, so the list never mixes two
	 * runs.
	 */
	List<Bundle> bundles = new ArrayList<Bundle>();

	public FamilyDeviceListTask(MSmartFamilyDeviceManagerImpl impl, MSmartDataCallback callback) {
		this.impl = impl;
		this.callback = callback;
	}

	@Override
	protected MSmartErrorMessage doInBackground(Void... params) {
		return syncFamilyDevices();
	}

	@Override
	protected void onPostExecute(MSmartErrorMessage result) {
		super.onPostExecute(result);
		// syncFamilyDevices never returns an error, so this takes the onComplete branch even when
		// the data came from the local cache, or when there is none.
		if (result == null) {
			callback.onComplete(bundles);
		} else {
			callback.onError(result);
		}

	}

	/**
	 * Returns null on every path, and any server error is only logged. The caller sees which path
	 * ran only through what ends up in bundles.
	 */
	private MSmartErrorMessage syncFamilyDevices() {
		// The response is read on the very next line, so the request completes synchronously here
		// on the worker thread.
		HttpSession<AllFamilyDevListResult> httpSession =
			MSmartFamilyDeviceManagerImpl.getDeviceRequest(impl).getAllFamilyDevReqContext().submitRequest(null);
		if (httpSession.getResponse().isSuccess()) {
			LogUtils.i(MSmartFamilyDeviceManagerImpl.getTag(impl), "get all family device list success! ");
			AllFamilyDevListResult result = httpSession.getResponse().getResult();
			List<Device> deviceList = new ArrayList<Device>();
			List<FamilyDevice> familyDeviceList = new ArrayList<FamilyDevice>();
			// The wipe and the batch inserts happen under one lock, so code synchronized on the
			// same lock never sees half-rebuilt tables.
			synchronized (MSmartFamilyDeviceManagerImpl.getLock(impl)) {
				// Both tables are cleared before the empty check, so a reply with no homes leaves
				// both tables empty and bundles empty.
				MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(impl).deleteAll();
				MSmartFamilyDeviceManagerImpl.getDeviceDao(impl).deleteAll();

				if (null == result.homeList || result.homeList.isEmpty()) {
					return null;
				}
				// Example: two homes, one with two appliances and one with an empty applianceList,
				// yield two bundles, two Device rows and two FamilyDevice rows, all from the first
				// home.
				for (AllFamilyDevListResult.FamilyDevice familyDevice : result.homeList) {
					if (null == familyDevice.applianceList || familyDevice.applianceList.isEmpty()) {
						continue;
					}
					for (AllFamilyDevListResult.Device device : familyDevice.applianceList) {
						bundles.add(ConvertUtils.convertDataFamilyDeviceToBundle(device.getDevice(), true, device.isActive(), familyDevice.homegroupId));
						DevicePoolManager.getInstance().addDevice(device.getDevice());
						SstInitManager.getInstance().initDeviceIDAndSn(device.getDevice().getDeviceID(), device.getDevice().getDeviceSN());
						deviceList.add(device.getDevice());
						// This row links the home's homegroupId to the device SN and keeps the
						// server's active flag.
						FamilyDevice mFamilyDevice = new FamilyDevice(familyDevice.homegroupId, device.getDevice().getDeviceSN());
						mFamilyDevice.setActivated(device.isActive());
						familyDeviceList.add(mFamilyDevice);
					}
				}

				//insert the data to database
				MSmartFamilyDeviceManagerImpl.getDeviceDao(impl).addBatch(deviceList);
				//insert the data to database
				MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(impl).addBatch(familyDeviceList);
			}
		} else {
			// offline situation accesses
			MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
			LogUtils.e(MSmartFamilyDeviceManagerImpl.getTag(impl), "get all family device list failed,so data from SQL! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
			// The cached families of the current user are read instead, and nothing is written
			// back to the tables on this path.
			List<UserFamily> userFamilyList = MSmartFamilyDeviceManagerImpl.getUserFamilyDao(impl).queryByUser(MSmartFamilyDeviceManagerImpl.getCurrentUserId());
			for (UserFamily userFamily : userFamilyList) {
				List<FamilyDevice> familyDeviceList = MSmartFamilyDeviceManagerImpl.getFamilyDeviceDao(impl).queryByFamily(userFamily.getFamilyID());
				for (FamilyDevice familyDevice : familyDeviceList) {
					// A family-device link whose SN has no Device row is skipped, so this path can
					// return fewer bundles than there are cached links.
					Device device = MSmartFamilyDeviceManagerImpl.getDeviceDao(impl).query(familyDevice.getDeviceSN());
					if (device != null) {
						DevicePoolManager.getInstance().addDevice(device);
						SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(), device.getDeviceSN());
						bundles.add(ConvertUtils.convertDataFamilyDeviceToBundle(device, true, familyDevice.isActivated(), familyDevice.getFamilyID()));
					}
				}
			}
		}
		return null;
	}
}
