/*
 * Turns one raw cloud push payload into a typed push message, applies the local database and
 * device-pool changes that the push type calls for, and then dispatches SDK events. handlePushMsg
 * reads the JSON "message" string and splits it on semicolons into push type, sender user id and
 * JSON content. The type picks a DataPushMsg subclass for JsonParse, and a second switch on the
 * same type does the side effects through the DAO fields and DevicePoolManager. Pushes whose user
 * id differs from the SDK's current user are returned parsed but change nothing and raise no
 * event. Some branches submit an HTTP request and read its response right away before they write
 * rows.
 */
package com.branoro.msmartsdk.business.internal;

import android.os.Bundle;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.push.ApplianceActive;
import com.branoro.msmartsdk.access.cloud.push.ApplianceAdd;
import com.branoro.msmartsdk.access.cloud.push.ApplianceDelete;
import com.branoro.msmartsdk.access.cloud.push.ApplianceOnlineStatusOff;
import com.branoro.msmartsdk.access.cloud.push.ApplianceOnlineStatusOn;
import com.branoro.msmartsdk.access.cloud.push.ApplianceOwnerDelete;
import com.branoro.msmartsdk.access.cloud.push.ApplianceStatusReport;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserAskRequest;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserAskResponse;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserShareCancel;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserShareRequest;
import com.branoro.msmartsdk.access.cloud.push.ApplianceUserShareResponse;
import com.branoro.msmartsdk.access.cloud.push.DataPushMsg;
import com.branoro.msmartsdk.access.cloud.push.HomeDelete;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberAddRequest;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberAddResponse;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberDelete;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberJoinRequest;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberJoinResponse;
import com.branoro.msmartsdk.access.cloud.push.HomeMemberQuit;
import com.branoro.msmartsdk.access.cloud.push.Pro2Base;
import com.branoro.msmartsdk.access.cloud.push.UserLogin;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.common.JsonParse;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.FamilyDao;
import com.branoro.msmartsdk.access.dao.FamilyDeviceDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserDeviceDao;
import com.branoro.msmartsdk.access.dao.UserFamilyDao;
import com.branoro.msmartsdk.access.dao.UserFriendDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.access.entity.UserFriend;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import org.json.JSONObject;

/**
 * 推送消息的处理类
 */
public class MSmartPushMsgHandler {


    /**
     * The DAOs come from the DBManager singleton once, when the handler is constructed, and every
     * handlePushMsg call reuses them.
     */
    private DeviceDao deviceDao = DBManager.getInstance().getDeviceDao();
    private FamilyDeviceDao familyDeviceDao = DBManager.getInstance().getFamilyDeviceDao();
    private FamilyDao familyDao = DBManager.getInstance().getFamilyDao();
    private UserFamilyDao userFamilyDao = DBManager.getInstance().getUserFamilyDao();
    private UserDao userDao = DBManager.getInstance().getUserDao();
    private UserDeviceDao userDeviceDao = DBManager.getInstance().getUserDeviceDao();
    private UserFriendDao userFriendDao = DBManager.getInstance().getUserFriendDao();

