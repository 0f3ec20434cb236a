/*
 * Manages the signed-in user's devices. Most public operations start a dedicated task on the
 * shared thread pool, or post to the model server, and report back through the caller's callback.
 * Device control, state queries, raw sends and scanning are handed to the DevicePoolManager,
 * SendDataHelper and DeviceConfiguredHelper singletons. Local state is kept in DAOs taken from
 * DBManager, and static accessors give helper code holding an instance access to them. SDK events
 * drive that state: login clears and resyncs local tables, logout releases the device pool, and
 * two further events record a device locally or refresh its bind and online state.
 */
package com.branoro.msmartsdk.business.impl;

import android.content.Context;
import android.os.Bundle;

import com.branoro.msmartsdk.access.DeviceListB2B;
import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.DeviceTypeNameDao;
import com.branoro.msmartsdk.access.dao.UserAccountDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserDeviceDao;
import com.branoro.msmartsdk.access.dao.UserFriendDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.business.internal.tranport.SendDataHelper;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BindDeviceListCallback;
import unnamed.ShareDeviceTask;
import unnamed.AcceptDeviceShareTask;
import unnamed.RequestDeviceShareTask;
import unnamed.ResponseDeviceShareTask;
import unnamed.CancelDeviceShareTask;
import unnamed.QueryDeviceBindUserTask;
import unnamed.DeviceScanCallbackAdapter;
import unnamed.UserDeviceListLoadTask;
import unnamed.QueryDeviceTask;
import unnamed.AddDeviceBindCheckTask;
import unnamed.GetAllDeviceShareListTask;
import unnamed.GetDeviceShareListTask;
import unnamed.BindLocalDeviceTask;
import unnamed.BindDeviceTask;
import unnamed.UnbindDeviceTask;

/**
 * The constructor of MSmartDeviceManagerImpl takes the context. Each instance holds its own
 * request objects, but the DAOs all come from the DBManager singleton, so separate instances share
 * the same stored data.
 */
public class MSmartUserDeviceManagerImpl extends MSmartDeviceManagerImpl implements MSmartUserDeviceManager {

    /**
     * The simple class name, used as the log tag in dispatchSDKEvent and exposed through getTag.
     */
    private final String tag = MSmartUserDeviceManagerImpl.class.getSimpleName();

    private DeviceRequest deviceRequest  = new DeviceRequest();
    private UserRequest userRequest = new UserRequest();
    /**
     * All DAOs are fetched once, when the instance is built, rather than on each call.
     */
    private DeviceDao deviceDao = DBManager.getInstance().getDeviceDao();
    private DeviceTypeNameDao deviceTypeNameDao = DBManager.getInstance().getDeviceTypeNameDao();
    private UserFriendDao userFriendDao = DBManager.getInstance().getUserFriendDao();
    private UserDao userDao = DBManager.getInstance().getUserDao();
    private UserDeviceDao userDeviceDao = DBManager.getInstance().getUserDeviceDao();
	private UserAccountDao userAccountDao = DBManager.getInstance().getUserAccountDao();
    /**
     * Each task-based method below submits its task here and returns at once, so several tasks may
     * run at the same time.
     */
    private ExecutorService threadPool = ThreadCache.getCacheThreadPool();

    /**
     * This static accessor and the ones like it hand the private request and DAO fields to any
     * code holding an instance, such as the tasks and callbacks constructed with this.
     */
    public static DeviceDao getDeviceDao(MSmartUserDeviceManagerImpl impl) {
        return impl.deviceDao;
    }


    /**
     * Returns null when the result or its applianceinfos list is null, and an empty list when
     * applianceinfos is empty. Otherwise it builds one Device per entry, in the same order.
     */
    public static List<Device> convertDeviceList(DeviceListB2B deviceListResult) {
        List<Device> deviceList = null;
        if (deviceListResult != null && deviceListResult.applianceinfos != null) {
            deviceList = new ArrayList<>();
            for (DeviceListB2B.Info device : deviceListResult.applianceinfos) {
                // The serial number arrives encoded and is decoded through Utils.decodeAES128
                // before it is stored on the Device.
                String deviceSN = Utils.decodeAES128(device.sn);
                Device deviceInfo = new Device();
                deviceInfo.setDeviceName(device.appliancename);
                deviceInfo.setDeviceID(device.applianceid);
                deviceInfo.setDeviceType(device.appliancetype);
                // A missing model number becomes subtype "0", so the subtype is never null.
                if (device.modelnumber != null) {
                    deviceInfo.setDeviceSubtype(device.modelnumber);
                } else {
                    deviceInfo.setDeviceSubtype("0");
                }
                deviceInfo.setDeviceSN(deviceSN);

                // Only the exact string "1" marks the device as WAN-online. For example, "0", null
                // or "true" all give offline.
                if ("1".equals(device.onlinestatus)) {
                    deviceInfo.setWanOnline(true);
                } else {
                    deviceInfo.setWanOnline(false);
                }

                deviceList.add(deviceInfo);
            }
        }
        return deviceList;
    }

