/*
 * Device calls of the family build on top of MSmartDeviceManager; every call except
 * getAllDeviceListFromLocal and stopAddDevice answers through a callback rather than a return
 * value.
 */
package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;

/**
 * Device API of the family build.
 */
public interface MSmartFamilyDeviceManager extends MSmartDeviceManager {
    void getAllDeviceList(MSmartDataCallback<List<Bundle>> deviceCallback);
    List<Bundle> getAllDeviceListFromLocal();
    void getFamilyDeviceList(String familyID, MSmartDataCallback<List<Bundle>> deviceCallback);
    void getDeviceByID(String deviceId, MSmartDataCallback<Bundle> deviceCallback);
    void activeDevice(String deviceID, String homegroupID, MSmartCallback callback);
    void add2GDeviceByQRCode(String QRCode, String familyId, MSmartDataCallback<Bundle> deviceCallback);
    /**
     * Takes an AP SSID, its password and the home group id; progress comes through onStepChanged
     * before the final Bundle.
     */
    void addDevice(String APSSID, String APSSWD, String homegroupID, MSmartStepDataCallback<Bundle> stepCallback);
    void stopAddDevice();
    void deleteDevice(String deviceId, MSmartCallback deviceCallback);
    void getDeviceBindInfo(String deviceId, MSmartDataCallback callback);
}
