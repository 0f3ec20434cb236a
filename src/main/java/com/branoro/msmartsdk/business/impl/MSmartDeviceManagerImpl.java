/*
 * Implements the SDK's device manager. It starts LAN scans, picks and drives the Wi-Fi
 * configuration of a device, looks up device type names, and hands device renaming and firmware
 * updates to a task or helper. The configure methods build a parameter object from the router's
 * SSID and password and from the BSSID found in the latest Wi-Fi scan. They pass it to either the
 * AP helper or the MSC helper, depending on the configure type. The chosen type is kept in
 * mConfigureType, so resumeConfigureDevice and stopConfigureDevice act on whichever helper the
 * last start call picked.
 */
package com.branoro.msmartsdk.business.impl;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.DeviceTypeNameDao;
import com.branoro.msmartsdk.access.dao.UserDeviceDao;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.protocol.ProtocolFileManager;
import com.branoro.msmartsdk.business.MSmartEventDispatcher;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigParams;
import com.branoro.msmartsdk.business.internal.config.DeviceMLCConfigHelper;
import com.branoro.msmartsdk.business.internal.config.DeviceMLConfigParams;
import com.branoro.msmartsdk.business.internal.config.DeviceRandomCodeManager;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import unnamed.DeviceScanListener;
import unnamed.ModifyDeviceTask;

/**
 * 设备管理实现类
 */
public abstract class MSmartDeviceManagerImpl implements MSmartEventDispatcher, MSmartDeviceManager {
	private final String logTag = "MSmartDeviceManagerImpl";
	//设备类型
	protected DeviceTypeNameDao deviceTypeNameDao;
	/**
	 * Kept for subclasses; the Wi-Fi lookups and helper calls here take their context from
	 * SDKContext instead.
	 */
	protected Context mContext;
	private DeviceDao deviceDao;
	private UserDeviceDao userDeviceDao;
	private DeviceRequest deviceRequest;

	// Static accessors for the private DAO and request state.
	public static DeviceDao getDeviceDao(MSmartDeviceManagerImpl impl) {
		return impl.deviceDao;
	}

	public static DeviceRequest getDeviceRequest(MSmartDeviceManagerImpl impl) {
		return impl.deviceRequest;
	}

	public static UserDeviceDao getUserDeviceDao(MSmartDeviceManagerImpl impl) {
		return impl.userDeviceDao;
	}

	/**
	 * Field initializers, including deviceBroadcastListener at the end of the class, run before
	 * this body, so the listener already exists when it is registered with the broadcast manager.
	 */
	public MSmartDeviceManagerImpl(Context context) {
		this.mContext = context;
		deviceTypeNameDao = DBManager.getInstance().getDeviceTypeNameDao();
		// The protocol file manager is initialized only when the Lua build flag is on.
		if(BuildConfig.IS_USE_LUA){
			ProtocolFileManager.getInstance().initialize(context);
		}

		//注册设备广播监听器
		DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(deviceBroadcastListener);
		deviceRequest = new DeviceRequest();
		deviceDao = DBManager.getInstance().getDeviceDao();
		userDeviceDao = DBManager.getInstance().getUserDeviceDao();
	}

	/***************************************deviceCommon*******************************************/
	@Override
	public void startScanLanDevice() {
		DeviceBroadcastManager.getInstance().startScanDevice();
	}


	/**
	 * 配置设备（此重载不做任何处理）
	 * @param wifiResult
	 * @param deviceSsid
	 * @param configType
	 * @param password
	 * @param callback
	 */
	@Override
	public void startConfigureDevice(ScanResult wifiResult,
									 String deviceSsid, int configType, String password,
									 MSmartStepDataCallback<Bundle> callback) {
	}