    /**
     * 处理具体的推送消息，通知上层界面刷新的同时，也处理后续本地操作
     */
    public DataPushMsg handlePushMsg(String content) {
        // Stays null until JsonParse succeeds, and is returned at the end even when an exception
        // is caught, so the caller can get null or a parsed message whose local processing stopped
        // partway.
        DataPushMsg result = null;
        Class clazz = null;
        String pushType = null;
        try {
            // Content that is not valid JSON throws here; the outer catch logs it and the method
            // returns null.
            JSONObject jsonObject = new JSONObject(content);
            if (!jsonObject.has("message")) {
                LogUtils.e("MSmartPushMsgHandler", "push content no [message] key exists!");
                return null;
            }
            String message = jsonObject.getString("message");
            // The expected layout is "type;senderUserId;jsonContent;..." with at least four parts,
            // of which only the first three are read. For example, "appliance/delete;42;{...};x"
            // gives type "appliance/delete", sender "42" and content "{...}". The JSON part must
            // hold no semicolon, because it would be split there, and split drops trailing empty
            // parts, so "a;b;c;" yields only three parts and is rejected.
            String[] messageArray = message.split(";");
            // A message with fewer than four parts returns null without a log entry.
            if (messageArray.length < 4) {
                return null;
            }
            pushType = messageArray[0];
            // Maps the push type string to the class to parse into. Both "appliance/status/report"
            // and "appliance/vital/data/report" parse into ApplianceStatusReport. An unknown type
            // leaves clazz null, so the method returns null after the log.
            switch (pushType) {
                case "pro2base/msg/push":
                    clazz = Pro2Base.class;
                    break;
                case "homegroup/delete":
                    clazz = HomeDelete.class;
                    break;
                case "homegroup/member/delete":
                    clazz = HomeMemberDelete.class;
                    break;
                case "homegroup/member/add/send":
                    clazz = HomeMemberAddRequest.class;
                    break;
                case "homegroup/member/add/response":
                    clazz = HomeMemberAddResponse.class;
                    break;
                case "homegroup/member/join/send":
                    clazz = HomeMemberJoinRequest.class;
                    break;
                case "homegroup/member/join/response":
                    clazz = HomeMemberJoinResponse.class;
                    break;
                case "homegroup/member/quit":
                    clazz = HomeMemberQuit.class;
                    break;
                case "appliance/delete":
                    clazz = ApplianceDelete.class;
                    break;
                case "appliance/owner/delete":
                    clazz = ApplianceOwnerDelete.class;
                    break;
                case "appliance/add":
                    clazz = ApplianceAdd.class;
                    break;
                case "appliance/status/report":
                    clazz = ApplianceStatusReport.class;
                    break;
                case "appliance/active":
                    clazz = ApplianceActive.class;
                    break;
                case "appliance/user/ask/share":
                    clazz = ApplianceUserAskRequest.class;
                    break;
                case "appliance/user/ask/share/response":
                    clazz = ApplianceUserAskResponse.class;
                    break;
                case "appliance/user/share/send":
                    clazz = ApplianceUserShareRequest.class;
                    break;
                case "appliance/user/share/response":
                    clazz = ApplianceUserShareResponse.class;
                    break;
                case "appliance/user/share/cancel":
                    clazz = ApplianceUserShareCancel.class;
                    break;
                case "user/login":
                    clazz = UserLogin.class;
                    break;
                case "appliance/online/status/on":
                    clazz = ApplianceOnlineStatusOn.class;
                    break;
                case "appliance/online/status/off":
                    clazz = ApplianceOnlineStatusOff.class;
                    break;
                case "appliance/vital/data/report":
                    clazz = ApplianceStatusReport.class;
                    break;
                default:
                    LogUtils.e("MSmartPushMsgHandler", "no result class by push type:" + pushType);
                    break;
            }

            if (clazz == null) {
                return null;
            }

            // Only the third part is parsed as the message body. The cast to DataPushMsg holds for
            // every class picked by the switch above.
            result = (DataPushMsg) JsonParse.parse(new JSONObject(messageArray[2]), clazz, null);
            if (result != null) {
                // The raw parts are copied onto the result so that callers and the event extras
                // can see the type, the sender id, the body and the whole message string.
                result.setPushType(messageArray[0]);
                result.setPushUserId(messageArray[1]);
                result.setPushContent(messageArray[2]);
                result.setPushMessage(message);

                // getPushUserId is a split part and so is never null here. On a mismatch the
                // parsed result is returned early, so no database row, pool entry or event is
                // touched for another user's push.
                if (!result.getPushUserId().equals(SDKContext.getInstance().getUserID())) {
                    LogUtils.e("MSmartPushMsgHandler", "PUSH USERID NOT CURRENT USER ! CURRENT:"
                            + SDKContext.getInstance().getUserID() + " PUSHUSERID:" + result.getPushUserId());
                    return result;
                }

                // Each type that got past the first switch has a case below that sets this flag.
                // The default branch is reached only if the two switches stop listing the same
                // types, and then no event is dispatched.
                boolean didProcess = false;
                switch (pushType) {
                    // This type changes no local state; it only reaches the event dispatch at the
                    // end.
                    case "pro2base/msg/push":
                        didProcess = true;
                        Pro2Base pro2base = (Pro2Base) result;
                        pro2base.getPushType().split("/");
                        break;
                    case "homegroup/delete":
                        didProcess = true;
                        HomeDelete homeDelete = (HomeDelete) result;
                        // The family's device links and member links are removed before the family
                        // row itself, so no link row is left pointing at a family that no longer
                        // exists.
                        familyDeviceDao.deleteByFamily(homeDelete.getHomegroupId());
                        userFamilyDao.deleteByFamily(homeDelete.getHomegroupId());
                        familyDao.delete(new Family(homeDelete.getHomegroupId()));
                        break;
                    case "homegroup/member/delete":
                        didProcess = true;
                        HomeMemberDelete homeMemberDelete = (HomeMemberDelete) result;
                        // The row to delete is described by the homegroup id and the user id
                        // carried in the push, not by the current user.
                        UserFamily userFamilyDelete = new UserFamily();
                        userFamilyDelete.setFamilyID(homeMemberDelete.getHomegroupId());
                        userFamilyDelete.setUserID(homeMemberDelete.getUserId());
                        userFamilyDao.delete(userFamilyDelete);
                        break;
                    // Request-style pushes like this one change nothing locally; the flag lets
                    // them through to the event dispatch so the app can react.
                    case "homegroup/member/add/send":
                        didProcess = true;
                        break;
                    case "homegroup/member/add/response":
                        didProcess = true;
                        HomeMemberAddResponse homeMemberAddResponse = (HomeMemberAddResponse) result;
                        // Only an accepted invitation changes anything. User info is fetched from
                        // the cloud and the returned user is stored, and the family link is then
                        // made for the user id from the push. If the request fails or returns no
                        // result, nothing is written and nothing is logged.
                        if (homeMemberAddResponse.isAccept()) {
                            HttpSession<UserInfoResult> httpSession = (HttpSession<UserInfoResult>)
                                    new UserRequest().getUserInfoRequestContext().submitRequest(null);
                            if (httpSession.getResponse().isSuccess()) {
                                UserInfoResult userInfoResult = httpSession.getResponse().getResult();
                                if (userInfoResult != null) {
                                    userDao.addOrUpdate(userInfoResult.getUser());
                                    UserFamily userFamily = new UserFamily();
                                    userFamily.setFamilyID(homeMemberAddResponse.getHomegroupId());
                                    userFamily.setUserID(homeMemberAddResponse.getUserId());
                                    userFamilyDao.addOrUpdate(userFamily);
                                }
                            }
                        }
                        break;
                    case "homegroup/member/join/send":
                        didProcess = true;
                        break;
                    case "homegroup/member/join/response":
                        didProcess = true;
                        HomeMemberJoinResponse homeMemberJoinResponse = (HomeMemberJoinResponse) result;
                        // The sender of an accepted join response is the current user, as checked
                        // above, so the current user is linked to the homegroup with the fixed
                        // role id "1002".
                        if (homeMemberJoinResponse.isAccept()) {
                            UserFamily userFamily = new UserFamily();
                            userFamily.setFamilyID(homeMemberJoinResponse.getHomegroupId());
                            userFamily.setUserID(homeMemberJoinResponse.getPushUserId());
                            userFamily.setRoleID("1002");
                            userFamilyDao.addOrUpdate(userFamily);
                        }
                        break;
                    case "homegroup/member/quit":
                        didProcess = true;
                        // Mirrors member deletion: the link for the push's homegroup id and user
                        // id is removed, and the family row itself is kept.
                        HomeMemberQuit homeMemberQuit = (HomeMemberQuit) result;
                        UserFamily userFamily = new UserFamily();
                        userFamily.setFamilyID(homeMemberQuit.getHomegroupId());
                        userFamily.setUserID(homeMemberQuit.getUserId());
                        userFamilyDao.delete(userFamily);
                        break;
                    case "appliance/delete":
                        didProcess = true;
                        ApplianceDelete applianceDelete = (ApplianceDelete) result;
                        // The device is looked up by appliance id, but the family link and the
                        // pool entry are keyed by its serial number. The link row is removed
                        // first, then the device row, and last the live entry in
                        // DevicePoolManager.
                        Device deviceByDelete = deviceDao.queryByDeviceID(applianceDelete.getApplianceId());
                        if (deviceByDelete != null) {
                            FamilyDevice familyDevice = new FamilyDevice(applianceDelete.getHomegroupId(),
                                    deviceByDelete.getDeviceSN());
                            familyDeviceDao.delete(familyDevice);
                            deviceDao.delete(deviceByDelete);
                            //移除设备池设备
                            DevicePoolManager.getInstance().removeDeviceBySN(deviceByDelete.getDeviceSN());
                        } else {
                            LogUtils.e("MSmartPushMsgHandler", "appliance "
                                    + applianceDelete.getApplianceId() + " not exists local!");
                        }
                        break;
                    case "appliance/owner/delete":
                        didProcess = true;
                        ApplianceOwnerDelete applianceOwnerDelete = (ApplianceOwnerDelete) result;
                        // Existence is checked by appliance id, while both deletions use the
                        // serial number carried in the push rather than the one stored on the
                        // local device.
                        Device deviceBySN = deviceDao.queryByDeviceID(applianceOwnerDelete.getApplianceId());
                        if (deviceBySN != null) {
                            // The device row goes first, then every user link for that serial
                            // number. No pool entry is removed in this branch.
                            deviceDao.delete(applianceOwnerDelete.getSn());
                            userDeviceDao.deleteByDevice(applianceOwnerDelete.getSn());
                        } else {
                            LogUtils.e("MSmartPushMsgHandler", "appliance "
                                    + applianceOwnerDelete.getApplianceId() + " not exists local!");
                        }
                        break;
                    case "appliance/add":
                        didProcess = true;
                        ApplianceAdd applianceAdd = (ApplianceAdd) result;
                        // The push carries only ids, so the full device data is fetched from the
                        // cloud by appliance id before anything is stored. A failed response is
                        // logged with its code and message and nothing is written.
                        HttpSession<DeviceBindInfoResult> session = (HttpSession<DeviceBindInfoResult>)
                                new DeviceRequest().getDevBindInfoReqContext(applianceAdd.getApplianceId())
                                        .submitRequest(null);
                        if (session.getResponse().isSuccess()) {
                            DeviceBindInfoResult deviceBindInfoResult = session.getResponse().getResult();
                            if (deviceBindInfoResult != null) {
                                // The Device is built from the bind-info response, with the
                                // protocol version fixed to "0" and the WAN-online flag taken from
                                // the response.
                                Device device = new Device();
                                device.setDeviceSN(deviceBindInfoResult.getDevice().getDeviceSN());
                                device.setDeviceID(applianceAdd.getApplianceId());
                                device.setDeviceName(deviceBindInfoResult.name);
                                device.setDeviceSSID(deviceBindInfoResult.getDevice().getDeviceSSID());
                                device.setDeviceType(deviceBindInfoResult.type);
                                device.setDeviceProtocolVersion("0");
                                device.setDeviceSubtype(deviceBindInfoResult.modelNumber);
                                device.setWanOnline(deviceBindInfoResult.isOnline());
                                device.setDeviceDescription(deviceBindInfoResult.des);
                                deviceDao.addOrUpdate(device);

                                FamilyDevice familyDevice = new FamilyDevice();
                                // The link is marked activated only when activeStatus is exactly
                                // "1". If activeStatus is null, equals throws, the outer catch
                                // logs it, and the device row written just above stays without its
                                // family link or pool entry.
                                familyDevice.setActivated(deviceBindInfoResult.activeStatus.equals("1"));
                                familyDevice.setFamilyID(applianceAdd.getHomegroupId());
                                familyDevice.setDeviceSN(deviceBindInfoResult.getDevice().getDeviceSN());
                                familyDeviceDao.addOrUpdate(familyDevice);

                                // The device joins the pool only after both rows are saved.
                                DevicePoolManager.getInstance().addDevice(device);
                            }
                        } else {
                            LogUtils.e("MSmartPushMsgHandler", "getApplianceInfo error:"
                                    + session.getResponse().getCode() + " " + session.getResponse().getMessage());
                        }

                        break;
                    case "appliance/status/report":
                        didProcess = true;
                        break;
                    case "appliance/vital/data/report":
                        didProcess = true;
                        break;
                    case "appliance/active":
                        didProcess = true;
                        ApplianceActive applianceActive = (ApplianceActive) result;
                        // Activation is handled only for a device already stored locally;
                        // otherwise it is only logged.
                        Device device = deviceDao.queryByDeviceID(applianceActive.getApplianceId());
                        if (device != null) {
                            // The build flag picks the model. In family mode the device's link
                            // moves from the old homegroup to the new one and ends up activated.
                            // Otherwise the push user's device link and the device row are
                            // removed.
                            if (BuildConfig.IS_FAMILY_TYPE) {
                                familyDeviceDao.delete(new FamilyDevice(applianceActive.getOldHomegroupId(),
                                        device.getDeviceSN()));
                                FamilyDevice applianceActiveFamilyDevice = familyDeviceDao.get(
                                        applianceActive.getNewHomegroupId(), device.getDeviceSN());

                                // An existing link in the new homegroup is updated only when it is
                                // not yet activated, which saves a redundant write. A missing link
                                // is inserted already activated.
                                if (applianceActiveFamilyDevice != null) {
                                    if (!applianceActiveFamilyDevice.isActivated()) {
                                        applianceActiveFamilyDevice.setActivated(true);
                                        familyDeviceDao.update(applianceActiveFamilyDevice);
                                    }
                                } else {
                                    FamilyDevice newFamilyDevice = new FamilyDevice(applianceActive.getNewHomegroupId(),
                                            device.getDeviceSN());
                                    newFamilyDevice.setActivated(true);
                                    familyDeviceDao.add(newFamilyDevice);
                                }
                            } else {
                                UserDevice deleteUserDevice = new UserDevice(applianceActive.getPushUserId(),
                                        device.getDeviceSN());
                                userDeviceDao.delete(deleteUserDevice);
                                deviceDao.delete(device.getDeviceSN());
                            }
                        } else {
                            LogUtils.e("MSmartPushMsgHandler", "appliance "
                                    + applianceActive.getApplianceId() + " not exists local!");
                        }
                        break;
                    case "appliance/user/ask/share":
                        didProcess = true;
                        break;
                    case "appliance/user/ask/share/response":
                        didProcess = true;
                        ApplianceUserAskResponse applianceUserAskResponse = (ApplianceUserAskResponse) result;
                        // A declined answer changes nothing. An accepted one follows the same
                        // fetch-and-store steps as appliance/add, but the device is tied to the
                        // asking user through a UserDevice row rather than a family link.
                        if (applianceUserAskResponse.isAccept()) {

                            final HttpSession<DeviceBindInfoResult> httpSession1 = (HttpSession<DeviceBindInfoResult>)
                                    new DeviceRequest().getDevBindInfoReqContext(applianceUserAskResponse.getApplianceId())
                                            .submitRequest(null);
                            if (httpSession1.getResponse().isSuccess()) {
                                DeviceBindInfoResult deviceBindInfoResult = httpSession1.getResponse().getResult();
                                if (deviceBindInfoResult != null) {
                                    Device device1 = new Device();
                                    device1.setDeviceSN(deviceBindInfoResult.getDevice().getDeviceSN());
                                    device1.setDeviceID(applianceUserAskResponse.getApplianceId());
                                    device1.setDeviceName(deviceBindInfoResult.name);
                                    device1.setDeviceSSID(deviceBindInfoResult.getDevice().getDeviceSSID());
                                    device1.setDeviceType(deviceBindInfoResult.type);
                                    device1.setDeviceProtocolVersion("0");
                                    device1.setDeviceSubtype(deviceBindInfoResult.modelNumber);
                                    device1.setWanOnline(deviceBindInfoResult.isOnline());
                                    device1.setDeviceDescription(deviceBindInfoResult.des);
                                    deviceDao.addOrUpdate(device1);

                                    UserDevice familyDevice = new UserDevice();
                                    familyDevice.setDeviceSN(deviceBindInfoResult.getDevice().getDeviceSN());
                                    // getUserId is turned into a string with String.valueOf. The
                                    // link is stored as bound, with the device's name and the
                                    // fixed role id "1004".
                                    familyDevice.setUserID(String.valueOf(applianceUserAskResponse.getUserId()));
                                    familyDevice.setDeviceName(deviceBindInfoResult.name);
                                    familyDevice.setBind(true);
                                    familyDevice.setRoleID("1004");
                                    userDeviceDao.addOrUpdate(familyDevice);

                                    // The device is added to the pool after the device row and the
                                    // user link are saved, so the shared device can be reached at
                                    // once.
                                    DevicePoolManager.getInstance().addDevice(device1);
                                }
                            } else {
                                LogUtils.e("MSmartPushMsgHandler", "getApplianceInfo error:"
                                        + httpSession1.getResponse().getCode() + " " + httpSession1.getResponse().getMessage());
                            }
                        }
                        break;
                    case "appliance/user/share/send":
                        didProcess = true;
                        break;
                    case "appliance/user/share/response":
                        didProcess = true;
                        ApplianceUserShareResponse applianceUserShareResponse = (ApplianceUserShareResponse) result;
                        // On acceptance, user info is fetched and stored with add rather than
                        // addOrUpdate. A friend record is then saved for the pair of share target
                        // and push sender, with the fetched nickname as its note name.
                        if (applianceUserShareResponse.isAccept()) {
                            HttpSession<UserInfoResult> httpSession1 = (HttpSession<UserInfoResult>) new UserRequest()
                                    .getUserInfoRequestContext().submitRequest(null);
                            if (httpSession1.getResponse().isSuccess()) {
                                UserInfoResult userInfoResult1 = httpSession1.getResponse().getResult();
                                if (userInfoResult1 != null) {
                                    userDao.add(userInfoResult1.getUser());
                                    UserFriend userFriend = new UserFriend(applianceUserShareResponse.getUserId() + "",
                                            applianceUserShareResponse.getPushUserId());
                                    userFriend.setFriendNoteName(userInfoResult1.nickname);
                                    userFriendDao.addOrUpdate(userFriend);

                                    Device device1 = DBManager.getInstance().getDeviceDao()
                                            .queryByDeviceID(applianceUserShareResponse.getApplianceId());
                                    // The user-device link with role "1004" is written only when
                                    // the shared appliance already exists locally. It copies the
                                    // local device name and is keyed by the share target's user
                                    // id.
                                    if (device1 != null) {
                                        UserDevice userDevice = new UserDevice(applianceUserShareResponse.getUserId()
                                                + "", device1.getDeviceSN());
                                        userDevice.setDeviceName(device1.getDeviceName());
                                        userDevice.setRoleID("1004");
                                        userDeviceDao.addOrUpdate(userDevice);
                                    }
                                }
                            }
                        }
                        break;
                    case "appliance/user/share/cancel":
                        didProcess = true;
                        ApplianceUserShareCancel applianceUserShareCancel = (ApplianceUserShareCancel) result;
                        Device device1 = deviceDao.queryByDeviceID(applianceUserShareCancel.getApplianceId());
                        if (device1 != null) {
                            // The owner lookup uses the serial number from the push. When it
                            // returns null, every user link for the device and the device row
                            // itself are removed. Otherwise only the cancelled user's link is
                            // removed, and the device stays.
                            if (userDeviceDao.queryByDeviceAndOwner(applianceUserShareCancel.getSn()) == null) {
                                userDeviceDao.deleteByDevice(device1.getDeviceSN());
                                deviceDao.delete(device1.getDeviceSN());
                            } else {
                                userDeviceDao.delete(new UserDevice(applianceUserShareCancel.getUserId(), device1.getDeviceSN()));
                            }
                        } else {
                            LogUtils.e("MSmartPushMsgHandler", "appliance "
                                    + applianceUserShareCancel.getApplianceId() + " not exists local!");
                        }
                        break;
                    case "user/login":
                        didProcess = true;
                        // A login push addressed to this user logs the current session out, but
                        // only when the manager registered as "user_manager" is an
                        // MSmartUserManager. Any other object is ignored.
                        Object userManager = MSmartSDK.getInstance().getSDKManager("user_manager");
                        if (userManager != null && userManager instanceof MSmartUserManager) {
                            ((MSmartUserManager) userManager).logout();
                        }
                        break;
                    case "appliance/online/status/on":
                        didProcess = true;
                        ApplianceOnlineStatusOn applianceOnlineStatusOn = (ApplianceOnlineStatusOn) result;
                        // Only a device already stored locally is marked online, saved and put
                        // back into the pool. An unknown appliance id is logged and not added.
                        Device deviceOn = deviceDao.queryByDeviceID(applianceOnlineStatusOn.getApplianceId());
                        if (deviceOn != null) {
                            deviceOn.setWanOnline(true);
                            deviceDao.update(deviceOn);
                            DevicePoolManager.getInstance().addDevice(deviceOn);
                        } else {
                            LogUtils.e("MSmartPushMsgHandler", "appliance "
                                    + applianceOnlineStatusOn.getApplianceId() + " not exists local!");
                        }
                        break;
                    case "appliance/online/status/off":
                        didProcess = true;
                        ApplianceOnlineStatusOff applianceOnOff = (ApplianceOnlineStatusOff) result;
                        // The stored row is marked offline when it exists. Unlike the online case,
                        // the pool step below runs by appliance id whether or not the row exists.
                        Device deviceOff = deviceDao.queryByDeviceID(applianceOnOff.getApplianceId());
                        if (deviceOff != null) {
                            deviceOff.setWanOnline(false);
                            deviceDao.update(deviceOff);
                        }

                        //无论设备是否存在，都从管理器移除
                        DevicePoolManager.getInstance().removeDeviceByID(applianceOnOff.getApplianceId());
                        break;
                    default:
                        LogUtils.e("MSmartPushMsgHandler", "no result class by push type:" + pushType);
                        break;
                }

                // Events are sent only for pushes that passed the user check and reached a case
                // that set the flag.
                if (didProcess) {
                    // 设备状态上报时额外发送内部事件
                    if (24582 == result.getEventCode()) {
                        Bundle extras = new Bundle();
                        // The report's msg string is turned into bytes by Util.decStringToBytes
                        // and sent together with the local receive time in milliseconds.
                        extras.putByteArray("byte_array", Util.decStringToBytes(((ApplianceStatusReport) result).getMsg()));
                        extras.putLong("time", System.currentTimeMillis());
                        MSmartEvent event = new MSmartEvent(4099, "设备状态更新", extras);
                        MSmartEventCenter.getInstance().dispatchInternalEvent(event);
                    }

                    //此处分发给APP层
                    MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(result.getEventCode(),
                            result.getTips(), result.getExtras(result)));
                }

            }

        } catch (Exception e) {
            // Every exception ends up here, including JSON, cast and null failures inside the
            // branches. Local writes done before the failure are kept, no event is sent, and the
            // message is logged together with the whole raw content.
            LogUtils.e("MSmartPushMsgHandler", "json exception " + content + " " + e.getMessage());
        }
        // Returns null when the payload was rejected or could not be parsed; otherwise it returns
        // the parsed message, whether or not it was processed locally.
        return result;
    }

}
