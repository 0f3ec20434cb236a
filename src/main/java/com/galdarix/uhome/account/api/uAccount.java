/*
 * Offers the account calls to the app as methods of one shared instance. Each method passes its
 * arguments to a single AccountClient, under the app's own method names. All calls except
 * findPassword and getAccessToken answer through the listener; those two return their value
 * directly.
 */
package com.galdarix.uhome.account.api;

import android.content.Context;

import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.service.AccountClient;
import com.galdarix.uhome.account.service.contract.AccountApi;

/**
 * The account SDK's public entry: the app's names for the account cloud's calls.
 */
public class uAccount {

    private static final uAccount INSTANCE = new uAccount();

    /**
     * Created once along with the singleton, so every call shares this client.
     */
    private final AccountApi client = new AccountClient();

    public static uAccount getSingleInstance() {
        return INSTANCE;
    }

    /**
     * Only login types its listener for a String payload. The other listener parameters are raw
     * types, so their payload type is not checked at compile time.
     */
    public void login(Context context, String account, String password, IAccountListener<String> listener) {
        client.login(context, account, password, listener);
    }

    public void applyActivationCode(Context context, String mobile, IAccountListener listener) {
        client.requestActivationCode(context, mobile, listener);
    }

    public void registerAndlogin(Context context, String password, String activationCode, IAccountListener listener) {
        client.registerAndLogin(context, password, activationCode, listener);
    }

    public void logout(Context context, IAccountListener listener) {
        client.logout(context, listener);
    }

    public String findPassword(Context context) {
        return client.getFindPasswordUrl(context);
    }

    public void bindDevices(Context context, String devId, String nickName, String typeId, IAccountListener listener) {
        client.bindDevice(context, devId, nickName, typeId, listener);
    }

    public void unbindDevices(Context context, String devId, IAccountListener listener) {
        client.unbindDevice(context, devId, listener);
    }

    public void getDeviceList(Context context, String deviceType, String deviceSubType, IAccountListener listener) {
        client.queryDeviceList(context, deviceType, deviceSubType, listener);
    }

    public void updateNickname(Context context, String devId, String nickName, IAccountListener listener) {
        client.updateDeviceNickname(context, devId, nickName, listener);
    }

    public String getAccessToken() {
        return client.getAccessToken();
    }
}