	/**
	 * 配置设备
	 * @param wifiSsid
	 * @param wifiPassword
	 * @param securityParams
	 * @param configureType
	 * @param deviceSsid
	 * @param callback
	 */
	@Override
	public void startConfigureDevice(String wifiSsid, String wifiPassword,String securityParams, int configureType, String deviceSsid, MSmartStepDataCallback<Bundle> callback) {
		// Two type values lead to AP configuration and two to MSC configuration, the same values
		// getConfigureTypeByQRCode returns. The type is stored only once it is known to be valid;
		// any other value stores 6104 and fails with error 5890.
		if (configureType == 6101 || configureType == 6116) {
			LogUtils.i("startConfigureDevice CONFIGURE_BY_AP");
			this.mConfigureType = configureType;
			// Null when the router SSID is not in the latest scan results or when reading them
			// throws SecurityException; that null is still put into the config and passed to the
			// random code manager.
			String bssid = getScanResultBssid(wifiSsid);
			DeviceApConfigParams config = new DeviceApConfigParams();
			config.setRouterSSID(wifiSsid);
			config.setRouterSecurityParams(securityParams);
			config.setRouterBSSID(bssid);
			config.setRouterPassword(wifiPassword);
			config.setDeviceSSID(deviceSsid);

			// The random code is computed from the router BSSID and password, so a failed BSSID
			// lookup also reaches this call.
			config.setRandomCodeArray(DeviceRandomCodeManager.getInstance().getRandomCodeByte(
					bssid,
					wifiPassword)
			);

			// The device's security parameters come from the scan entry whose SSID equals the
			// device's own SSID, while securityParams describes the router; the value is null if
			// the device network was not seen.
			config.setDeviceSecurityParams(getScanResultCapabilities(deviceSsid));

			DeviceApConfigHelper.getInstance().startConfigDevice(SDKContext.getInstance().getContext(),
					config, callback);
		} else if (configureType == 6102 || configureType == 6117) {
			LogUtils.i("startConfigureDevice CONFIGURE_BY_MSC");
			this.mConfigureType = configureType;
			String bssid = getScanResultBssid(wifiSsid);
			LogUtils.i("bssid:"+bssid);

			// The MSC config takes no securityParams and no random code, but unlike the AP config
			// it carries the configure type itself.
			DeviceMLConfigParams config = new DeviceMLConfigParams();
			config.setRouterSSID(wifiSsid);
			config.setRouterPassword(wifiPassword);
			config.setDeviceSSID(deviceSsid);
			config.setRouterBSSID(bssid);
			config.setConfigureType(configureType);
			DeviceMLCConfigHelper.getInstance().startScanMLCDevice(config, callback);
		} else {
			LogUtils.e("startConfigureDevice bad configureType:"+configureType);
			// Resetting to 6104 makes a later stop or resume only log, instead of calling the
			// helper used by an earlier configuration.
			this.mConfigureType = 6104;
			callback.onError(new MSmartErrorMessage(5890, "bad ConfigureType", null));
		}
	}

