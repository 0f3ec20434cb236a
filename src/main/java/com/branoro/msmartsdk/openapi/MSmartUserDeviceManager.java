/*
 * Device calls of the user build on top of MSmartDeviceManager: listing, adding, activating and
 * deleting devices, plus sharing a device among users by invitation or application, each with its
 * own confirm call taking an agree flag.
 */
package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;

/**
 * Device API of the user (non-family) build.
 */
public interface MSmartUserDeviceManager extends MSmartDeviceManager {
    void getDeviceListB2B(String gateWayID, MSmartDataCallback<List<Bundle>> callback);
    void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback);
    /**
     * Answers directly, not through a callback.
     */
    List<Bundle> getAllDeviceListFromLocal();
    void getDeviceByID(String deviceID, MSmartDataCallback<Bundle> callback);
    /**
     * Takes the kind of addition and its parameters as plain strings; progress arrives through
     * onStepChanged before the final Bundle.
     */
    void addDevice(String type, String params, MSmartStepDataCallback<Bundle> callback);
    void stopAddDevice();
    /**
     * The two getDeviceUserList overloads differ only in taking a list of device ids or a single
     * one.
     */
    void getDeviceUserList(List<String> deviceIDList, MSmartDataCallback<List<Bundle>> callback);
    void getDeviceUserList(String deviceId, MSmartDataCallback<List<Bundle>> callback);
    void activeDevice(String snCode, MSmartCallback callback);
    void activeDeviceBySn(String deviceSn, String type, String snCode, MSmartCallback callback);
    void deleteDevice(String devicID, MSmartCallback callback);
    void inviteDeviceUser(String devicID, String account, MSmartCallback callback);
    void confirmDeviceInvitation(String devicID, String type, boolean agree, MSmartCallback callback);
    void applyDevice(String devicID, String userID, MSmartCallback callback);
    void confirmDeviceApply(String devicID, String userID, boolean agree, MSmartCallback callback);
    void deleteDeviceUser(String devicID, String userID, MSmartCallback callback);
    void getDeviceBindInfo(String devicID, MSmartDataCallback callback);
}
