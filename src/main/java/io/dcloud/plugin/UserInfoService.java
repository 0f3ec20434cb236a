/*
 * Stores the signed-in user's token, phone and pin in shared storage, and binds the push service
 * account to the pin. It can later clear those three keys and unbind the account. Both methods are
 * called from the web page through the plugin. saveUserInfo expects a JSON string as its first
 * argument, while clearUserInfo ignores its arguments. Neither method answers the page, and push
 * binding results only reach the log.
 */
package io.dcloud.plugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.common.util.util.SharedUtil;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoService extends StandardFeature {

    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {

    }

    //保存用户信息
    public void saveUserInfo(IWebview pWebview, JSONArray array) {
        // optString gives an empty string when there is no first element; that fails to parse as
        // JSON and ends in the catch below with nothing stored.
        String userInfo = array.optString(0);
        // 用户信息含token, 不写入日志
        Log.e("UserInfoService", "saveUserInfo");
        try {
            JSONObject obj = new JSONObject(userInfo);
            // getString throws when a key is missing, so token and phone are both required; a
            // missing pin is only noticed after token and phone have already been written.
            String token = obj.getString("token");
            String phone = obj.getString("phone");
            SharedUtil.writeData(getDPluginContext(), "token", TextUtils.isEmpty(token) ? "" : token);
            SharedUtil.writeData(getDPluginContext(), "phone", TextUtils.isEmpty(phone) ? "" : phone);

            String pin = obj.getString("pin");
            // An empty pin skips both storing it under user_info and binding the push account.
            if (!TextUtils.isEmpty(pin)) {
                SharedUtil.writeData(getDPluginContext(), "user_info", pin);
                //绑定账号,推送
                CloudPushService pushService = PushServiceFactory.getCloudPushService();
                // Binding completes asynchronously; its outcome is only logged, and this method
                // has returned by then.
                pushService.bindAccount(pin, new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {
                        Log.e("UserInfoService", "bindAccount onSuccess");
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Log.e("UserInfoService", "bindAccount onFailed -- errorCode:" + errorCode + " -- errorMessage:" + errorMessage);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //清除用户信息
    public void clearUserInfo(IWebview pWebview, JSONArray array) {
        // Removes the same three keys saveUserInfo writes, then unbinds push even if no account
        // was bound; the result is only logged.
        SharedUtil.clearData(getDPluginContext(), "user_info");
        SharedUtil.clearData(getDPluginContext(), "token");
        SharedUtil.clearData(getDPluginContext(), "phone");

        //解绑账号,推送
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("UserInfoService", "unbindAccount onSuccess");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("UserInfoService", "unbindAccount onFailed -- errorCode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

}