	/**
	 * 配置设备（B2B，可指定网关）
	 * @param wifiSsid
	 * @param wifiPassword
	 * @param securityParams
	 * @param configureType
	 * @param deviceSsid
	 * @param gateway
	 * @param callback
	 */
	@Override
	public void startConfigureDeviceB2B(String wifiSsid, String wifiPassword, String securityParams, int configureType, String deviceSsid, String gateway, MSmartStepDataCallback<Bundle> callback) {
		// Same dispatch as startConfigureDevice, except that the AP branch also sets the gateway,
		// while the MSC branch uses neither gateway nor securityParams.
		if (configureType == 6101 || configureType == 6116) {
			LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_AP");
			this.mConfigureType = configureType;
			String bssid = getScanResultBssid(wifiSsid);
			DeviceApConfigParams config = new DeviceApConfigParams();
			config.setGateway(gateway);
			config.setRouterSSID(wifiSsid);
			config.setRouterSecurityParams(securityParams);
			config.setRouterBSSID(bssid);
			config.setRouterPassword(wifiPassword);
			config.setDeviceSSID(deviceSsid);

			config.setRandomCodeArray(DeviceRandomCodeManager.getInstance().getRandomCodeByte(
					bssid,
					wifiPassword)
			);

			config.setDeviceSecurityParams(getScanResultCapabilities(deviceSsid));

			DeviceApConfigHelper.getInstance().startConfigDevice(SDKContext.getInstance().getContext(),
					config, callback);
		} else if (configureType == 6102 || configureType == 6117) {
			LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_MSC");
			this.mConfigureType = configureType;
			String bssid = getScanResultBssid(wifiSsid);
			LogUtils.i("bssid:"+bssid);

			DeviceMLConfigParams config = new DeviceMLConfigParams();
			config.setRouterSSID(wifiSsid);
			config.setRouterPassword(wifiPassword);
			config.setDeviceSSID(deviceSsid);
			config.setRouterBSSID(bssid);
			config.setConfigureType(configureType);
			DeviceMLCConfigHelper.getInstance().startScanMLCDevice(config, callback);
		} else {
			LogUtils.e("startConfigureDeviceB2B bad configureType:"+configureType);
			this.mConfigureType = 6104;
			callback.onError(new MSmartErrorMessage(5890, "bad ConfigureType", null));
		}
	}

