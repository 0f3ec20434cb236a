/*
 * Turns SDK entities such as devices, families and users into Android Bundles with fixed string
 * keys, maps HTTP failures to MSmartErrorMessage codes, builds two fixed error messages and
 * publishes device online and offline events. All methods are static and the class keeps no state.
 * Each converter returns a new empty Bundle for a null input rather than null, so callers can
 * always read from the result. Key names repeat across the device converters, so deviceID, SN and
 * isOnline are read the same way from any of them.
 */
package com.branoro.msmartsdk.business.common;

import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertUtils {

    /**
     * Both branches create a new Bundle; only the non-null branch copies the two name fields.
     */
    public static Bundle convertDeviceTypeNameToBundle(DeviceTypeName deviceTypeName){
        Bundle bundle;
        if (deviceTypeName == null){
            bundle = new Bundle();
        }else{
            bundle = new Bundle();

            bundle.putString("deviceTypeName", deviceTypeName.getDeviceTypeName());
            bundle.putString("deviceType", deviceTypeName.getDeviceType());
        }

        return bundle;
    }

    /**
     * isAdded and isActivated come from the caller and are stored as given; only isOnline is
     * derived from the device itself.
     */
    public static Bundle convertDeviceToBundle(Device device1, boolean isAdded, boolean isActivated){
        Bundle bundle;
        if (device1 == null){
            bundle = new Bundle();
        }else{
            bundle = new Bundle();
            bundle.putString("deviceName", device1.getDeviceName());
            bundle.putString("deviceID", device1.getDeviceID());
            bundle.putString("deviceType", device1.getDeviceType());
            bundle.putString("deviceSubType", device1.getDeviceSubtype());
            bundle.putString("deviceSSID", device1.getDeviceSSID());
            bundle.putBoolean("isAdded", isAdded);
            bundle.putBoolean("isActivated", isActivated);
            // isOnline is true if the device is reachable either way: LAN offline with WAN online
            // gives true, and only both flags false gives false.
            bundle.putBoolean("isOnline", device1.isLanOnline() || device1.isWanOnline());
            bundle.putString("SN", device1.getDeviceSN());
        }

        return bundle;
    }
    
    /**
     * Reads public fields of the share-user record directly; applianceId is exposed under the key
     * deviceID, the same key the device converters use.
     */
    public static Bundle convertShareUserToBundle(DeviceShareUserListResult.User user){
        Bundle bundle;
        if (user == null){
            bundle = new Bundle();
        }else{

            bundle = new Bundle();

            bundle.putString("userEmail", user.email);
            bundle.putString("userMobile", user.mobile);
            bundle.putString("userNickName", user.nickname);
            bundle.putString("userId", user.id);
            bundle.putString("deviceID", user.applianceId);
        }

        return bundle;
    }

    /**
     * Writes the same keys as convertDeviceToBundle plus familyId, which is the caller's familyID
     * argument and is not read from the device.
     */
    public static Bundle convertDataFamilyDeviceToBundle(Device device1, boolean isAdded, boolean isActivated, String familyID){
        Bundle bundle;
        if (device1 == null){
            bundle = new Bundle();
        }else{
            bundle = new Bundle();
            bundle.putString("deviceName", device1.getDeviceName());
            bundle.putString("deviceID", device1.getDeviceID());

            bundle.putString("deviceType", device1.getDeviceType());
            bundle.putString("deviceSubType", device1.getDeviceSubtype());
            bundle.putString("deviceSSID", device1.getDeviceSSID());
            bundle.putBoolean("isAdded", isAdded);
            bundle.putBoolean("isActivated", isActivated);
            bundle.putBoolean("isOnline", device1.isLanOnline() || device1.isWanOnline());
            bundle.putString("SN", device1.getDeviceSN());
            bundle.putString("familyId", familyID);
        }
        return bundle;
    }

    /**
     * Adds isOwner to the usual device keys; ownership is decided by the caller and the device
     * object is not consulted for it.
     */
    public static Bundle convertDataUserDeviceToBundle(Device device1, boolean isAdded, boolean isActivated, boolean isOwner){
        Bundle bundle;
        if (device1 == null){
            bundle = new Bundle();
        }else{
            
            bundle = new Bundle();
            bundle.putString("deviceSSID", device1.getDeviceSSID());
            bundle.putString("deviceName", device1.getDeviceName());
            bundle.putString("deviceID", device1.getDeviceID());
            bundle.putString("deviceType", device1.getDeviceType());
            bundle.putString("deviceSubType", device1.getDeviceSubtype());
            bundle.putString("SN", device1.getDeviceSN());
            bundle.putBoolean("isAdded", isAdded);
            bundle.putBoolean("isOnline", device1.isLanOnline() || device1.isWanOnline());
            bundle.putBoolean("isActivated", isActivated);
            bundle.putBoolean("isOwner", isOwner);
        }

        return bundle;
    }

    /**
     * The isMemberOfFamily argument is written under the key isParent, and isDeftault under
     * isDefault, so readers must use those key names.
     */
    public static Bundle convertFamilyToBundle(Family family, boolean isDeftault, boolean isMemberOfFamily){
        Bundle bundle;
        if (family == null){
            bundle = new Bundle();
        }else{
            bundle = new Bundle();
            bundle.putString("familyId", family.getFamilyID());
            bundle.putString("familyNumber", family.getFamilyNumber());
            bundle.putString("familyName", family.getFamilyName());
            bundle.putBoolean("isDefault", isDeftault);
            bundle.putBoolean("isParent", isMemberOfFamily);
            bundle.putString("familyDescription", family.getFamilyDescription());
            bundle.putString("familyAddress", family.getFamilyAddress());
            bundle.putString("familyCoordinate", family.getFamilyCoordinate());
            bundle.putString("familyCreateTime", family.getFamilyCreateTime());
        }
        return bundle;
    }

    /**
     * isMemberOfFamily goes under isParent here too, and the user's mobile number is stored under
     * userPhone.
     */
    public static Bundle convertDataUserToBundle(User user, boolean isMemberOfFamily){
        Bundle bundle;
        if (user == null){
            bundle = new Bundle();
        }else{
            bundle = new Bundle();
            bundle.putString("userId", user.getUserID());
            bundle.putString("userNickName", user.getUserNickName());
            bundle.putString("userPhone", user.getUserMobile());
            bundle.putString("userEmail", user.getUserEmail());
            bundle.putBoolean("isParent", isMemberOfFamily);
        }
        return bundle;
    }

    /**
     * The creator's email, mobile and nickname come from the arguments, not from the family
     * object, and are written only when family is non-null.
     */
    public static Bundle convertDataFamilyBySearchToBundle(Family family, String email, String mobile, String nickname){
        Bundle bundle;
        if (family == null){
            bundle = new Bundle();
        }else{
            bundle = new Bundle();
            bundle.putString("familyId", family.getFamilyID());
            bundle.putString("familyNumber", family.getFamilyNumber());
            bundle.putString("familyName", family.getFamilyName());
            bundle.putString("familyDescription", family.getFamilyDescription());
            bundle.putString("familyAddress", family.getFamilyAddress());
            bundle.putString("familyCoordinate", family.getFamilyCoordinate());
            bundle.putString("familyCreateTime", family.getFamilyCreateTime());
            bundle.putString("familyCreateUserEmail", email);
            bundle.putString("familyCreateUserMobile", mobile);
            bundle.putString("familyCreateUserNickName", nickname);
        }
        return bundle;
    }

    /**
     * Copies public fields of the search result; mobile and phone are separate fields here, stored
     * as userMobile and userPhone, whereas convertDataUserToBundle puts the mobile number under
     * userPhone.
     */
    public static Bundle convertDataUserBySearchToBundle(UserInfoResult userBySearch){
        Bundle bundle;
        if (userBySearch == null){
            bundle = new Bundle();
        }else{
            bundle = new Bundle();
            bundle.putString("userId", userBySearch.id);
            bundle.putString("userNickName", userBySearch.nickname);
            bundle.putString("userMobile", userBySearch.mobile);
            bundle.putString("userEmail", userBySearch.email);
            bundle.putString("userSex", userBySearch.sex);
            bundle.putString("userAge", userBySearch.age);
            bundle.putString("userAddress", userBySearch.address);
            bundle.putString("userPhone", userBySearch.phone);
            bundle.putString("userRegisterTime", userBySearch.registerTime);
            bundle.putString("userPicUrl", userBySearch.profilePicUrl);
            bundle.putString("userSignature", userBySearch.signature);
        }

        return bundle;
    }
    
    /**
     * Maps the transport-level code of the response to an SDK error code and keeps the server's
     * result code and message alongside it. For example a response with code -100 yields 4352 with
     * no extras, and any code outside -100 to -104 falls to the default 4355, the same value -103
     * maps to.
     */
    public static MSmartErrorMessage getHttpErrorMessage(HttpResponse response){
        
        int code;
        
        Bundle bundle = null;
        
        switch (response.getCode()){
            case -104:
                code = 4356;

                // the server reports how many attempts are left for this result code
                if (response.getResultCode() == 3101){
                    // leftCount stays 0 when the result is null, lacks the key, or its value
                    // cannot be read as an int; a result holding leftCount 2 yields 2 in the
                    // extras.
                    int leftCount = 0;

                    try{
                        if (response.getResult() != null){
                            // The result is cast to JSONObject, so this path expects the parsed
                            // body in that form.
                            JSONObject json = (JSONObject)response.getResult();
                            if (json.has("leftCount")){
                                leftCount = json.getInt("leftCount");
                            }
                        }
                    }catch (JSONException e){
                        leftCount = 0;
                    }

                    // The extras Bundle exists only for code -104 with result code 3101, so it
                    // stays null for every other response; in that case it always carries
                    // leftCount, even when the value fell back to 0.
                    bundle = new Bundle();
                    bundle.putInt("leftCount", leftCount);
                }
                break;
            case -103:
                code = 4355;
                break;
            case -102:
                code = 4354;
                break;
            case -101:
                code = 4353;
                break;
            case -100:
                code = 4352;
                break;
            default:
                code = 4355;
                break;
        }

        // The four-argument constructor carries both the mapped SDK code and the raw result code
        // from the server.
        return new MSmartErrorMessage(code, response.getResultCode(), response.getMessage(), bundle);
    }

    /**
     * Fixed message with code 16385 and no extras; it reads no state, so each call returns a
     * fresh, identical message.
     */
    public static MSmartErrorMessage getDBErrorMessage(){

        int code = 16385;
        String msg = "Local without this device!";

        return new MSmartErrorMessage(code, msg, null);
    }

    /**
     * Fixed message with code 8274 and no extras, built anew on each call.
     */
    public static MSmartErrorMessage getNotInFamilyErrorMessage(){

        int code = 8274;
        String msg = "Member not in the family!";

        return new MSmartErrorMessage(code, msg, null);
    }
    
    /**
     * device1 must not be null, since there is no null branch as in the converters. isAdded and
     * isActivated are forced to true, while isOnline is still computed from the LAN and WAN flags.
     */
    public static void notifyDeviceOnline(Device device1){

        Bundle bundle = new Bundle();
        bundle.putString("deviceID", device1.getDeviceID());
        bundle.putString("message", "Device online");
        bundle.putString("deviceName", device1.getDeviceName());
        bundle.putString("deviceType", device1.getDeviceType());
        bundle.putString("deviceSubType", device1.getDeviceSubtype());
        bundle.putString("SN", device1.getDeviceSN());
        bundle.putString("deviceSSID", device1.getDeviceSSID());
        bundle.putBoolean("isAdded", true);
        bundle.putBoolean("isOnline", device1.isLanOnline() || device1.isWanOnline());
        bundle.putBoolean("isActivated", true);
        
        // Event code 24580 goes out through dispatchSDKEvent, while the offline event below uses
        // dispatchInternalEvent.
        MSmartEvent event = new MSmartEvent(24580, "Device online", bundle);

        MSmartEventCenter.getInstance().dispatchSDKEvent(event);
    }
    
    /**
     * Builds the same keys as notifyDeviceOnline with a different message; device1 must not be
     * null.
     */
    public static void notifyDeviceOffline(Device device1){

        Bundle bundle = new Bundle();
        bundle.putString("deviceID", device1.getDeviceID());
        bundle.putString("message", "Device offline");
        bundle.putString("deviceName", device1.getDeviceName());
        bundle.putString("deviceType", device1.getDeviceType());
        bundle.putString("deviceSubType", device1.getDeviceSubtype());
        bundle.putString("SN", device1.getDeviceSN());
        bundle.putString("deviceSSID", device1.getDeviceSSID());
        bundle.putBoolean("isAdded", true);
        bundle.putBoolean("isOnline", device1.isLanOnline() || device1.isWanOnline());
        bundle.putBoolean("isActivated", true);
        
        // Code 24581 is sent with dispatchInternalEvent, not dispatchSDKEvent as in
        // notifyDeviceOnline.
        MSmartEvent event = new MSmartEvent(24581, "Device offline", bundle);

        MSmartEventCenter.getInstance().dispatchInternalEvent(event);
    }
}
