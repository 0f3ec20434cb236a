/*
 * Turns control and query requests into device bytes, and device replies back into status maps, by
 * running the per-sub-type Lua script through LuaManager. Each request is a JSON object holding a
 * deviceinfo entry plus control and status entries or a query entry. The script's jsonToData
 * function encodes it, and SendDataHelper sends the bytes. Replies go through dataToJson, and
 * JsonUtil keeps only their status part. The class keeps no per-call state, only its lazily
 * created single instance.
 */
package com.branoro.msmartsdk.access.protocol;

import com.branoro.msmartsdk.access.protocol.common.JsonUtil;
import com.branoro.msmartsdk.access.protocol.lua.LuaManager;
import com.branoro.msmartsdk.business.internal.tranport.SendDataHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolControlManager {
    private static ProtocolControlManager protocolControlManager;

    /**
     * These are the top-level keys of the JSON handed to the Lua scripts, so they must match the
     * names the scripts read.
     */
    private static String deviceInfoKey = "deviceinfo";
    private static String controlKey = "control";
    private static String queryKey = "query";
    private static String statusKey = "status";
    private static String msgKey = "msg";
    private static String dataKey = "data";

    private ProtocolControlManager() {
    }

    /**
     * The instance is created without locking, so two threads calling this for the first time at
     * once could each build one; the class holds no other fields.
     */
    public static ProtocolControlManager getInstance() {
        if (protocolControlManager == null) {
            protocolControlManager = new ProtocolControlManager();
        }
        return protocolControlManager;
    }

    /**
     * Encodes the requested control values together with the current status, then sends them. It
     * returns -1 when JSON building or Lua encoding fails, and otherwise whatever
     * SendDataHelper.sendDevData returns. The Lua state is picked by deviceSubType, while
     * deviceType only fills the deviceinfo entry.
     */
    public int setDeviceState(Map status, Map deviceStatus, String deviceSubType, String deviceType, String deviceID, MSmartDataCallback<byte[]> callback) {
        int rt = -1;
        JSONObject control = JsonUtil.convertMapToJson(status);
        JSONObject deviceinfo = JsonUtil.convertLuaDeviceToDeviceinfoJson(deviceType);
        JSONObject status2 = JsonUtil.convertMapToJson(deviceStatus);

        try {
            JSONObject json = new JSONObject();
            json.put(deviceInfoKey, deviceinfo);
            json.put(controlKey, control);
            json.put(statusKey, status2);
            byte[] data = LuaManager.getInstance().encodeJsonToByte(deviceSubType, json.toString());
            // A null result means no script file was found for the sub type, or its jsonToData
            // call failed; nothing is sent in that case.
            if (data == null) {
                LogUtils.d("LuaManager", "Invock the lua method ‘jsonToData’,But get empty data!");
                return rt;
            }
            return sendData(deviceID, data, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            return rt;
        }
    }

    /**
     * Works like setDeviceState, but the payload carries the fixed query object from JsonUtil
     * instead of control and status, so the script builds a query frame.
     */
    public int queryDeviceState(String deviceSubType, String deviceType, String deviceID, MSmartDataCallback<byte[]> callback) {
        int rt = -1;
        JSONObject deviceinfo = JsonUtil.convertLuaDeviceToDeviceinfoJson(deviceType);
        JSONObject query = JsonUtil.getQueryJson();
        try {
            JSONObject json = new JSONObject();
            json.put(deviceInfoKey, deviceinfo);
            json.put(queryKey, query);
            byte[] data = LuaManager.getInstance().encodeJsonToByte(deviceSubType, json.toString());
            if (data == null) {
                LogUtils.d("LuaManager", "Invock the lua method ‘jsonToData’,But get empty data!");
                return rt;
            }
            return sendData(deviceID, data, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return rt;
        }
    }

    /**
     * Puts the raw reply bytes, as a hex string under "data", next to deviceinfo and the current
     * status, and runs the script's dataToJson on it. It returns the script output's status
     * entries as a map, or null if building the request fails, the script fails or the output has
     * no status object.
     */
    public Map<String, Object> getLuaDeviceByMsg(Map status, String deviceSubType, String deviceType, byte[] msg) {
        String request;
        try {
            JSONObject deviceinfo = JsonUtil.convertLuaDeviceToDeviceinfoJson(deviceType);
            JSONObject status2 = JsonUtil.convertMapToJson(status);
            JSONObject msg2 = new JSONObject();
            LogUtils.d("LuaManager", "Receive src bytes:" + Util.bytesToSpaceHexString(msg));
            msg2.put(dataKey, Util.bytesToHexString(msg));
            JSONObject json = new JSONObject();
            json.put(deviceInfoKey, deviceinfo);
            json.put(msgKey, msg2);
            json.put(statusKey, status2);
            request = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return JsonUtil.convertJsonToMap(LuaManager.getInstance().decodeByteToJson(deviceSubType, request));
    }

    /**
     * Synchronized on the single instance, so sends from different threads go out one at a time.
     */
    private synchronized int sendData(String deviceID, byte[] data, MSmartDataCallback<byte[]> callback) {
        LogUtils.d("LuaManager", "Send src bytes:" + Util.bytesToHexString2(data));
        return SendDataHelper.sendDevData(deviceID, data, callback);
    }
}
