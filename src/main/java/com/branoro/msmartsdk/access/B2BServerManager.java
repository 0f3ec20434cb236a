/*
 * Builds JSON bodies for gateway and appliance binding and posts them through the shared
 * ModelServerManager, all to one fixed host and port under version v2. Each method builds one
 * body, encrypts the serial with AES-128 under the SDKContext data key, and passes a wrapper
 * callback that forwards the server reply to the caller's MSmartDataCallback. No state is shared
 * between calls, and results arrive only through the callback.
 */
package com.branoro.msmartsdk.access;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivateDeviceBySnCallback;
import unnamed.ActiveGatewayCallback;
import unnamed.BindDeviceCallback;
import unnamed.DeleteDeviceCallback2;

public class B2BServerManager {
    
    /**
     * Optional fields (model, description, house id and name) are added only when non-empty, so a
     * null or empty value leaves the key out.
     */
    public static void activeGatewayBySnB2B(String sn, String applianceName, String applianceType, String modelNumber, 
            String applianceDes, String houseName, String houseId, String msgId, MSmartDataCallback callback) 
    {
        LogUtils.d("activeGatewayBySnB2B 0");
        JSONObject json = new JSONObject();
        JSONObject data;
        // The house path is used only when houseId is non-empty, the same condition that adds the
        // houseid field.
        String path = "b2bgateway/gateway/bind";
        if(!TextUtils.isEmpty(houseId)){
            path = "b2bgateway/gateway/house/bind";
        }
        try {
            data = new JSONObject();
            // Only null becomes "0"; an empty msgId is sent as it is.
            json.put("msgid", msgId == null ? "0" : msgId);
            // refersn carries the serial encrypted with AES-128 under the data key read from
            // SDKContext at call time, not the plain serial.
            data.put("refersn", SecurityUtils.encodeAES128(sn, SDKContext.getInstance().getDataKey()));
            data.put("appliancename", applianceName);
            data.put("appliancetype", applianceType);
            if (!TextUtils.isEmpty(modelNumber)) {
                data.put("modelnumber", modelNumber);
            }
            if (!TextUtils.isEmpty(applianceDes)) {
                data.put("applianceDes", applianceDes);
            }          
            if (!TextUtils.isEmpty(houseId)) {
                data.put("houseid", houseId);
            }
            if (!TextUtils.isEmpty(houseName)) {
                data.put("housename", houseName);
            }
            
            json.put("data", data);
        } catch (JSONException e) {
            // A failing put is only printed, and the request is still posted with the fields added
            // so far.
            e.printStackTrace();
        }
        LogUtils.i("activeGateway", "请求参数：" + json.toString());
        ModelServerManager.getInstanse().postHttpData(
                "iot-primary.example",
                10050, "v2", 
                path,
                null, json.toString(), new ActiveGatewayCallback(callback));
    }
    
    /**
     * Binds an appliance under a gateway on a fixed path; gatewayid is put with no emptiness
     * check, unlike the optional fields.
     */
    public static void activeDeviceBySnB2B(String sn, String applianceName, String applianceType, String modelNumber, 
            String applianceDes, String gatewayId, String msgId, MSmartDataCallback callback) 
    {
        LogUtils.d("activeDeviceBySnB2B 0");
        JSONObject json = new JSONObject();
        JSONObject data;
        try {
            data = new JSONObject();
            json.put("msgid", msgId == null ? "0" : msgId);
            data.put("refersn", SecurityUtils.encodeAES128(sn, SDKContext.getInstance().getDataKey()));
            data.put("appliancename", applianceName);
            data.put("appliancetype", applianceType);
            if (!TextUtils.isEmpty(modelNumber)) {
                data.put("modelNumber", modelNumber);
            }
            if (!TextUtils.isEmpty(applianceDes)) {
                data.put("applianceDes", applianceDes);
            }          
            data.put("gatewayid", gatewayId);
            
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.i("activeDeviceBySnB2B", "请求参数：" + json.toString());
        ModelServerManager.getInstanse().postHttpData(
                "iot-primary.example",
                10050, "v2", 
                "b2bgateway/appliance/bind",
                null, json.toString(), new ActivateDeviceBySnCallback(callback));
    }
    
    /**
     * The sn argument itself is posted as the whole body, with no JSON wrapper, msgid or
     * encryption.
     */
    public static void deleteDeviceBySnB2B(String sn, MSmartDataCallback callback) 
    {
        LogUtils.d("deleteDeviceBySnB2B 0");
        ModelServerManager.getInstanse().postHttpData(
                "iot-primary.example",
                10050, "v2",
                "b2bgateway/appliance/unbind",
                null, sn, new DeleteDeviceCallback2(callback));
    }
    
    /**
     * Sends a nested body: the message id at top level, then data holding idType, an optional
     * houseId and a devProps object with the encrypted serial and appliance details, using
     * camelCase keys.
     */
    public static void bindDeviceB2B(int idType, String sn, String applianceName, String applianceType, String modelNumber, 
            String applianceDesc, String houserId, String msgId, MSmartDataCallback callback) 
    {
        LogUtils.d("bindDevice deviceSN" + sn);
        JSONObject json = new JSONObject();
        try {
            json.put("msgd", msgId == null ? "0" : msgId);
            JSONObject data = new JSONObject();
            JSONObject props = new JSONObject();
            props.put("referSN", SecurityUtils.encodeAES128(sn, SDKContext.getInstance().getDataKey()));
            props.put("applianceName", applianceName);
            props.put("applianceType", applianceType);
            if (!TextUtils.isEmpty(modelNumber)) {
                props.put("modelNumber", modelNumber);
            }
            if(!TextUtils.isEmpty(applianceDesc)){
                props.put("applianceDesc", applianceDesc);
            }
            if(!TextUtils.isEmpty(houserId)){
                data.put("houseId", houserId);
            }
            // idType goes out as a JSON number, not a string.
            data.put("idType", idType);
            data.put("devProps", props);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("bindDevice:" + json.toString());
        
        ModelServerManager.getInstanse().postHttpData(
                "iot-primary.example",
                10050, "v2", "b2bgateway/device/bind",
                null, json.toString(), new BindDeviceCallback(callback));
    }
    
    //////////////////////////公共属性//////////////////////////

    
    public final static String GET_HOME_DEVICE_LIST        = "b2bgateway/gateway/appliance/list";                  // 获取主页设备列表
    /**
     * Of these path constants, only DEVICE_BIND matches a path used by the methods above.
     */
    public static final String DEVICE_BIND                 = "b2bgateway/device/bind";                             // 设备绑定
    public static final String DEVICE_DEL                  = "b2bgateway/device/del";                             // 设备删除
    public static final String DEVICE_TRANSPORT            = "b2bgateway/device/transport";                       // 设备数据透传
    
}
