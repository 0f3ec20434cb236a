/*
 * Implements the family-scoped device API on top of MSmartDeviceManagerImpl. Most public calls
 * wrap their arguments in a task object, hand it this instance, and run it on the shared worker
 * executor; results come back through the supplied callbacks. The task objects reach the private
 * DAOs, request objects and lock through the static accessors below. Local reads walk the
 * user-family and family-device relation tables under lock. dispatchSDKEvent reacts to SDK event
 * codes by resyncing local tables from the cloud, releasing the device pool, or storing a newly
 * configured device with its family relation. Device state queries and raw data sends go straight
 * to DevicePoolManager and SendDataHelper.
 */
package com.branoro.msmartsdk.business.impl;

import android.content.Context;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.FamilyRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.family.AllFamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.DeviceTypeNameDao;
import com.branoro.msmartsdk.access.dao.FamilyDao;
import com.branoro.msmartsdk.access.dao.FamilyDeviceDao;
import com.branoro.msmartsdk.access.dao.UserAccountDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserFamilyDao;
import com.branoro.msmartsdk.access.dao.UserFriendDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.business.internal.tranport.SendDataHelper;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import unnamed.FamilyDeviceListTask;
import unnamed.FamilyDeviceListTask2;
import unnamed.DeviceQueryTask;
import unnamed.ActivateDeviceBySnTask;
import unnamed.Bind2GDeviceTask;
import unnamed.CheckBindInfoTask;
import unnamed.DeleteDeviceTask3;
import unnamed.FamilyBindInfoTask;
import unnamed.ScanResultCallback;

/**
 * 设备管理实现类
 *
 */
public class MSmartFamilyDeviceManagerImpl extends MSmartDeviceManagerImpl implements MSmartFamilyDeviceManager{

    /**
     * Log tag for this class, also handed to the task classes through getTag so their log lines
     * share it.
     */
    private final String tag = MSmartFamilyDeviceManagerImpl.class.getSimpleName();
    //工作线程池
    private ExecutorService workerThread = ThreadCache.getWorkerThread();
    /**
     * Monitor guarding the multi-table walk in getAllDeviceListFromLocal. Task classes can take
     * the same monitor through getLock. syncFromServer synchronizes on the instance instead, not
     * on this object.
     */
    private final Object lock = new Object();
    //access层设备表操作
    private DeviceDao deviceDao = DBManager.getInstance().getDeviceDao();
    //access层用户家相关表操作
    private UserFamilyDao userFamilyDao = DBManager.getInstance().getUserFamilyDao();
    //access层家-设备关联表操作
    private FamilyDeviceDao familyDeviceDao = DBManager.getInstance().getFamilyDeviceDao();
    //access层家表操作
    private FamilyDao familyDao = DBManager.getInstance().getFamilyDao();
    //access层用户表
    private UserAccountDao userAccountDao = DBManager.getInstance().getUserAccountDao();
    //access层设备类型表
    private DeviceTypeNameDao deviceTypeNameDao = DBManager.getInstance().getDeviceTypeNameDao();
    //access层好友表
    private UserFriendDao userFriendDao = DBManager.getInstance().getUserFriendDao();
    //access层用户信息表
    private UserDao userDao = DBManager.getInstance().getUserDao();
    //家相关请求
    private FamilyRequest familyRequest = new FamilyRequest();
    //设备相关请求
    private DeviceRequest deviceRequest = new DeviceRequest();
    //用户相关请求
    private UserRequest userRequest = new UserRequest();

    // accessors used by the task classes
    public static DeviceRequest getDeviceRequest(MSmartFamilyDeviceManagerImpl impl) {
        // These static accessors take the instance as an argument so the task classes can reach
        // its private fields. Each returns the live field, so tasks share the same DAO and request
        // objects as this manager.
        return impl.deviceRequest;
    }

    public static String getCurrentUserId() {
        // Reads the user ID from SDKContext on every call rather than caching it, so a task sees
        // the value current when it runs.
        return SDKContext.getInstance().getUserID();
    }

    public static String getTag(MSmartFamilyDeviceManagerImpl impl) {
        return impl.tag;
    }

