/*
 * Exposes the smart-lock API to the web layer. Each public method takes a webview and a JSON
 * argument array whose first entry is the callback ID, with the call's parameters following in a
 * fixed order. startDoorService must run first, because it is the only place the ISmartLock
 * instance is created, and every other method uses that shared instance. Asynchronous calls hand a
 * ResultListenerImpl to the lock, which turns the outcome into one envelope with success, fail and
 * result keys; synchronous lookups build the same envelope directly. Every callback is sent with
 * OK status, so callers tell success from failure by the result field.
 */
package io.dcloud.plugin;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.cyvevio.client.utils.JSONObjectPack;

import io.dcloud.SmartLock.CustDevice;
import io.dcloud.SmartLock.ISmartLock;
import io.dcloud.SmartLock.SmartLock;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorLockPluginService extends StandardFeature {
    private Context mContext;
    private ISmartLock mSmartLock;

    /**
     * Nothing is set up at plugin start; the lock object is created by startDoorService.
     */
    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }

    /**
     * Adapter from one lock callback to one web callback. Success sends {success: convert(data),
     * fail: "", result: 0}, and failure sends {success: "", fail: {code, msg}, result: -1}.
     */
    public class ResultListenerImpl<E> implements ISmartLock.onResultListener<E> {
        private IWebview pWebview;
        private String callbackID;

        public ResultListenerImpl(IWebview pWebview, String callbackID) {
            this.pWebview = pWebview;
            this.callbackID = callbackID;
        }

        /**
         * Produces the success payload. As written it returns an empty string for any data, so
         * success callbacks carry no data unless a subclass overrides this.
         */
        public String convert(E data) {
            return "";
        }

        @Override
        public void onSuccess(E data) {
            String str = convert(data);
            JSONObject jsonObject = new JSONObjectPack().putValue("success", str).putValue("fail", "").putValue("result", 0).getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
        }

        @Override
        public void onFailure(String errCode, String errMsg) {
            JSONObject error = new JSONObjectPack().putValue("code", errCode).putValue("msg", errMsg).getJSONObject();
            JSONObject jsonObject = new JSONObjectPack().putValue("success", "").putValue("fail", error).putValue("result", -1).getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
        }
    }

    public void startDoorService(final IWebview pWebview, JSONArray array) {
        mContext = getDPluginContext();
        // Each call replaces the shared lock object with a new one built on the plugin context,
        // and all later methods use this instance.
        mSmartLock = new SmartLock(mContext);
        // optString returns an empty string for a missing entry, so absent arguments are passed on
        // as empty strings rather than raising an error.
        String callbackID = array.optString(0);
        mSmartLock.startDoorService(new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void stopDoorService(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        // Depends on startDoorService having run; before that, mSmartLock is null.
        mSmartLock.stopDoorService(new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void getRegCode(IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String tel = array.optString(1);
        mSmartLock.getRegCode(tel, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void registAndLogin(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String pwd = array.optString(1);
        String code = array.optString(2);
        // Arguments are the password at index 1 and the verification code at index 2; no phone
        // number is passed with them.
        mSmartLock.registAndLogin(pwd, code, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void login(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String tel = array.optString(1);
        String pwd = array.optString(2);
        mSmartLock.login(tel, pwd, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void findPasswordURL(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        // Synchronous lookup: the URL is wrapped as {url: ...} and returned at once in a success
        // envelope.
        String str = mSmartLock.findPasswordURL();
        JSONObject data = JSONObjectPack.getJsonObject("url", str);
        JSONObject jsonObject = new JSONObjectPack().putValue("success", data).putValue("fail", "").putValue("result", 0).getJSONObject();
        JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
    }

    public void configWifi(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String ssid = array.optString(1);
        String pwd = array.optString(2);
        mSmartLock.configWifi(ssid, pwd, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void bindDevice(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        String name = array.optString(2);
        String location = array.optString(3);
        mSmartLock.bindDevice(deviceId, name, location, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void unbindDevice(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        mSmartLock.unbindDevice(deviceId, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void updateDeviceName(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        String name = array.optString(2);
        String location = array.optString(3);
        mSmartLock.updateDeviceName(deviceId, name, location, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void findDeviceList(final IWebview pWebview, JSONArray array) {
        final String callbackID = array.optString(0);
        // Uses its own listener instead of ResultListenerImpl because the device list must be
        // serialized as a JSON array under list, which the generic convert does not do.
        mSmartLock.findDeviceList(new ISmartLock.onResultListener<List<CustDevice>>() {
            @Override
            public void onSuccess(List<CustDevice> data) {
                Gson gson = new Gson();
                // Gson produces JSON text, which is re-parsed into an org.json JSONArray so that
                // JSONObjectPack nests it as a real array instead of a string.
                String str = gson.toJson(data);
                try {
                    JSONObject mData = JSONObjectPack.getJsonObject("list", new JSONArray(str));
                    JSONObject jsonObject = new JSONObjectPack().putValue("success", mData).putValue("fail", "").putValue("result", 0).getJSONObject();
                    JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
                } catch (JSONException e) {
                    // If parsing fails, only the stack trace is printed and no callback reaches
                    // the web side.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                JSONObject error = new JSONObjectPack().putValue("code", errCode).putValue("msg", errMsg).getJSONObject();
                JSONObject jsonObject = new JSONObjectPack().putValue("success", "").putValue("fail", error).putValue("result", -1).getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
            }
        });
    }

    public void findOfflineDeviceList(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        // The list is returned synchronously, then packaged the same way as the online list in
        // findDeviceList.
        List<CustDevice> data = mSmartLock.findOfflineDeviceList();
        Gson gson = new Gson();
        String str = gson.toJson(data);
        try {
            JSONObject mData = JSONObjectPack.getJsonObject("list", new JSONArray(str));
            JSONObject jsonObject = new JSONObjectPack().putValue("success", mData).putValue("fail", "").putValue("result", 0).getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void connectDevice(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        mSmartLock.connectDevice(deviceId, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void disconnectDevice(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        mSmartLock.disconnectDevice(deviceId, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void getDeviceStatus(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        int mStatus;
        // The boolean status becomes 0 for true and -1 for false inside the success payload, while
        // result stays 0, so the call reports success either way.
        if (mSmartLock.getDeviceStatus(deviceId)) {
            mStatus = 0;
        } else {
            mStatus = -1;
        }
        JSONObject status = JSONObjectPack.getJsonObject("status", mStatus);
        JSONObject jsonObject = new JSONObjectPack().putValue("success", status).putValue("fail", "").putValue("result", 0).getJSONObject();
        JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
    }

    public void openDoorByPassword(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        String pwd = array.optString(2);
        mSmartLock.openDoorByPassword(deviceId, pwd, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void setTempPassword(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        String pwd = array.optString(2);
        // time and count are passed through as strings in this order; SmartLockActivity fills one
        // and leaves the other empty.
        String time = array.optString(3);
        String count = array.optString(4);
        mSmartLock.setTempPassword(deviceId, pwd, time, count, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void clearTempPassword(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        String deviceId = array.optString(1);
        mSmartLock.clearTempPassword(deviceId, new ResultListenerImpl<>(pWebview, callbackID));
    }

    public void getPhoneInfo(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        // getPhoneInfo already returns a JSONObject, so it is nested unchanged under success.
        JSONObject info = mSmartLock.getPhoneInfo();
        JSONObject jsonObject = new JSONObjectPack().putValue("success", info).putValue("fail", "").putValue("result", 0).getJSONObject();
        JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
    }

    public void setDoorEvent(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        mSmartLock.setDoorEvent();
        // The door-event call yields no result, so an empty string is sent at once instead of an
        // envelope.
        JSUtil.execCallback(pWebview, callbackID, "", JSUtil.OK, false);
    }
}
