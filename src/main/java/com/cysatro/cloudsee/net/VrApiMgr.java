/*
 * Implements the device API entirely on the device, keeping devices only in the "device_list"
 * preference, the same key ApiMgr caches into. Callbacks are posted one second later on the
 * constructing thread's Looper. The constructor seeds one default device when nothing is stored,
 * and add and modify rewrite the stored list before they schedule success. Change listeners are
 * accepted but never stored or fired.
 */
package com.cysatro.cloudsee.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.common.util.Callback;
import com.common.util.util.SharedUtil;
import com.cysatro.cloudsee.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class VrApiMgr implements IApiMgr {

    private Context mContext;
    /**
     * Bound to the constructing thread's Looper, so construction needs a thread that has one, and
     * every callback runs on that thread.
     */
    private Handler mHandler;
    
    public VrApiMgr(Context context) {
        this.mHandler = new Handler(Looper.myLooper());
        this.mContext = context;
        // seed a default device when nothing is stored yet
        String str = (String) SharedUtil.readData(mContext, "device_list", "");
        // Only a missing or empty value seeds; a saved empty list is stored as "[]" and is left
        // alone.
        if (TextUtils.isEmpty(str)) {
            List<DeviceBean> items = new ArrayList<>();
            items.add(new DeviceBean("DEVICE_ID", "admin", "DEVICE_PASSWORD", "测试1"));
            String listStr = JSON.toJSONString(items);
            SharedUtil.writeData(mContext, "device_list", listStr);
        }
    }

    @Override
    public boolean addBindDevice(@NonNull String userAccount, @NonNull String deviceId, @NonNull String deviceAccount, @NonNull String devicePwd, @NonNull String deviceAlias, @NonNull final Callback<String> callback) {
        List<DeviceBean> list = getLocalDevices();
        list.add(new DeviceBean(deviceId, deviceAccount, devicePwd, deviceAlias));
        saveLocalDevices(list);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("");
            }
        }, 1000);
        return true;
    }

    @Override
    public boolean bindDevice(@NonNull String userAccount, @NonNull String deviceId, @NonNull String deviceAccount, @NonNull String devicePwd, @NonNull String deviceAlias, @NonNull final Callback<String> callback) {
        return false;
    }

    @Override
    public boolean deleteDevice(@NonNull String userAccount, @NonNull String deviceId, @NonNull final Callback<String> callback) {
        return false;
    }

    @Override
    public boolean getDevices(@NonNull String userAccount, @NonNull final Callback<List<DeviceBean>> callback) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<DeviceBean> deviceList = getLocalDevices();
                callback.onSuccess(deviceList);
            }
        }, 1000);

        return true;
    }

    @Override
    public boolean modifyDeviceInfo(@NonNull String deviceId, @NonNull String deviceAccount, @NonNull String devicePwd, @NonNull String deviceAlias, @NonNull final Callback<String> callback) {
        List<DeviceBean> list = getLocalDevices();
        // Every entry whose id matches is updated, duplicates included; an unknown id leaves the
        // list unchanged yet still reports success.
        for (DeviceBean device : list) {
            if (deviceId.equals(device.getDeviceId())) {
                device.setDeviceAccount(deviceAccount);
                device.setDevicePwd(devicePwd);
                device.setDeviceAlias(deviceAlias);
            }
        }

        // Saving is needed because getLocalDevices parses new objects, so the setters above change
        // only this local copy.
        saveLocalDevices(list);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("");
            }
        }, 1000);

        return true;
    }

    @Override
    public List<DeviceBean> getLocalDevices() {
        String str = (String) SharedUtil.readData(mContext, "device_list", "");
        return !TextUtils.isEmpty(str) ? JSON.parseArray(str, DeviceBean.class) : Collections.<DeviceBean>emptyList();
    }

    @Override
    public void addChangeListener(OnChangeListener listener) {
    }

    @Override
    public void removeChangeListener(OnChangeListener listener) {

    }

    /**
     * Replaces the whole stored list with its JSON form.
     */
    private void saveLocalDevices(List<DeviceBean> list) {
        String listStr = JSON.toJSONString(list);
        SharedUtil.writeData(mContext, "device_list", listStr);
    }
}