    public static Object getLock(MSmartFamilyDeviceManagerImpl impl) {
        // Tasks that change the relation tables can synchronize on this object so they do not
        // interleave with getAllDeviceListFromLocal.
        return impl.lock;
    }

    // Names the extracted inner classes (package unnamed) call these accessors by.

    public static FamilyDeviceDao getFamilyDeviceDao(MSmartFamilyDeviceManagerImpl impl) {
        return impl.familyDeviceDao;
    }

    public static DeviceDao getDeviceDao(MSmartFamilyDeviceManagerImpl impl) {
        return impl.deviceDao;
    }

    public static UserFamilyDao getUserFamilyDao(MSmartFamilyDeviceManagerImpl impl) {
        return impl.userFamilyDao;
    }

    /**
     * All DAO and request fields are set in their declarations, so construction already fetches
     * the DAOs from the DBManager singleton. The context goes only to the superclass.
     */
    public MSmartFamilyDeviceManagerImpl(Context context) {
        super(context);
    }


    @Override
    public void getAllDeviceList(MSmartDataCallback<List<Bundle>> deviceCallback) {
        // Runs the cloud device-list fetch asynchronously on workerThread, and the list arrives
        // through deviceCallback rather than a return value. The other async methods below follow
        // the same pattern with their own task class.
        FamilyDeviceListTask getFamilyDeviceListTask = new FamilyDeviceListTask(this, deviceCallback);
        getFamilyDeviceListTask.executeOnExecutor(workerThread);
    }

    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        // Builds the result from local tables only. For each family linked to the current user,
        // every family-device relation is resolved to its Device row by serial number. Each row is
        // converted to a Bundle carrying the relation's activation flag and family ID. A device
        // linked to two of the user's families yields two Bundles, and a user with no families
        // yields an empty list.
        List<Bundle> deviceList = new ArrayList<Bundle>();
        // All three tables are read inside one lock so that tasks also holding lock cannot change
        // the relations partway through the walk.
        synchronized (lock) {
            List<UserFamily> userFamilyRelations = userFamilyDao.queryByUser(SDKContext.getInstance().getUserID());
            for (UserFamily userFamily : userFamilyRelations) {
                List<FamilyDevice> familyDeviceRelations = familyDeviceDao.queryByFamily(userFamily.getFamilyID());
                for (FamilyDevice relation : familyDeviceRelations) {
                    Device data = deviceDao.query(relation.getDeviceSN());
                    Bundle device = ConvertUtils.convertDataFamilyDeviceToBundle(data, true, relation.isActivated(), relation.getFamilyID());
                    deviceList.add(device);
                }
            }
            return deviceList;
        }
    }

    @Override
    public void getFamilyDeviceList(String familyID, MSmartDataCallback<List<Bundle>> deviceCallback) {
        // Same flow as getAllDeviceList, but the family ID is passed to the task to limit the list
        // to one family.
        FamilyDeviceListTask2 getFamilyDeviceListTask2 = new FamilyDeviceListTask2(this, familyID, deviceCallback);
        getFamilyDeviceListTask2.executeOnExecutor(workerThread);
    }

    @Override
    public void getDeviceByID(String deviceId, MSmartDataCallback<Bundle> deviceCallback) {
        DeviceQueryTask deviceQueryTask = new DeviceQueryTask(this, deviceCallback, deviceId);
        deviceQueryTask.executeOnExecutor(workerThread);
    }

    @Override
    public void activeDevice(String deviceID, String homegroupID, MSmartCallback callback) {
        // The activation task receives deviceID and homegroupID in that order and reports success
        // or failure through callback.
        ActivateDeviceBySnTask activateDeviceBySnTask = new ActivateDeviceBySnTask(this, deviceID, homegroupID, callback);
        activateDeviceBySnTask.executeOnExecutor(workerThread);
    }

    @Override
    public void add2GDeviceByQRCode(String QRCode, String familyId, MSmartDataCallback<Bundle> deviceCallback) {
        // QRCode and familyId go to the 2G binding task unchanged, and the bound device's Bundle
        // comes back through deviceCallback.
        Bind2GDeviceTask bind2GDeviceTask = new Bind2GDeviceTask(this, QRCode, familyId, deviceCallback);
        bind2GDeviceTask.executeOnExecutor(workerThread);
    }

    @Override
    public void addDevice(String APSSID, String APSSWD, String homegroupID, MSmartStepDataCallback<Bundle> stepCallback) {
        // Adding a device starts with a bind-info check task that also receives the access point
        // SSID and password. Progress is reported step by step through stepCallback.
        CheckBindInfoTask checkBindInfoTask = new CheckBindInfoTask(this, APSSID, APSSWD, homegroupID, stepCallback);
        checkBindInfoTask.executeOnExecutor(workerThread);
    }

    @Override
    public void stopAddDevice() {
        // Stops configuration on the shared DeviceConfiguredHelper singleton. It takes no device
        // or task argument, so it applies to whatever configuration that helper is running.
        DeviceConfiguredHelper.getInstance().stopConfigureDevice();
    }

    @Override
    public void deleteDevice(String deviceId, MSmartCallback deviceCallback) {
        // The deletion task gets only the device ID and reports through deviceCallback.
        DeleteDeviceTask3 deleteDeviceTask3 = new DeleteDeviceTask3(this, deviceId, deviceCallback);
        deleteDeviceTask3.executeOnExecutor(workerThread);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDeviceBindInfo(String deviceId, MSmartDataCallback callback) {
        // The callback is passed through as a raw MSmartDataCallback, hence the unchecked
        // suppression.
        FamilyBindInfoTask familyBindInfoTask = new FamilyBindInfoTask(this, deviceId, callback);
        familyBindInfoTask.executeOnExecutor(workerThread);
    }

    /**
     * SDK Event target listener.
     * it will be invoke when any SDK Event happened.
     *
     * @param event
     */
    @SuppressWarnings("all")
    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        // err stays null for unlisted event codes and for 4098, so those return no error.
        MSmartErrorMessage err = null;
        switch (event.eventCode) {
            case 4097: {
                // Event 4097 runs the full resync, and its error, if any, goes back to the event
                // sender.
                err = syncFromServer();
                break;
            }
            case 4098: {
                // Event 4098 only releases the device pool and stores nothing.
                DevicePoolManager.getInstance().release();
                break;
            }
            case 4100: {

                // Event 4100 stores a configured device locally without calling the cloud. The
                // device row is saved first, then a relation to a family, and a failure of either
                // DAO yields a 5377 "DB ERROR" message.
                Device device = (Device) event.getExtraData().getSerializable("device");

                LogUtils.i(tag, "mDevice:" + device);
                DeviceScanResult dsr = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");
                // A missing "device" extra throws instead of returning an error message.
                if (device == null){
                    throw new IllegalArgumentException("Illegal params!");
                }
                if (dsr != null) {
                    // When a scan result is present, the name derived from it replaces the
                    // device's name before the device is stored.
                    device.setDeviceName(Utils.getDeviceName(dsr));
                }
                boolean isOk = deviceDao.addOrUpdate(device);
                if (isOk) {
                    String familyID = null;
                    // A "familyId" extra takes precedence over the current family. Because only
                    // the key is checked, an explicitly stored null is used as null rather than
                    // falling back.
                    if (event.getExtraData().containsKey("familyId")) {
                        familyID = event.getExtraData().getString("familyId");
                    } else {
                        familyID = SDKContext.getInstance().getCurrentFamilyId();
                    }
                    FamilyDevice relation = new FamilyDevice(familyID, device.getDeviceSN());
                    // The relation is written only when the device row was saved, so a failed
                    // device write leaves no relation behind.
                    isOk = familyDeviceDao.addOrUpdate(relation);
                }
                if (isOk) {
                    err = null;
                } else {
                    err = new MSmartErrorMessage(5377, "DB ERROR", null);
                }
                break;
            }
            case 4101: {

                // Event 4101 activates the device in the cloud by serial number and stores it with
                // the server's ID. It then queries bind info to set the device's WAN online state.
                Device device = (Device) event.getExtraData().getSerializable("device");
                if (device == null){
                    throw new IllegalArgumentException("Illegal params!");
                }
                DeviceScanResult dsr = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");
                if (dsr != null) {
                    device.setDeviceName(Utils.getDeviceName(dsr));
                }
                String family = null;
                if (event.getExtraData().containsKey("familyId")) {
                    family = event.getExtraData().getString("familyId");
                } else {
                    family = SDKContext.getInstance().getCurrentFamilyId();
                }

                // The activation request carries the target family, SN, name (possibly just
                // replaced from the scan result), type and subtype.
                HttpSession<BindDeviceResult> bindSession = deviceRequest.getActivateDevBySNReqContext(family,
                        device.getDeviceSN(), device.getDeviceName(), device.getDeviceType0x(), device.getDeviceSubtype()).submitRequest(null);
                if (bindSession.getResponse().isSuccess()) {
                    LogUtils.i(tag, "active device by SN success! ");
                    // The server's id becomes the device ID, and the bind-info request below is
                    // keyed on it.
                    device.setDeviceID(bindSession.getResponse().getResult().id);
                    if (deviceDao.addOrUpdate(device)) {
                        FamilyDevice relation = new FamilyDevice(family, device.getDeviceSN());
                        // If the device row saved but the relation did not, the device row is
                        // deleted again and DB ERROR is returned, so neither table keeps half the
                        // pair. If the device row itself fails to save, the code carries on
                        // without a relation.
                        if (!familyDeviceDao.addOrUpdate(relation)) {
                            deviceDao.delete(device.getDeviceSN());
                            return new MSmartErrorMessage(5377, "DB ERROR", null);
                        }
                    }

                    HttpSession<DeviceBindInfoResult> bindInfoSession = deviceRequest.getDevBindInfoReqContext(device.getDeviceID()).submitRequest(null);
                    if (bindInfoSession.getResponse().isSuccess()) {
                        LogUtils.i(tag, "get bind info success! " + device);
                        LogUtils.i(tag, "get bind info success! isOnline:" + bindInfoSession.getResponse().getResult().isOnline());
                        // The online flag drives both the stored wanOnline value and which
                        // ConvertUtils notification is sent, so listeners and the table agree.
                        if (bindInfoSession.getResponse().getResult().isOnline()) {
                            device.setWanOnline(true);
                            ConvertUtils.notifyDeviceOnline(device);
                        } else {
                            device.setWanOnline(false);
                            ConvertUtils.notifyDeviceOffline(device);
                        }
                        deviceDao.update(device);
                        // The activated relation is written with the family ID from SDKContext,
                        // and the method returns null at once instead of reaching the break.
                        FamilyDevice relation = new FamilyDevice(SDKContext.getInstance().getCurrentFamilyId(), device.getDeviceSN());
                        relation.setActivated(true);
                        familyDeviceDao.addOrUpdate(relation);
                        return null;
                    } else {
                        // the device is already activated, so the failure is only logged
                        MSmartErrorMessage bindInfoErr = ConvertUtils.getHttpErrorMessage(bindInfoSession.getResponse());
                        // Execution then reaches the break with err still null, so the event
                        // reports no error.
                        LogUtils.e(tag, "active device by SN: get bind info failed! errorCode ="
                                + bindInfoErr.getErrorCode() + "message = " + bindInfoErr.getErrorMessage());
                    }
                } else {
                    // On activation failure the HTTP response is converted into the returned
                    // error, and nothing is stored locally in this branch.
                    err = ConvertUtils.getHttpErrorMessage(bindSession.getResponse());
                    LogUtils.e(tag, "active device by SN failed! errorCode =" + err.getErrorCode() + "message = " + err.getErrorMessage());
                }
                break;
            }
        }
        return err;
    }

    /**
     * Rebuilds the local tables from the cloud. It is synchronized on the instance, so two resyncs
     * on the same manager cannot overlap. The type, account, user, family, friend and user-family
     * tables are wiped first. If a later request fails, that error is returned with those tables
     * already cleared and only the earlier responses stored.
     */
    private synchronized MSmartErrorMessage syncFromServer() {
        // The device pool is initialised before any table is rebuilt.
        DevicePoolManager.getInstance().init();//init device pool
        deviceTypeNameDao.deleteAll();//clear device type table
        userAccountDao.deleteAll();//clear user account table
        userDao.deleteAll();
        familyDao.deleteAll();
        userFriendDao.deleteAll();
        userFamilyDao.deleteAll();
        //delete relating device table and homegroup device relations.

        List<FamilyDevice> familyDeviceRelations = familyDeviceDao.queryAll();

        // Activated relations and their device rows are removed outright, while unactivated
        // relations are kept and their SNs collected. For example, relations A (activated) and B
        // (not) leave only B's relation row, with B in notActiveListSns.
        List<String> notActiveListSns = new ArrayList<String>();
        for (FamilyDevice relation : familyDeviceRelations) {
            if (relation.isActivated()) {
                familyDeviceDao.delete(relation);
                deviceDao.delete(relation.getDeviceSN());
            } else {
                notActiveListSns.add(relation.getDeviceSN());
            }
        }

        // Device rows whose SN is in that list are then deleted as well, while their relation rows
        // remain. Device rows with no relation at all are left untouched.
        List<Device> notActiveDevices = deviceDao.queryAll();
        if (notActiveDevices != null && !notActiveDevices.isEmpty()) {
            for (Device device : notActiveDevices) {
                if (notActiveListSns.contains(device.getDeviceSN())) {
                    deviceDao.delete(device.getDeviceSN());
                }
            }
        }

        // Clears only the in-memory list; the relation table is unaffected.
        familyDeviceRelations.clear();

        // All four requests are submitted before any response is checked. Responses are then
        // handled in a fixed order: type names, user info, families, devices. The first failure
        // ends the sync.
        HttpSession<DeviceTypeListResult> deviceTypeSession = deviceRequest.getAllDevTypeReqContext().submitRequest(null);
        HttpSession<UserInfoResult> userInfoSession = userRequest.getUserInfoRequestContext().submitRequest(null);
        HttpSession<FamilyListResult> familyListSession = familyRequest.getFamilyListReqContext().submitRequest(null);
        HttpSession<AllFamilyDevListResult> familyDeviceListSession = deviceRequest.getAllFamilyDevReqContext().submitRequest(null);


        if (deviceTypeSession.getResponse().isSuccess()) { //Get Device Type Name

            // Each server device type becomes a DeviceTypeName row. A null or empty list adds
            // nothing and still counts as success.
            List<DeviceTypeListResult.DeviceType> list = deviceTypeSession.getResponse().getResult().list;
            if (list != null && !list.isEmpty()) {
                for (DeviceTypeListResult.DeviceType data : list) {
                    DeviceTypeName deviceTypeName = new DeviceTypeName();
                    deviceTypeName.setDeviceType(data.type);
                    deviceTypeName.setDeviceTypeName(data.name);
                    deviceTypeNameDao.add(deviceTypeName);
                }
                list.clear();

            }
        } else {
            return ConvertUtils.getHttpErrorMessage(deviceTypeSession.getResponse());
        }

        if (userInfoSession.getResponse().isSuccess()) { //Get User Info
            UserInfoResult userInfo = userInfoSession.getResponse().getResult();
            User data = new User();
            // The user ID comes from SDKContext, not from the response, while the remaining fields
            // are copied from the response.
            data.setUserID(SDKContext.getInstance().getUserID());
            data.setUserMobile(userInfo.mobile);
            data.setUserEmail(userInfo.email);
            data.setUserAddress(userInfo.address);
            data.setUserAge(userInfo.age);
            data.setUserNickName(userInfo.nickname);
            data.setUserSignature(userInfo.signature);
            data.setUserSex(userInfo.sex);
            data.setUserTelephone(userInfo.phone);
            userDao.add(data);
        } else {
            return ConvertUtils.getHttpErrorMessage(userInfoSession.getResponse());
        }

        if (familyListSession.getResponse().isSuccess()) { //Get Family List
            List<FamilyListResult.Family> list = familyListSession.getResponse().getResult().list;
            if (list != null && !list.isEmpty()) {
                for (FamilyListResult.Family familyItem : list) {
                    // Each family yields a Family row plus a UserFamily row linking it to the
                    // current user with the server's default flag and role ID.
                    Family family = new Family();
                    family.setFamilyID(familyItem.id);
                    family.setFamilyName(familyItem.name);
                    family.setFamilyNumber(familyItem.number);
                    family.setFamilyCreateTime(familyItem.createTime);
                    family.setFamilyCoordinate(familyItem.coordinate);
                    family.setFamilyAddress(familyItem.address);
                    family.setFamilyDescription(familyItem.des);
                    familyDao.add(family);

                    UserFamily userFamily = new UserFamily();
                    userFamily.setFamilyID(familyItem.id);
                    userFamily.setUserID(SDKContext.getInstance().getUserID());
                    userFamily.setDefaultFamily(familyItem.isDefault());
                    userFamily.setRoleID(familyItem.roleId);
                    userFamilyDao.add(userFamily);
                    if (familyItem.isDefault()) {
                        // A default family also becomes the SDK's current family. If several are
                        // marked default the last one wins, and if none is, the current family ID
                        // keeps its earlier value.
                        SDKContext.getInstance().setCurrentFamilyId(familyItem.id);
                    }
                }
            }
        } else {
            return ConvertUtils.getHttpErrorMessage(familyListSession.getResponse());
        }

        if (familyDeviceListSession.getResponse().isSuccess()) { //Get Family Device List
            List<AllFamilyDevListResult.FamilyDevice> list = familyDeviceListSession.getResponse().getResult().homeList;
            if (list != null && !list.isEmpty()) {
                for (AllFamilyDevListResult.FamilyDevice data : list) {
                    List<AllFamilyDevListResult.Device> homegroupDeviceList = data.applianceList;
                    // Families with a null or empty appliance list add nothing.
                    if (homegroupDeviceList == null || homegroupDeviceList.isEmpty()) {
                        continue;
                    }
                    for (AllFamilyDevListResult.Device device : homegroupDeviceList) {

                        Device mDevice = device.getDevice();

                        //to generate relation
                        FamilyDevice relation = new FamilyDevice();
                        // Every device taken from the server list is recorded as activated in the
                        // family it was listed under.
                        relation.setActivated(true);
                        relation.setFamilyID(data.homegroupId);
                        relation.setDeviceSN(mDevice.getDeviceSN());

                        // SNs that still have an unactivated relation row go through update rather
                        // than add, because that relation row is still in the table. Continuing
                        // the example, B is updated while any other SN is inserted.
                        if (notActiveListSns.contains(mDevice.getDeviceSN())) {
                            deviceDao.update(mDevice);
                            familyDeviceDao.update(relation);
                        } else {
                            deviceDao.add(mDevice);
                            familyDeviceDao.add(relation);
                        }
                    }
                }
            }
        } else {
            return ConvertUtils.getHttpErrorMessage(familyDeviceListSession.getResponse());
        }
        // null tells the caller every step succeeded.
        return null;
    }

    @Override
    public void registerDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // Each registration starts a scan of configured devices with a fresh ScanResultCallback
        // wrapping this manager and the listener.
        DeviceConfiguredHelper.getInstance().startScanConfiguredDevice(new ScanResultCallback(this, listener));
    }

    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // The listener argument is not used, so the scan stops whichever listener is passed.
        DeviceConfiguredHelper.getInstance().stopScanConfiguredDevice();
    }

    @Override
    public void updateDeviceStateByDeviceID(String deviceId, Map requestDeviceStateInfo, MSmartDataCallback<Map> deviceStateListener) {
        // State updates, state queries and cached reads are delegated to the DevicePoolManager
        // singleton by device ID.
        DevicePoolManager.getInstance().updateDeviceStateByDeviceId(deviceId, requestDeviceStateInfo, deviceStateListener);
    }

    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceId) {
        // Returns synchronously whatever DevicePoolManager holds for this ID, unlike the
        // callback-based query below.
        return DevicePoolManager.getInstance().getCacheDeviceStateByDeviceId(deviceId);
    }

    @Override
    public void queryDeviceStateByDeviceID(String deviceId, boolean isNeedRefresh, MSmartDataCallback<Map> deviceStateListener) {
        DevicePoolManager.getInstance().queryDeviceByDeviceId(deviceId, isNeedRefresh, deviceStateListener);
    }

    @Override
    public void sendDeviceData(String deviceId, byte[] msg, MSmartDataCallback<byte[]> dataCallback) {
        // The raw bytes go to SendDataHelper unchanged, and the reply arrives through
        // dataCallback.
        SendDataHelper.sendDevData(deviceId,msg, dataCallback);
    }
}
