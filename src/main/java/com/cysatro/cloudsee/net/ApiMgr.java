/*
 * Sends device-management requests for a user account to a remote JSON API and relays each outcome
 * to the caller's callback. Each request method builds a JSON body, loads the saved login token
 * from preferences into mToken, and posts through XUtil with a CloudSeeCallback that unwraps the
 * server envelope into data or an error message. Successful add, bind, delete and modify calls
 * then notify every registered OnChangeListener. getDevices instead mirrors the fetched list into
 * the "device_list" preference, which getLocalDevices reads back.
 */
package com.cysatro.cloudsee.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.common.util.Callback;
import com.common.util.util.SharedUtil;
import com.cysatro.cloudsee.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ApiMgr implements IApiMgr {

    private Context mContext;
    /**
     * Called in registration order after each successful add, bind, delete or modify; duplicates
     * are kept, so a listener added twice fires twice.
     */
    private List<OnChangeListener> mListeners;
    /**
     * Re-read from the "token" preference right before every request, so a token saved after
     * construction is still used; it is empty when none is stored.
     */
    private String mToken;

    public static final String NO_DATA = "no data";
    public static final String OPERATE_SUCCESS = "操作成功";
    /**
     * Also the key of the boolean flag that CloudSeeCallback reads from every response.
     */
    public static final String SUCCESS = "success";
    public static final String REQUEST_CANCEL = "request cancel";
    public static final String PARSE_ERROR = "parse error";
    public static final String REQUEST_ERROR = "request error";

    public ApiMgr(Context context) {
        this.mContext = context;
        this.mListeners = new ArrayList<>();
    }

    @Override
    public boolean addBindDevice(@NonNull String userAccount, @NonNull String deviceId, @NonNull String deviceAccount, @NonNull String devicePwd, @NonNull String deviceAlias, @NonNull final Callback<String> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("iphone", userAccount);
            obj.put("deviceId", deviceId);
            obj.put("deviceAccount", deviceAccount);
            obj.put("devicePwd", devicePwd);
            obj.put("deviceAlias", deviceAlias);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mToken = (String) SharedUtil.readData(mContext, "token", "");
        XUtil.postJson(ApiUrl.ADD_BIND_DEVICE(), mToken, obj, new CloudSeeCallback(new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(OPERATE_SUCCESS);
                // Listeners run after the caller's callback, so they see any state the caller
                // changed in onSuccess.
                executeListenr();
            }

            @Override
            public void onFailure(String errMsg) {
                callback.onFailure(errMsg);
            }
        }));
        return true;
    }

    @Override
    public boolean bindDevice(@NonNull String userAccount, @NonNull String deviceId, @NonNull String deviceAccount, @NonNull String devicePwd, @NonNull String deviceAlias, @NonNull final Callback<String> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("iphone", userAccount);
            obj.put("deviceId", deviceId);
            obj.put("deviceAccount", deviceAccount);
            obj.put("devicePwd", devicePwd);
            obj.put("deviceAlias", deviceAlias);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mToken = (String) SharedUtil.readData(mContext, "token", "");
        XUtil.postJson(ApiUrl.BIND_DEVICE(), mToken, obj, new CloudSeeCallback(new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(OPERATE_SUCCESS);
                executeListenr();
            }

            @Override
            public void onFailure(String errMsg) {
                callback.onFailure(errMsg);
            }
        }));
        return true;
    }

    @Override
    public boolean deleteDevice(@NonNull String userAccount, @NonNull String deviceId, @NonNull final Callback<String> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("iphone", userAccount);
            obj.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mToken = (String) SharedUtil.readData(mContext, "token", "");
        XUtil.postJson(ApiUrl.DELETE_DEVICE(), mToken, obj, new CloudSeeCallback(new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(OPERATE_SUCCESS);
                executeListenr();
            }

            @Override
            public void onFailure(String errMsg) {
                callback.onFailure(errMsg);
            }
        }));
        return true;
    }

    @Override
    public boolean getDevices(@NonNull String userAccount, @NonNull final Callback<List<DeviceBean>> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("iphone", userAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mToken = (String) SharedUtil.readData(mContext, "token", "");
        XUtil.postJson(ApiUrl.GET_DEVICES(), mToken, obj, new CloudSeeCallback(new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // data is null when the response had success true but no "data" object, and that
                // case is treated as an empty list.
                if (data != null) {
                    String list = data.optString("list");
                    if (list != null) {
                        // Example: a "list" value holding a two-element JSON array yields two
                        // DeviceBean objects, which are cached and then delivered.
                        List<DeviceBean> devices = JSON.parseArray(list, DeviceBean.class);
                        if (devices == null) {
                            devices = Collections.<DeviceBean>emptyList();
                        }
                        saveLocalDevices(devices);
                        callback.onSuccess(devices);
                    } else {
                        saveLocalDevices(Collections.<DeviceBean>emptyList());
                        callback.onSuccess(Collections.<DeviceBean>emptyList());
                    }
                } else {
                    saveLocalDevices(Collections.<DeviceBean>emptyList());
                    callback.onSuccess(Collections.<DeviceBean>emptyList());
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // A failed request clears the cache, so after a network error getLocalDevices
                // returns an empty list rather than old devices.
                saveLocalDevices(Collections.<DeviceBean>emptyList());
                callback.onFailure(errMsg);
            }
        }));
        return true;
    }

    @Override
    public boolean modifyDeviceInfo(@NonNull String deviceId, @NonNull String deviceAccount, @NonNull String devicePwd, @NonNull String deviceAlias, @NonNull final Callback<String> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId", deviceId);
            obj.put("deviceAccount", deviceAccount);
            obj.put("devicePwd", devicePwd);
            obj.put("deviceAlias", deviceAlias);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mToken = (String) SharedUtil.readData(mContext, "token", "");
        XUtil.postJson(ApiUrl.MODIFY_DEVICE(), mToken, obj, new CloudSeeCallback(new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(OPERATE_SUCCESS);
                executeListenr();
            }

            @Override
            public void onFailure(String errMsg) {
                callback.onFailure(errMsg);
            }
        }));
        return true;
    }

    @Override
    public List<DeviceBean> getLocalDevices() {
        String str = (String) SharedUtil.readData(mContext, "device_list", "");
        return !TextUtils.isEmpty(str) ? JSON.parseArray(str, DeviceBean.class) : Collections.<DeviceBean>emptyList();
    }

    @Override
    public void addChangeListener(OnChangeListener listener) {
        this.mListeners.add(listener);
    }

    @Override
    public void removeChangeListener(OnChangeListener listener) {
        this.mListeners.remove(listener);
    }

    /**
     * Runs on whichever thread XUtil delivers its callback on.
     */
    private void executeListenr() {
        if (mListeners != null && mListeners.size() > 0) {
            for (OnChangeListener listener : mListeners) {
                listener.onChange();
            }
        }
    }

    /**
     * Overwrites the whole cached list; an empty list is stored as "[]", which getLocalDevices
     * parses back to an empty list.
     */
    private void saveLocalDevices(List<DeviceBean> list) {
        String listStr = JSON.toJSONString(list);
        SharedUtil.writeData(mContext, "device_list", listStr);
    }

    /**
     * Adapts XUtil's raw string callback to a Callback<JSONObject>, turning each response, error
     * or cancellation into a call on the wrapped callback.
     */
    private class CloudSeeCallback implements org.xutils.common.Callback.CommonCallback<String> {

        private Callback<JSONObject> mCallback;

        public CloudSeeCallback(Callback<JSONObject> callback) {
            this.mCallback = callback;
        }

        @Override
        public void onSuccess(String result) {
            // errMsg starts as NO_DATA and is replaced by the server message or PARSE_ERROR;
            // isResult stops a failure from also being reported once success has been delivered.
            String errMsg = NO_DATA;
            boolean isResult = false;
            try {
                JSONObject obj = new JSONObject(result);
                // A missing "success" field counts as false.
                boolean isSuccess = obj.optBoolean(SUCCESS);
                if (isSuccess) {
                    isResult = true;
                    // Example: {"success":true,"data":{...}} passes the inner object on, while
                    // {"success":false,"message":"x"} ends in onFailure("x").
                    JSONObject data = obj.optJSONObject("data");
                    mCallback.onSuccess(data);
                } else {
                    String msg = obj.optString("message");
                    if (msg != null) {
                        errMsg = msg;
                    }
                }
            } catch (JSONException e) {
                // A body that is not a JSON object ends here.
                errMsg = PARSE_ERROR;
                e.printStackTrace();
            }

            if (!isResult) {
                mCallback.onFailure(errMsg);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Network and HTTP errors pass their exception message through; REQUEST_ERROR is used
            // only when no exception is given.
            mCallback.onFailure(ex == null ? REQUEST_ERROR : ex.getMessage());
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            mCallback.onFailure(REQUEST_CANCEL);
        }

        @Override
        public void onFinished() {

        }
    }
}
