/*
 * Exposes a smart-home SDK's account registration and gateway network setup to the web layer as
 * plugin methods. init starts the SDK with the app credentials and turns on its logging, so this
 * happens before any JS call reaches registerWithEmail or gatewayConfig. Each JS-callable method
 * reads a callback ID and its arguments by position from the JSON array and calls an asynchronous
 * SDK view-model. It then reports one result object back through JSUtil.execCallback, with
 * "result" set to "success" or "failure". gatewayConfig chains two asynchronous calls: it logs in
 * first and starts gateway configuration only from the login success callback.
 */
package io.dcloud.plugin;

import android.content.Context;
import android.util.Log;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.cyvevio.client.utils.JSONObjectPack;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaDoorLockPlugin extends StandardFeature {
    /**
     * Resolved from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * These three values go unchanged into initSDKWithAppID in initMedia.
     */
    private static final String appID ="YOUR_APP_ID";
    private static final String appKey ="YOUR_APP_KEY";
    private static final String appSecret ="YOUR_APP_SECRET";

    private static final String modelID ="hutlon.doorlock.001";

    @Override
    public void init(AbsMgr pMgr, String pAppid) {
        // Runs the base init first, then starts the SDK with the manager's context as part of
        // plugin setup.
        super.init(pMgr, pAppid);
        this.initMedia(pMgr.getContext());
    }

    /**
     * Arguments by position are 0 callback ID, 1 email and 2 password; optString yields "" for a
     * missing entry, so an absent email or password reaches the SDK as an empty string. Both
     * outcomes use JSUtil.OK with keepCallback false, so JS tells success from failure by the
     * "result" field, and the callback fires once.
     */
    public void registerWithEmail(final IWebview pWebview, JSONArray pJsArray){
        final String callbackID = pJsArray.optString(0);
        String email = pJsArray.optString(1);
        String password = pJsArray.optString(2);
        AccountVM.getInstance().registerWithEmail(email, password, "", new AccountVM.OnRegisterCallBack() {

            @Override
            public void onComplete() {
                Log.e(TAG, "");
                JSONObject jsResult = JSONObjectPack.getJsonObject("result", "success");
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
            }

            @Override
            public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                Log.e(TAG, "");
                // The failure reply carries the SDK error's code and message, e.g.
                // {"result":"failure","code":...,"msg":...}.
                JSONObject jsResult = new JSONObjectPack().putValue("result", "failure")
                        .putValue("code", error.getCode())
                        .putValue("msg", error.getMessage()).getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
            }
        });
    }

    /**
     * 配网必须绑定对应的账号密码
     */
    public void gatewayConfig(final IWebview pWebview, JSONArray pJsArray) {
        // Arguments are 0 callback ID, 1 email, 2 password and 4 Wi-Fi password; the account login
        // has to succeed before the network setup is attempted.
        final String callbackID = pJsArray.optString(0);
        String email = pJsArray.optString(1);
        String password = pJsArray.optString(2);
        pJsArray.optString(3);
        final String wifiPassword = pJsArray.optString(4);
        // The gateway step is nested inside onComplete, so it never starts after a failed login,
        // and JS gets exactly one reply from whichever stage ends the chain.
        AccountVM.getInstance().login(email, password, new AccountVM.OnLoginCallBack() {

            @Override
            public void onComplete() {
                Log.e(TAG, "");
                // wifiPassword is declared final so that this anonymous listener, created inside
                // another callback, can capture it.
                GatewayVM.getInstance().gatewayConfig(wifiPassword, new GatewayVM.OnConfigListener() {
                    @Override
                    public void onSuccess(Device device) {
                        Log.e(TAG, "配置网关成功");
                        // A successful configuration reports the configured device's ID next to
                        // the "success" result.
                        JSONObject jsResult = new JSONObjectPack()
                        .putValue("result", "success")    
                        .putValue("deviceID", device.getDeviceID())
                        .getJSONObject();
                        JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
                    }

                    @Override
                    public void onError(MSmartErrorMessage mSmartErrorMessage) {
                        Log.e(TAG, "");
                        // Gateway errors arrive as a different error type from login errors, but
                        // they are mapped to the same result, code and msg fields, so JS can
                        // handle both failures alike.
                        JSONObject jsResult = new JSONObjectPack()
                        .putValue("result", "failure")    
                        .putValue("code", mSmartErrorMessage.getErrorCode())
                        .putValue("msg", mSmartErrorMessage.getErrorMessage()).getJSONObject();
                        JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
                    }
                });
            }

            @Override
            public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                Log.e(TAG, "");
                // A login failure is reported here, and gateway configuration is not attempted at
                // all.
                JSONObject jsResult = new JSONObjectPack()
                        .putValue("result", "failure")
                        .putValue("code", error.getCode())
                        .putValue("msg", error.getMessage()).getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
            }
        });
    }

    /**
     * 初始化media sdk
     */
    private void initMedia(Context context){
        //初始化SDK
        MSmartSDK.getInstance().initSDKWithAppID(context, appID, appKey, appSecret);
        //启用日志
        MSmartSDK.getInstance().enableLog(true);
    }
}