    public static UserDeviceDao getUserDeviceDao(MSmartUserDeviceManagerImpl impl) {
        return impl.userDeviceDao;
    }

    public static DeviceRequest getDeviceRequest(MSmartUserDeviceManagerImpl impl) {
        return impl.deviceRequest;
    }

    public static String getTag(MSmartUserDeviceManagerImpl impl) {
        return impl.tag;
    }

    public static UserRequest getUserRequest(MSmartUserDeviceManagerImpl impl) {
        return impl.userRequest;
    }

    public static UserDao getUserDao(MSmartUserDeviceManagerImpl impl) {
        return impl.userDao;
    }

    public static UserFriendDao getUserFriendDao(MSmartUserDeviceManagerImpl impl) {
        return impl.userFriendDao;
    }

    public MSmartUserDeviceManagerImpl(Context context) {
        super(context);
        // Also stores the context in the inherited mContext field.
        mContext = context;
    }

    /**
     * 依据网关ID获得该网关下设备
     */
    @Override
    public void getDeviceListB2B(String gateWayID, final MSmartDataCallback<List<Bundle>> callback) {
        // Builds a body shaped like {"msgid":"0","data":{"gatewayid":<gateWayID>}}. A
        // JSONException is only printed, and posting goes ahead with whatever was built.
        JSONObject requestJson = new JSONObject();

        try {
            //设置MSG代码
            requestJson.put("msgid", "0");

            //设置data对象
            JSONObject dataJson = new JSONObject();
            dataJson.put("gatewayid",gateWayID);
            requestJson.put("data",dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns immediately. The list reaches the caller only through BindDeviceListCallback,
        // which wraps both this instance and the caller's callback.
        ModelServerManager.getInstanse().postHttpData("iot.example", 10050, "v2", "b2bgateway/gateway/appliance/list", null, requestJson.toString(),new BindDeviceListCallback(this,callback));
    }

    @Override
    public void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback) {
        new UserDeviceListLoadTask(this, callback).executeOnExecutor(threadPool);
    }

	@Override
	public List<Bundle> getAllDeviceListFromLocal() {
		List<Bundle> deviceList = new ArrayList<>();
		List<UserDevice> userDeviceList = userDeviceDao.queryByUser(SDKContext.getInstance().getUserID());
		if(userDeviceList != null && !userDeviceList.isEmpty()){
			for(UserDevice userDevice : userDeviceList){
				// The manager flag is true only when the stored role ID equals "1003". This is the
				// same role that the 4100 event handler assigns.
				boolean isManager = "1003".equals(userDevice.getRoleID());
				// The Device row is looked up by the user-device's serial number, not by device
				// ID.
				Device deviceInfo = deviceDao.query(userDevice.getDeviceSN());
				Bundle bundle = ConvertUtils.convertDataUserDeviceToBundle(deviceInfo,true,userDevice.isBind(),isManager);
				deviceList.add(bundle);
			}
		}
		return deviceList;
	}

	@Override
    public void getDeviceByID(String deviceID, MSmartDataCallback<Bundle> callback) {
        new QueryDeviceTask(this, callback,deviceID).executeOnExecutor(threadPool);
    }

    @Override
    public void addDevice(String type, String params, MSmartStepDataCallback<Bundle> callback) {
        new AddDeviceBindCheckTask(this,type,params,callback).executeOnExecutor(threadPool);
    }

    @Override
    public void stopAddDevice() {
    	
    }

    /**
     * This overload starts a task for a list of device IDs, while the next one starts a task for a
     * single device.
     */
    @Override
    public void getDeviceUserList(List<String> deviceIDList, MSmartDataCallback<List<Bundle>> callback) {
        new GetAllDeviceShareListTask(this, deviceIDList, callback).executeOnExecutor(threadPool);
    }

    @Override
    public void getDeviceUserList(String deviceId, MSmartDataCallback<List<Bundle>> callback) {
        new GetDeviceShareListTask(this, deviceId, callback).executeOnExecutor(threadPool);
    }

    @Override
    public void activeDevice(String snCode, MSmartCallback callback) {
        new BindLocalDeviceTask(this,snCode,callback).executeOnExecutor(threadPool);
    }

    @Override
    public void activeDeviceBySn(String deviceSn, String type, String snCode, MSmartCallback callback) {
        // The task's constructor takes deviceSn, snCode and then type, which is not the order of
        // this method's parameters.
        new BindDeviceTask(this, deviceSn, snCode, type, callback).executeOnExecutor(threadPool);
    }

    @Override
    public void deleteDevice(String devicID, MSmartCallback callback) {
        new UnbindDeviceTask(this,devicID,callback).executeOnExecutor(threadPool);
    }

    @Override
    public void inviteDeviceUser(String devicID, String account, MSmartCallback callback) {
        new ShareDeviceTask(this,devicID,account,callback).executeOnExecutor(threadPool);
    }

    @Override
    public void confirmDeviceInvitation(String devicID, String type, boolean agree, MSmartCallback callback) {
        // Type is passed before the device ID, the reverse of this method's parameter order.
        new AcceptDeviceShareTask(this,type,devicID,agree,callback).executeOnExecutor(threadPool);
    }

    @Override
    public void applyDevice(String devicID, String userID, MSmartCallback callback) {
        new RequestDeviceShareTask(this,devicID,userID,callback).executeOnExecutor(threadPool);
    }

    @Override
    public void confirmDeviceApply(String devicID, String userID, boolean agree, MSmartCallback callback) {
        new ResponseDeviceShareTask(this,devicID,userID,agree,callback).executeOnExecutor(threadPool);
    }

    @Override
    public void deleteDeviceUser(String devicID, String userID, MSmartCallback callback) {
        // User ID is passed before the device ID, the reverse of this method's parameter order.
        new CancelDeviceShareTask(this,userID,devicID,callback).executeOnExecutor(threadPool);
    }

    @Override
    public void getDeviceBindInfo(String devicID, MSmartDataCallback callback) {
        new QueryDeviceBindUserTask(this,devicID,callback).executeOnExecutor(threadPool);
    }
    
    public static String getCurrentUserId(){
    	return SDKContext.getInstance().getUserID();
    }

    /**
     * Synchronized, so two login events cannot interleave their clearing and reloading steps on
     * the same instance. Returns null on success and an HTTP error message if the device-type
     * request fails. On failure the local tables have already been cleared.
     */
    public synchronized MSmartErrorMessage syncDataAfterLogin() {
        DevicePoolManager.getInstance().init();//init device pool
        /* 清除DB内容 */
        deviceTypeNameDao.deleteAll();
		userAccountDao.deleteAll();
        userDao.deleteAll();
        userFriendDao.deleteAll();
        
        List<UserDevice> userDeviceList = userDeviceDao.queryAll();
        List<String>     hiddenDeviceID = new ArrayList<String>();
        // A bound entry loses both its user-device row and its Device row. An unbound entry keeps
        // its user-device row, but its serial number is collected so that its Device row is
        // removed in the second pass. For example, a bound entry A and an unbound entry B leave
        // only B's user-device row.
        for(UserDevice userDevice : userDeviceList){
        	if(userDevice.isBind()){
	        	userDeviceDao.delete(userDevice);

	            deviceDao.delete(userDevice.getDeviceSN());
        	}else{
        		hiddenDeviceID.add(userDevice.getDeviceSN());
        	}
        }
        List<Device> deviceInfoList = deviceDao.queryAll();
        if(deviceInfoList != null && !deviceInfoList.isEmpty()){
        	for(Device deviceInfo : deviceInfoList){
        		// The collected list holds serial numbers, despite its name, and is compared
        		// against each Device's serial number.
        		if(hiddenDeviceID.contains(deviceInfo.getDeviceSN())){
        			deviceDao.delete(deviceInfo.getDeviceSN());
        		}
        	}
        }
        userDeviceList.clear();
        /*--同步服务器数据--*/
        /* 查询支持的设备类型数据 */
        HttpSession<DeviceTypeListResult> session = deviceRequest.getAllDevTypeReqContext().submitRequest(null);
        if (session.getResponse().isSuccess()){
            DeviceTypeListResult result = (DeviceTypeListResult) session.getResponse().getResult();
            List<DeviceTypeListResult.DeviceType> deviceTypeList = result.list;
            
            if (deviceTypeList != null && !deviceTypeList.isEmpty()) {
                // Each cloud device type is stored as one DeviceTypeName row mapping the type code
                // to its name.
                for (DeviceTypeListResult.DeviceType d : deviceTypeList) {
                    DeviceTypeName deviceTypeName = new DeviceTypeName();
                    deviceTypeName.setDeviceType(d.type);
                    deviceTypeName.setDeviceTypeName(d.name);
                    deviceTypeNameDao.add(deviceTypeName);
                }
                deviceTypeList.clear();
            }
        } else {
            return ConvertUtils.getHttpErrorMessage(session.getResponse());
        }
        // Null is also returned when the type list is null or empty.
        return null;
    }

    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        // Stays null for unknown event codes and for any successful handling.
        MSmartErrorMessage errorMessage = null;
        switch (event.eventCode) {
            /* Step1.登录成功时处理数据 */
            case 4097:
                errorMessage = syncDataAfterLogin();
                break;
            /* Step2.注销成功时处理 */
            case 4098:
                DevicePoolManager.getInstance().release();
                break;

            // Records a device locally and links it to the current user. The "device" extra is
            // required, and the "deviceScanResult" extra is optional.
            case 4100: {
            	Device deviceInfo = (Device) event.getExtraData().getSerializable("device");
            	DeviceScanResult deviceScanResult = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");
            	if(deviceInfo == null){
            		throw new IllegalArgumentException("Illegal params!");
            	}
            	
            	// When a scan result is present, the name derived from it replaces the device's
            	// own name before anything is saved.
            	if(deviceScanResult != null){
            		deviceInfo.setDeviceName(Utils.getDeviceName(deviceScanResult));
            	}
            	
            	// The user-device row is written only if the device write succeeds. If either
            	// write fails, the caller gets error 5377.
            	boolean flag = deviceDao.addOrUpdate(deviceInfo);
            	if( flag ){
            		UserDevice userDevice = new UserDevice(getCurrentUserId(),deviceInfo.getDeviceSN());
            		userDevice.setDeviceName(deviceInfo.getDeviceName());
            		// This role makes the device show as manager-owned in
            		// getAllDeviceListFromLocal.
            		userDevice.setRoleID("1003");
            		flag = userDeviceDao.addOrUpdate(userDevice);
            	}
            	if( !flag ){
            		errorMessage = new MSmartErrorMessage(5377, "DB ERROR", null);
            	}
            	break;
            }
            // Refreshes a device from the cloud by its device ID. The "device" extra is required
            // here as well.
            case 4101: {
            	Device deviceInfo = (Device) event.getExtraData().getSerializable("device");
            	DeviceScanResult deviceScanResult = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");
            	if(deviceInfo == null){
            		throw new IllegalArgumentException("Illegal params!");
            	}
            	
            	if(deviceScanResult != null){
            		deviceInfo.setDeviceName(Utils.getDeviceName(deviceScanResult));
            	}
            	
                HttpSession<DeviceBindInfoResult> httpSession = deviceRequest.getDevBindInfoReqContext(deviceInfo.getDeviceID()).submitRequest(null);
                if (httpSession.getResponse().isSuccess()){
                    LogUtils.i(tag,"bind device：get bind info success! ");
                    DeviceBindInfoResult deviceBindInfoResult = (DeviceBindInfoResult) httpSession.getResponse().getResult();
                	// If the bind info carries no device, nothing is added or saved, and null is
                	// returned.
                	if(deviceBindInfoResult.getDevice() != null){
                		DevicePoolManager.getInstance().addDevice(deviceInfo);

		                // Sets WAN-online from the bind info and sends the matching online or
		                // offline notification before the device is saved.
		                if (deviceBindInfoResult.isOnline()) {
		                    deviceInfo.setWanOnline(true);
		                    ConvertUtils.notifyDeviceOnline(deviceInfo);
		                } else {
		                    deviceInfo.setWanOnline(false);
		                    ConvertUtils.notifyDeviceOffline(deviceInfo);
		                }
		                deviceDao.addOrUpdate(deviceInfo);
                	}
                } else {
                    // The error message comes from the HTTP response and is both logged and
                    // returned.
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(tag,"bind device：get bind info failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                break;
            }
            default:
                break;
        }
        return errorMessage;
    }

    @Override
    public void registerDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // Wraps the listener in DeviceScanCallbackAdapter together with this instance, then starts
        // scanning for configured devices.
        DeviceConfiguredHelper.getInstance().startScanConfiguredDevice(new DeviceScanCallbackAdapter(this, listener));
    }

    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
    	// Stops the configured-device scan. The listener argument is not used.
    	DeviceConfiguredHelper.getInstance().stopScanConfiguredDevice();
    }

    @Override
    public void updateDeviceStateByDeviceID(String deviceId, Map cmdMap, MSmartDataCallback<Map> callback) {
        // This method and the state and send methods after it delegate directly, with no local
        // database access.
        DevicePoolManager.getInstance().updateDeviceStateByDeviceId(deviceId, cmdMap, callback);
    }

    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceId) {
        return DevicePoolManager.getInstance().getCacheDeviceStateByDeviceId(deviceId);
    }

    @Override
    public void queryDeviceStateByDeviceID(String deviceId, boolean refreshFlag, MSmartDataCallback<Map> callback) {
        DevicePoolManager.getInstance().queryDeviceByDeviceId(deviceId, refreshFlag, callback);
    }

    @Override
    public void sendDeviceData(String deviceId, byte[] msgBytes, MSmartDataCallback<byte[]> callback) {
        SendDataHelper.sendDevData(deviceId, msgBytes, callback);
    }
}
