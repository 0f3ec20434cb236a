/*
 * Implemented by the app for each device it hosts and held by SmartDevice. Read, write and operate
 * return ReadResponse, WriteResponse and OpResponse, whose fields match the arguments of
 * ServerBridge's readResponse, writeResponse and opResponse. The other three methods only report
 * to the app.
 */
package com.galdarix.uhome.smart.entity.listener;

import com.galdarix.uhome.smart.entity.DeviceStatusEntry;
import com.galdarix.uhome.smart.entity.OpResponse;
import com.galdarix.uhome.smart.entity.ReadResponse;
import com.galdarix.uhome.smart.entity.WriteResponse;

import java.util.List;

/** The app's side of a device it hosts: answers the cloud's requests to it. */
public interface SmartDeviceListener {
    ReadResponse onRead(String devId, int attrId, String attrName);

    WriteResponse onWrite(String devId, int attrId, String attrName, String value);

    OpResponse onOperate(String devId, int attrId, String attrName, List<DeviceStatusEntry> params);

    void onBusinessDown(String devId, String bizType, byte[] data);

    void onBindWindow(String devId, String window, int result);

    void onCloudMessage(String devId, int type, int result);
}
