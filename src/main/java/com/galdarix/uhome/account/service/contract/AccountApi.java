/*
 * Declares the account cloud operations: sign-in, registration and logout, profile and mobile
 * binding, device binding and naming, families and their members, sharing, and a custom request.
 * Every method except the two URL getters and the token pair takes a Context and an
 * IAccountListener and returns void, so its outcome can only come back through the listener.
 */
package com.galdarix.uhome.account.service.contract;

import android.content.Context;

import com.galdarix.uhome.account.api.interfaces.IAccountListener;

import java.util.Map;

/**
 * The account cloud's calls: user, device binding, family and sharing.
 */
public interface AccountApi {
    void login(Context context, String account, String password, IAccountListener listener);

    void requestActivationCode(Context context, String mobile, IAccountListener listener);

    /**
     * Takes no mobile number or account; only the password and the activation code are passed.
     */
    void registerAndLogin(Context context, String password, String activationCode, IAccountListener listener);

    void logout(Context context, IAccountListener listener);

    void getBaseInfo(Context context, IAccountListener listener);

    String getFindPasswordUrl(Context context);

    String getSafeSetupUrl(Context context);

    void sendBindMobileCode(Context context, String account, String mobile, IAccountListener listener);

    /**
     * Takes only the code, while sendBindMobileCode is the call that takes the account and the
     * mobile.
     */
    void bindMobile(Context context, String activationCode, IAccountListener listener);

    void queryDeviceList(Context context, String deviceType, String deviceSubType, IAccountListener listener);

    void bindDevice(Context context, String devId, String devName, String devTypeId, IAccountListener listener);

    void unbindDevice(Context context, String devId, IAccountListener listener);

    void bindSafeDevice(Context context, String devId, String devName, String devTypeId, String deviceKey, IAccountListener listener);

    void unbindSafeDevice(Context context, String devId, IAccountListener listener);

    void updateDeviceNickname(Context context, String devId, String devName, IAccountListener listener);

    void createFamily(Context context, String familyName, IAccountListener listener);

    void deleteFamily(Context context, String familyId, IAccountListener listener);

    /**
     * The argument order is userId, userName, familyId, whereas deleteFamilyMember puts familyId
     * first; all are Strings, so a swapped order still compiles.
     */
    void addFamilyMember(Context context, String userId, String userName, String familyId, IAccountListener listener);

    void deleteFamilyMember(Context context, String familyId, String userId, IAccountListener listener);

    void clearFamilyMembers(Context context, String familyId, IAccountListener listener);

    void queryCreatedFamilies(Context context, IAccountListener listener);

    void shareDevice(Context context, String devId, String devName, String familyId, IAccountListener listener);

    void cancelShareDevice(Context context, String devId, String familyId, IAccountListener listener);

    /**
     * Shares devId, devName and deviceKey with bindSafeDevice but takes no devTypeId.
     */
    void bindDeviceWithData(Context context, String devId, String devName, String deviceKey, IAccountListener listener);

    void unbindDeviceFromCloud(Context context, String devId, IAccountListener listener);

    /**
     * The only call with a typed listener, IAccountListener<String>; every other method takes the
     * raw type.
     */
    void requestCustomUrl(Context context, String urlExtension, Map<String, Object> map, IAccountListener<String> listener);

    String getAccessToken();

    void setAccessToken(String token);
}