	@Override
	public void resumeConfigureDevice() {
		LogUtils.i("resumeConfigureDevice");
		// Relies on mConfigureType from the last start call; before any start, or after a bad
		// type, it holds 6104 and the call only logs an error.
		if (mConfigureType == 6101 || mConfigureType == 6116) {
			DeviceApConfigHelper.getInstance().resumeConfigureDevice();

		} else if (mConfigureType == 6102 || mConfigureType == 6117) {
			DeviceMLCConfigHelper.getInstance().resumeConfigureDevice();
		} else {
			LogUtils.e("stopConfigureDevice failed, bad mConfigureType:"+mConfigureType);
		}
	}
	/**
	 * 获取scanresult 加密mode
	 * */
	private static String getScanResultCapabilities(String deviceSsid) {
		// Walks the scan results in order and returns the capabilities of the first entry with a
		// matching SSID. deviceSsid must be non-null because equals is called on it. A
		// SecurityException while reading results is logged and gives null, as does no match.
		WifiManager wifiManager = (WifiManager) SDKContext.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			for (ScanResult scanResult : wifiManager
					.getScanResults()) {
				if (deviceSsid.equals(scanResult.SSID)) {
					return scanResult.capabilities;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取路由器BSSID通过ssid
	 * */
	private static String getScanResultBssid(String routerSSID) {
		// Same lookup as getScanResultCapabilities but returns the BSSID. When several access
		// points share one SSID, the one listed first wins; for example, "Home" seen on two access
		// points gives whichever the scan lists first.
		WifiManager wifiManager = (WifiManager) SDKContext.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			for (ScanResult scanResult : wifiManager
					.getScanResults()) {
				if (routerSSID.equals(scanResult.SSID)) {
					return scanResult.BSSID;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void stopConfigureDevice() {
		// Uses the stop call of the helper chosen at start: stopConfigDevice for the AP helper and
		// stopScanMLCDevice for the MSC helper.
		if (mConfigureType == 6101 || mConfigureType == 6116) {
			DeviceApConfigHelper.getInstance().stopConfigDevice();

		} else if (mConfigureType == 6102 || mConfigureType == 6117) {
			DeviceMLCConfigHelper.getInstance().stopScanMLCDevice();
		} else {
			LogUtils.e("stopConfigureDevice failed, bad mConfigureType:"+mConfigureType);
		}
	}

	@Override
	public int getConfigureTypeByQRCode(String qrCode) {
		// Checks run in a fixed order and the first match wins, so a code accepted by an earlier
		// test is never tried against the later ones.
		if (Util.isOnTypeApQRCode(qrCode)) {
			return 6116;
		}
		if (Util.isOnTypeMSCQRCode(qrCode)) {
			return 6117;
		}
		// An MSC code counts only if its SSID, with the mode part removed, is valid; otherwise the
		// whole code is still tried as a plain code below.
		if (Util.isQRCodeMSC(qrCode)) {
			String msmartSSID = Util.getQRCodeWithoutMode(qrCode);
			if (Util.isQRCodeValid(msmartSSID)) {
				return 6102;
			}
		}
		if (Util.isQRCodeValid(qrCode)) {
			return 6101;
		}
		// The configure methods also treat 6104 as unknown, so passing this result to
		// startConfigureDevice ends in error 5890.
		return 6104;
	}

	/***************************************protocolCommon*******************************************/

	private final String allTypesCode = "0xFF";
	@Override
	public void getDeviceTypeName(String code, MSmartDataCallback<List<Bundle>> callback) {
		List<DeviceTypeName> deviceTypeNames = new ArrayList<>();
		//查询所有类型
		if (allTypesCode.equalsIgnoreCase(code)) {
			// The all-types code is matched ignoring case, so "0xff" also returns every stored
			// type name.
			deviceTypeNames.addAll(deviceTypeNameDao.queryAll());
		} else {//精确查询
			// An unknown code gives an empty list rather than an error; onComplete is always
			// called, on the caller's thread, with zero or more bundles.
			DeviceTypeName deviceTypeName = deviceTypeNameDao.query(code);
			if(deviceTypeName != null) {
				deviceTypeNames.add(deviceTypeName);
			}
		}
		List<Bundle> bundles = new ArrayList<>();
		for (DeviceTypeName deviceTypeName : deviceTypeNames) {
			Bundle bundle = ConvertUtils.convertDeviceTypeNameToBundle(deviceTypeName);
			bundles.add(bundle);
		}
		callback.onComplete(bundles);
	}


	/***************************************deviceManager*******************************************/
	@Override
	public void modifyDeviceInfo(String account, String deviceId, String deviceName,MSmartCallback callback) {
		// Returns at once after handing the task to the executor; callback is passed to the task
		// and is not called here.
		ModifyDeviceTask task = new ModifyDeviceTask(this, account, deviceId, deviceName, callback);
		task.executeOnExecutor(executor, new Void[0]);
	}

	/**
	 *	查询设备当前版本号,用于固件升级
	 *	@param sn
	 *	@param isSilentUpdate 是否静默升级
	 */
	@Override
	public void queryDeviceCurrentVer(String sn, boolean isSilentUpdate, MSmartStepDataCallback<Bundle> callback) {
		// Both OTA methods only forward their arguments and the SDK context to the OTA helper,
		// which reports steps and results through callback.
		OTAUpdateHelper.getInstance().getDeviceCurrentVer(SDKContext.getInstance().getContext(),
				sn,
				isSilentUpdate,
				callback);
	}

	/**
	 * 固件升级
	 * @param sn
	 * @param isSilentUpdate
	 */
	@Override
	public void startOTAUpdate(String sn, String account,
							   boolean isSilentUpdate, boolean isSilentDownload,
							   MSmartStepDataCallback<Bundle> callback) {
		OTAUpdateHelper.getInstance().startOTAUpdate(SDKContext.getInstance().getContext(),
				sn,
				account,
				isSilentUpdate,
				isSilentDownload,
				callback);
	}

	/**
	 * Written only by the two start methods and read by resume and stop; 6104 is both the starting
	 * value and the value stored after a bad type.
	 */
	private int mConfigureType = 6104;	// 判断设备配网方式

	/**
	 * Runs the modify-device tasks started by modifyDeviceInfo.
	 */
	private ExecutorService executor = ThreadCache.getCacheThreadPool();

	/**
	 * handler
	 */
	public Handler mMainHandle = new Handler(Looper.getMainLooper());

	/**
	 * 设备广播监听器
	 */
	private final DeviceBroadcastManager.DeviceBroadcastListener deviceBroadcastListener = new unnamed.DeviceScanListener(this);

}
