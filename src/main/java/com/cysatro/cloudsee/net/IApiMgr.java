/*
 * Declares the device operations shared by the network-backed ApiMgr and the preference-only
 * VrApiMgr, so callers can use either one. Request methods report their outcome later through the
 * given Callback, and their boolean return says whether the implementation took the request. A
 * false return, as from VrApiMgr's bindDevice and deleteDevice, comes with no callback call.
 */
package com.cysatro.cloudsee.net;

import android.support.annotation.NonNull;

import com.common.util.Callback;
import com.cysatro.cloudsee.bean.DeviceBean;

import java.util.List;

public interface IApiMgr {

    boolean addBindDevice(@NonNull String userAccount, @NonNull String deviceId, @NonNull String deviceAccount,
                          @NonNull String devicePwd, @NonNull String deviceAlias, @NonNull Callback<String> callback);

    boolean bindDevice(@NonNull String userAccount, @NonNull String deviceId, @NonNull String deviceAccount,
                       @NonNull String devicePwd, @NonNull String deviceAlias, @NonNull Callback<String> callback);

    boolean deleteDevice(@NonNull String userAccount, @NonNull String deviceId, @NonNull Callback<String> callback);

    boolean getDevices(@NonNull String userAccount, @NonNull Callback<List<DeviceBean>> callback);

    boolean modifyDeviceInfo(@NonNull String deviceId, @NonNull String deviceAccount, @NonNull String devicePwd, @NonNull String deviceAlias, @NonNull Callback<String> callback);

    List<DeviceBean> getLocalDevices();

    void addChangeListener(OnChangeListener listener);

    void removeChangeListener(OnChangeListener listener);

    /**
     * Carries no details of the change, so listeners re-read, for example through getLocalDevices
     * or getDevices.
     */
    public interface OnChangeListener {
        void onChange();
    }

}
