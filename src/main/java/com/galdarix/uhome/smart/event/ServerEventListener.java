/*
 * Callbacks for the uGW server's events. They cover answers to the app's own requests, the
 * server's read, write and operate requests for a hosted device, business data, bind windows,
 * local keys and cloud messages. They also cover changes in cloud state and the server's exit, and
 * each per-device event carries the server's seq.
 */
package com.galdarix.uhome.smart.event;

import com.galdarix.uhome.smart.cmd.CmdParam;

import java.util.ArrayList;

/** Events of the uGW server that hosts the app's devices. */
public interface ServerEventListener {
    void onCloudResponse(String devId, int ret, int seq, int cmdType);

    void onDeviceRead(String devId, int attrId, String attrName, int seq);

    void onDeviceWrite(String devId, int attrId, String attrName, String value, int seq);

    void onDeviceOp(String devId, int attrId, String attrName, ArrayList<CmdParam> params, int seq);

    void onBusinessDown(String devId, String bizType, byte[] data, int seq);

    void onBindWindow(String devId, String window, int ret, int seq);

    void onGetLocalKey(String devId, String localKey, int ttl, int err, int seq, int ttl2);

    void onCloudMessage(String devId, int type, int ret, int seq);

    void onCloudStateChanged(int state, int reason);

    void onServerExit(int retCode, int immediately);
}
