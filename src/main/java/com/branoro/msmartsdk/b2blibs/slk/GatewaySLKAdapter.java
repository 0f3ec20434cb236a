package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;

import com.branoro.msmartsdk.access.HttpRequestHelper;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DefenceSwitchCallback;
import unnamed.ExecuteSceneCallback;
import unnamed.ExecuteSceneListenerCallback;
import unnamed.GetUserSessionCallback;
import unnamed.UpdateUserSessionCallback;

/**
 *    Description: Gateway 下c层管理，客户端通过http调用
 */
public class GatewaySLKAdapter extends BaseSLKAdapter {

    /**
     * Timeouts in milliseconds: TIMEOUT_LONG is 60 s and TIMEOUT_SHORT is 10 s. The long poll in
     * confirmLoginReturn uses its own 50 s value.
     */
    public static final int TIMEOUT_LONG = 60000;
    public static final int TIMEOUT_SHORT = 10000;

    private static final String logTag = GatewaySLKAdapter.class.getSimpleName();

    public static String getLogTag() {
        return logTag;
    }

    // user manager
    private MSmartUserManager userManager;

    /**
     * This adapter handles no SDK events; the override is empty.
     */
    @Override
    public void onSDKEventNotify(MSmartEvent event) {}

    // constructors
    public GatewaySLKAdapter() {
        // initialize runs from the constructor, so userManager is set before any request can be
        // built. buildRequestBody reads it for every msgid.
        initialize();
    }

    @Override
    public void initialize() {
        // Base setup runs first. userManager is then fetched from the SDK under the "user_manager"
        // key and cast, so a manager of another type there fails with ClassCastException.
        super.initialize();
        // get user manager instance
        userManager = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("user_manager");
    }

    /**
     * Static holder for a logout notice. The flag has no setter and is fixed at construction.
     */
    public static class NotifyLogoutEvent {
        private boolean isKickedOut;

        public NotifyLogoutEvent(boolean isKickedOut) {
            this.isKickedOut = isKickedOut;
        }

        public boolean isKickedOut() {
            return isKickedOut;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("NotifyLogoutEvent{");
            sb.append(" isKickedOut=").append(isKickedOut);
            sb.append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 0.根据上层存储的session登录B2B gateway.
     *
     * @param syncId session mSyncId
     * @param session session
     * @param accessToken access token
     */
    public void loginWithSession(String syncId, String session, String accessToken, MSmartCallback callback) {
        // Delegates straight to the user manager. The result arrives through callback, not through
        // a LoginCallBackEvent.
        userManager.loginWithSession(syncId, session, accessToken, callback);
    }

    /**
     * Non-static inner class, so instances need an enclosing adapter (adapter.new
     * LoginCallBackEvent(...)).
     */
    public class LoginCallBackEvent extends BaseAsyncCallBackEvent {
        private String syncId;
        private String sessionId;
        private String accessToken;
        private String userId;

        /**
         * Failure form: all four string fields stay null.
         */
        public LoginCallBackEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public LoginCallBackEvent(String syncId, String sessionId, String accessToken, String userId) {
            // Success form: no error code or message is passed.
            super(0L);
            this.syncId = syncId;
            this.sessionId = sessionId;
            this.accessToken = accessToken;
            this.userId = userId;
        }

        public String getSyncId() {
            return syncId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public String toString() {
            // Every field is printed as is, including the session id and access token.
            final StringBuilder sb = new StringBuilder("LoginCallBackEvent{");
            sb.append(" mSyncId='").append(syncId).append("'");
            sb.append(" | ");
            sb.append(" mSessionId='").append(sessionId).append("'");
            sb.append(" | ");
            sb.append(" mAccessToken='").append(accessToken).append("'");
            sb.append(" | ");
            sb.append(" mUserId='").append(userId).append("'");
            sb.append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    // log logout event
    public void logout(boolean isKickedOut) {

        // Only logs the flag; no session or user state is cleared here.
        LogUtils.d(logTag, String.format("logout: isKickedOut = %s", isKickedOut));
    }

    /**
     * session 更新
     *   /v2/b2bgateway/sync/app/user/session/update
     *
     * @param syncID syncID
     * @param session session
     * @param userID userID
     * @param request_id request_id
     */
    public void updateSession(String syncID, String session, String userID, String request_id) {
        // query parameters
        HashMap<String, Object> params = new HashMap<>();
        // Only syncid and userid go in the body. request_id is not sent as a field; it becomes the
        // data key that encrypts syncid. The reply's syncid and sessionid are decrypted with the
        // app key.
        params.put("syncid", syncID);
        params.put("userid", userID);

        // build http request helper
        HttpRequestHelper requestHelper =
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway",
                        "sync/app/user/session/update");

        // set parameters
        requestHelper.setMethod((byte) 1)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(true)
                .setSession(session)
                .setAppIdRequired(true)
                .setBodyData(this.buildRequestBody(null, params))
                .setDataKey(request_id)
                .addBodyDataAESEncodeWithDataKey("syncid")  // 使用dataKey加密
                .addAESDecodeWithAppKey("syncid", "sessionid")  // 使用appKey解密
                .build()
                .executeAsync(new UpdateUserSessionCallback(this));
    }

    /**
     * Inner class like LoginCallBackEvent. The failure constructor leaves all four fields null.
     */
    public class UpdateSessionCallBackEvent extends BaseAsyncCallBackEvent {
        private String sessionId;
        private String userId;
        private String syncId;
        private String accessToken;

        public UpdateSessionCallBackEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public UpdateSessionCallBackEvent(String sessionId, String userId, String syncId, String accessToken) {
            super(0L);
            this.sessionId = sessionId;
            this.userId = userId;
            this.syncId = syncId;
            this.accessToken = accessToken;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getUserId() {
            return userId;
        }

        public String getSyncId() {
            return syncId;
        }

        public String getAccessToken() { return accessToken; }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("UpdateSessionCallBackEvent{");
            sb.append(" sessionId='").append(sessionId).append("'");
            sb.append(" | ");
            sb.append(" userId='").append(userId).append("'");
            sb.append(" | ");
            sb.append(" syncId='").append(syncId).append("'");
            sb.append(" | ");
            sb.append(" accessToken='").append(accessToken).append("'");
            sb.append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 扫码获取session
     * /v2/b2bgateway/sync/app/user/session/get
     * @param syncID syncID
     * @param channel channel
     * @param macID macID
     * @param applianceID  applianceID 设备ID
     * @throws JSONException JSONException
     */
    public PostResult getScanSession(String syncID, String channel, String macID, String applianceID) throws JSONException {

        // build callback params
        HashMap<String, Object> params = new HashMap<>();
        // applianceId is sent but is not in the encrypt list, so it goes as given. Synchronous
        // call without a session: the calling thread waits for the reply, whose syncid, sessionid
        // and accesstoken are decrypted with the app key.
        params.put("syncid", syncID);
        params.put("macid", macID);
        params.put("otherid", channel);
        params.put("applianceId", applianceID);
        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "sync/app/user/session/get")
                        .setMethod((byte) 1)
                        .setRequestTimeout(TIMEOUT_SHORT)  // 超时时间10s
                        .setSessionRequired(false)
                        .setAppIdRequired(true)
                        .setBodyData(this.buildRequestBody(null, params))
                        .addBodyDataAESEncodeWithAppKey("syncid", "macid", "otherid")   // 通过appkey aes加密
                        .addAESDecodeWithAppKey("syncid", "sessionid", "accesstoken")   // 通过appkey aes解密
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 更新session 与userID 到云端
     * /v2/b2bgateway/sync/app/user/session/update
     * @param syncID syncID
     * @param localSessionID session
     * @param userID userID
     * @param request_id request_id 加密的AES的key
     * @param macID macID 设备ID
     * @throws JSONException JSONException
     */
    public PostResult updateScanSession(String syncID, String localSessionID, String userID, String request_id, String macID) throws JSONException {
        // query parameters
        HashMap<String, Object> params = new HashMap<>();
        // Needs the local session. syncid and macid are encrypted with request_id as the data key,
        // while userid goes as given. The reply is decrypted with the app key, not with
        // request_id.
        params.put("syncid", syncID);
        params.put("userid", userID);
        params.put("macid", macID);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "sync/app/user/session/update")
                        .setMethod((byte) 1)
                        .setRequestTimeout(TIMEOUT_SHORT)  // 超时时间10s
                        .setSessionRequired(true)
                        .setSession(localSessionID)
                        .setAppIdRequired(true)
                        .setBodyData(this.buildRequestBody(null, params))
                        .setDataKey(request_id)
                        .addBodyDataAESEncodeWithDataKey("syncid", "macid")   // 通过dataKey aes加密
                        .addAESDecodeWithAppKey("syncid", "sessionid", "accesstoken")   // 通过appkey aes解密
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * Inner class. The failure constructor leaves all four fields null.
     */
    public class GetSessionCallBackEvent extends BaseAsyncCallBackEvent {
        private String sessionId;
        private String userId;
        private String syncId;
        private String accessToken;

        public GetSessionCallBackEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public GetSessionCallBackEvent(String sessionId, String userId, String syncId, String accessToken) {
            super(0L);
            this.sessionId = sessionId;
            this.userId = userId;
            this.syncId = syncId;
            this.accessToken = accessToken;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getUserId() {
            return userId;
        }

        public String getSyncId() {
            return syncId;
        }

        public String getAccessToken() {return accessToken;}

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("GetSessionCallBackEvent{");
            sb.append(" sessionId='").append(sessionId).append("'");
            sb.append(" | ");
            sb.append(" userId='").append(userId).append("'");
            sb.append(" | ");
            sb.append(" syncId='").append(syncId).append("'");
            sb.append(" | ");
            sb.append(" accessToken='").append(accessToken).append("'");
            sb.append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * execute scene
     */
    public void executeScene(int sceneId, String applianceId) {
        // query parameters
        HashMap<String, Object> topicParams = new HashMap<>();
        // Routing fields (topic, applianceid) sit at the top level of the body, while sceneID goes
        // inside the "data" object.
        topicParams.put("topic", "/scene/exe");
        topicParams.put("applianceid", applianceId);

        // query raw parameters
        HashMap<String, Object> sceneParams = new HashMap<>();
        sceneParams.put("sceneID", sceneId);

        // build http request helper
        HttpRequestHelper requestHelper =
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "transport");

        // set parameters
        requestHelper.setMethod((byte) 1)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(true)
                .setBodyData(this.buildRequestBody(topicParams, sceneParams))
                .build()
                .executeAsync(new ExecuteSceneCallback(this));
    }

    /**
     * Same request as the executeScene above; only the callback differs, and this one also
     * receives back.
     */
    public void executeScene(int sceneId, String applianceId, final GatewayVM.OnExecuteSceneCallBack back) {
        // query parameters
        HashMap<String, Object> topicParams = new HashMap<>();
        topicParams.put("topic", "/scene/exe");
        topicParams.put("applianceid", applianceId);

        // query raw parameters
        HashMap<String, Object> sceneParams = new HashMap<>();
        sceneParams.put("sceneID", sceneId);

        // build http request helper
        HttpRequestHelper requestHelper =
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "transport");

        // set parameters
        requestHelper.setMethod((byte) 1)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(true)
                .setBodyData(this.buildRequestBody(topicParams, sceneParams))
                .build()
                .executeAsync(new ExecuteSceneListenerCallback(this, back));
    }

    /**
     * Carries no payload; success is the no-argument form.
     */
    public class ExecuteSceneCallBackEvent extends BaseAsyncCallBackEvent {

        public ExecuteSceneCallBackEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public ExecuteSceneCallBackEvent() {
            super(0L);
        }
    }

    /**
     * 1.获取session 接口
     *   /v2/b2bgateway/sync/app/user/session/get
     * @param syncID syncID
     * @param channel channel
     * @param macID macID 设备ID
     */
    public void getSession(String syncID, String channel, String macID) {
        // query parameters
        final HashMap<String, Object> params = new HashMap<>();
        // Needs no session. Unlike getScanSession, no applianceId is sent and accesstoken is not
        // in the decrypt list. The result arrives through GetUserSessionCallback.
        params.put("syncid", syncID);
        params.put("macid", macID);
        params.put("otherid", channel);

        // build http request helper
        HttpRequestHelper requestHelper =
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "sync/app/user/session/get");

        // set parameters，默认都为AES方式加密(使用AppKey)。
        requestHelper.setMethod((byte) 1)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(false)
                .setAppIdRequired(true)
                .setBodyData(this.buildRequestBody(null, params))
                .addBodyDataAESEncodeWithAppKey("syncid", "macid", "otherid")   // 通过appkey aes加密
                .addAESDecodeWithAppKey("syncid", "sessionid") // 使用appKey解密
                .build()
                .executeAsync(new GetUserSessionCallback(this));
    }


    /**
     * 2.家庭查询；
     * /v2/b2bgateway/house/list
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getFamilyList() throws JSONException {
        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "house/list")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(null, null))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 客户端根据上层传入的session获取家庭列表；
     * /v2/b2bgateway/house/list
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getFamilyListNew() throws JSONException {
         // isFillEmp goes inside "data". getFamilyList sends no data object at all, only msgid.
         HashMap<String, Object> params = new HashMap<>();
        params.put("isFillEmp", 1);
        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "house/list")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(null, params))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 离开共享家庭;
     * /v2/b2bgateway/house/share/quit
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult quitShareHome(String houseId) throws JSONException {
         // houseId is carried inside "data".
         HashMap<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "house/share/quit")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(null, params))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 3.家庭设备查询；
     * /v2/b2bgateway/device/list
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getDeviceList(String houseId, String domainId, String idType, String fields) throws JSONException {
        // Null arguments are dropped from "data", since JSONObject.put with a null value removes
        // the key rather than storing null.
        HashMap<String, Object> params = new HashMap<>();
        params.put("houseId", houseId);
        params.put("domainId", domainId);
        params.put("idType", idType);
        params.put("fields", fields);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "device/list")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(null, params))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 4.设备详细获取；
     * /v2/b2bgateway/device/get
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getDeviceInfo(String devId, String idType, String masterId, String fields) throws JSONException {
        // Same null rule as getDeviceList. devId, masterId, idType and fields all go inside
        // "data".
        HashMap<String, Object> params = new HashMap<>();
        params.put("devId", devId);
        params.put("masterId", masterId);
        params.put("idType", idType);
        params.put("fields", fields);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "device/get")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(null, params))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 5.按功能分类查询设备
     * /v2/b2bgateway/domain/list
     * @param houseId houseId
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getDomainList(String houseId) throws JSONException {
        // houseid is passed as the first argument, so it goes at the top level and no "data"
        // object is sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("houseid", houseId);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "domain/list")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(params, null))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 6.获取某分类下的设备列表
     * /v2/b2bgateway/domain/get_device
     * @param domain_Id domainId
     * @param houseid houseid
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getDomainDeviceList(String domain_Id, String houseid) throws JSONException {
        // query parameters
        HashMap<String, Object> urlparams = new HashMap<>();
        // houseid goes at the top level, while domain_id goes inside "data".
        urlparams.put("houseid", houseid);
        // query raw parameters
        HashMap<String, Object> params = new HashMap<>();
        params.put("domain_id", domain_Id);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "domain/get_device")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(urlparams, params))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 7.获取网关信息
     * /v2/b2bgateway/gateway/info
     *
     * @param houseid houseid
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getGateway(String houseid) throws JSONException {
        // Unlike getDomainList, houseid here goes inside "data".
        HashMap<String, Object> params = new HashMap<>();
        params.put("houseid", houseid);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "gateway/info")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(null, params))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 8.透传http请求网关接口
     * /v2/b2bgateway/transport
     *
     * @param applianceId    applianceId
     * @param rawHttpRequest topic
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult transport(String applianceId, String rawHttpRequest) throws JSONException {
        // query parameters
        HashMap<String, Object> params = new HashMap<>();
        // An empty map is passed as data, so the body carries "data": {} instead of having no data
        // key.
        params.put("topic", rawHttpRequest);
        params.put("applianceid", applianceId);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "transport")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(params, new HashMap<String, Object>()))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }


    /**
     * data is wrapped under "data". A null map omits the key, while an empty one sends {}.
     */
    public PostResult transport(String applianceId, String rawHttpRequest, HashMap<String, Object> data) throws JSONException {
        // query parameters
        HashMap<String, Object> params = new HashMap<>();
        params.put("topic", rawHttpRequest);
        params.put("applianceid", applianceId);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "transport")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(params, data))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * No applianceid is added; only the topic sits at the top level.
     */
    public PostResult transport(String rawHttpRequest, HashMap<String, Object> data) throws JSONException {
        // query parameters
        HashMap<String, Object> params = new HashMap<>();
        params.put("topic", rawHttpRequest);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "transport")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(params, data))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 9.获取场景列表网关接口
     * /v2/b2bgateway/scene/list
     *
     * @param applianceid applianceid
     * @param stype       场景类型
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getSceneList(String applianceid, int stype) throws JSONException {
        // Both fields go at the top level, and stype is stored as a number, not a string.
        HashMap<String, Object> params = new HashMap<>();
        params.put("stype", stype);
        params.put("applianceid", applianceid);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "scene/list")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(params, null))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 10.查询子设备接口
     * /v2/b2bgateway/subdevice/list
     *
     * @param applianceid 设备标识
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getSubDeviceList(String applianceid) throws JSONException {
        // applianceid goes at the top level, and no "data" object is sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("applianceid", applianceid);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "subdevice/list")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(params, null))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 11.增加子设备接口 {@link #addSubDevice(String, String)}
     * /v2/b2bgateway/subdevice/add
     *
     * @param modelid modelid
     * @param applianceid applianceid
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult addSubDevice(String modelid, String applianceid) throws JSONException {
        // Both ids go at the top level, and no "data" object is sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("modelid", modelid);
        params.put("applianceid", applianceid);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "subdevice/add")
                        .setMethod((byte) 1)
                        .setBodyData(this.buildRequestBody(params, null))
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 12.子设备信息接口 {@link #getSubDeviceStatus(String, String, String)}
     * /v2/b2bgateway/subdevice/get_status
     *
     * @param applianceId applianceId 网关
     * @param nodeId      nodeId        设备地址
     * @param modelid     modelid
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getSubDeviceStatus(String applianceId, String nodeId, String modelid) throws JSONException {
        // Sent through transport with topic "/subdevice/get_status". These fields end up inside
        // "data", with applianceId at the top level.
        HashMap<String, Object> params = new HashMap<>();

        params.put("nodeid", nodeId);
        params.put("modelid", modelid);
        // status is sent as the string "1", not as a number.
        params.put("status", "1"); //获取状态的时候需要传入status字段

        return transport(applianceId, "/subdevice/get_status", params);
    }

    /**
     * 12.控制子设备 多通道按键
     * /v2/b2bgateway/subdevice/control
     *
     * @param applianceId applianceId
     * @param nodeId      nodeId
     * @param endList     endList
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult executeSubDeviceControl(String applianceId, String nodeId, List<GWSubDeviceBean.EndList> endList) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();

        params.put("nodeid", nodeId);

        // One endlist entry per list element, in list order. A null list throws
        // NullPointerException at the loop. An empty list sends an empty endlist array.
        JSONArray endListArray = new JSONArray();
        for (GWSubDeviceBean.EndList end : endList) {
            JSONObject endListObject = new JSONObject();
            JSONObject eventObject = new JSONObject();
            try {
                endListObject.put("endpoint", end.getEndPoint());
                // -1 means leave OnOff out. The entry is still sent, with an empty event object.
                if (end.getOnOff() != -1) {
                    eventObject.put("OnOff", end.getOnOff());
                }
                endListObject.put("event", eventObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            endListArray.put(endListObject);
        }

        params.put("endlist", endListArray);

        return transport(applianceId, "/subdevice/control", params);
    }

    /**
     * 12.控制子设备 单通道按键
     * /v2/b2bgateway/subdevice/control
     *
     * @param applianceId applianceId
     * @param nodeId      nodeId
     * @param endPoint    endPoint
     * @param onOff       onOff
     * @param level       level 亮度值
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult setSubDeviceControl(String applianceId, String nodeId, int endPoint, int onOff, int level) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();

        params.put("nodeid", nodeId);

        // Always exactly one endlist entry.
        JSONArray endListArray = new JSONArray();
        JSONObject endListObject = new JSONObject();
        JSONObject eventObject = new JSONObject();
        try {
            endListObject.put("endpoint", endPoint);
            // OnOff and Level are exclusive. onOff=1, level=50 sends {"OnOff":1}; onOff=-1,
            // level=50 sends {"Level":50}. level is ignored unless onOff is -1.
            if (onOff != -1) {
                //控制开关
                eventObject.put("OnOff", onOff);
            } else {
                //onOff 为 -1 时 传入级别
                eventObject.put("Level", level);
            }
            endListObject.put("event", eventObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        endListArray.put(endListObject);

        params.put("endlist", endListArray);

        return transport(applianceId, "/subdevice/control", params);
    }

    /**
     * 获取 syncId
     * /v2/b2bgateway/sync/app/user/id/get
     *
     * @param macId   macId
     * @param channel channel
     * @return PostResult的rawData（json格式）
     * isSuccess ：true时，rawData &见{@link PostResult#getRawData()} error = null
     * isSuccess ：false时，rawData = null，error = {@link PostResult#getError()}
     * @throws JSONException JSONException
     */
    public PostResult getSyncId(String macId, String channel) throws JSONException {
        // query parameters
        HashMap<String, Object> params = new HashMap<>();
        // Needs no session and sets no timeout here. macid and otherid are encrypted with the app
        // key, and only syncid in the reply is decrypted.
        params.put("macid", macId);
        params.put("otherid", channel);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "sync/app/user/id/get")
                        .setMethod((byte) 1)
                        .setSessionRequired(false)
                        .setAppIdRequired(true)
                        .setBodyData(this.buildRequestBody(null, params))
                        .addBodyDataAESEncodeWithAppKey("macid", "otherid")
                        .addAESDecodeWithAppKey("syncid")
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 更新pushToken
     *
     * @param pushToken pushToken
     */
    public void updatePushToken(String pushToken, MSmartCallback callback) {
        // call interface
        userManager.updatePushToken(pushToken, callback);
    }

    /**
     * APP长轮询接口
     *
     * @param syncId syncId
     * @throws JSONException JSONException
     */
    public PostResult confirmLoginReturn(String syncId) throws JSONException {
        // query parameters
        HashMap<String, Object> params = new HashMap<>();
        // Long poll with a 50000 ms (50 s) timeout, between TIMEOUT_SHORT and TIMEOUT_LONG, so the
        // calling thread may wait that long.
        params.put("syncid", syncId);

        // build and execute synchronize http request
        Bundle response =
                // set api base url, resource group and resource name
                new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "sync/app/user/confirm/return")
                        .setMethod((byte) 1)
                        .setSessionRequired(false)
                        .setAppIdRequired(true)
                        .setRequestTimeout(50000)
                        .setBodyData(this.buildRequestBody(null, params))
                        .addBodyDataAESEncodeWithAppKey("syncid")
                        .addAESDecodeWithAppKey("syncid")
                        .build()
                        .executeSync();

        // wrap response into PostResult
        return new PostResult(response);
    }

    /**
     * 13.布防撤防开关
     * @param applianceid applianceid
     * @param isOnOff true 布防 ('on'), false 撤防 ('off')
     */
    public void setDefenceEnabled(String applianceid, boolean isOnOff) {
        // query parameters
        HashMap<String, Object> topicParams = new HashMap<>();
        // All three fields go at the top level, and "data" is sent as an empty object. defenceid
        // always carries the fixed string "defenceid".
        topicParams.put("switch", isOnOff ? "on" : "off");
        topicParams.put("applianceid", applianceid);
        topicParams.put("defenceid", "defenceid");

        new HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "defence/switch")
                .setMethod((byte) 1)
                .setBodyData(this.buildRequestBody(topicParams, new HashMap<String, Object>()))
                .build()
                .executeAsync(new DefenceSwitchCallback(this));
    }

    /**
     * Result event for the defence switch. It carries no payload; success is the no-argument form.
     */
    public class SetGatewayEnabledCallBackEvent extends BaseAsyncCallBackEvent {

        public SetGatewayEnabledCallBackEvent(int errorCode, String errorMsg) {
            super(errorCode, errorMsg, 0L);
        }

        public SetGatewayEnabledCallBackEvent() {
            super(0L);
        }
    }

    /**
     * Http Post Result, just for private network request
     */
    public static class PostResult {
        // success
        private boolean isSuccess;
        // error code; non-null if request failed
        private com.branoro.msmartsdk.b2blibs.common.Error error;
        // raw data
        private String rawData;

        /**
         * A missing "is_success" key reads as false. rawData is read in both cases. error is built
         * only on failure, so it is null exactly when isSuccess is true. A null bundle throws
         * NullPointerException here.
         */
        public PostResult(Bundle bundle) {
            // get success state
            this.isSuccess = bundle.getBoolean("is_success");
            // get raw data
            this.rawData = bundle.getString("raw_data");
            // get error code
            this.error = this.isSuccess ? null : ErrorCode.createError((MSmartErrorMessage) bundle.getSerializable("error"));
        }

        public String getRawData() {
            return rawData;
        }

        public com.branoro.msmartsdk.b2blibs.common.Error getError() {
            return error;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PostResult{");
            sb.append(" rawData='").append(rawData).append("'");
            sb.append(" | ");
            sb.append(" error=").append(error);
            sb.append(" | ");
            sb.append(" isSuccess=").append(isSuccess);
            sb.append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * build b2b http request
     */
    private HashMap<String, Object> buildRequestBody(HashMap<String, Object> params,
                                                    HashMap<String, Object> data) {

        // query parameters
        final HashMap<String, Object> mParams = new HashMap<>();
        // msgid is put first, so a "msgid" key in params replaces it. The millisecond clock is
        // cast to int, which keeps only its low 32 bits. The prefix can therefore be negative, and
        // it repeats every 2^32 ms, about 49.7 days. Two calls in the same millisecond for the
        // same user give the same id.
        mParams.put("msgid", String.format("%s%s", (int) System.currentTimeMillis(), userManager.getUserID()));

        if (params != null) {
            mParams.putAll(params);
        }

        // A null data map means the body has no "data" key. An empty map still sends "data": {}.
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    jsonObject.put(entry.getKey().toString(), entry.getValue());
                }
                mParams.put("data", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mParams;
    }

    /**
     * get msgid
     * if you call multiple interface concurrently, this method should be synchronized.
     */
    public synchronized String getMsgID() {
        // Same format as the msgid in buildRequestBody, with the same int-truncated clock. The
        // lock is held on this adapter.
        return String.format("%s%s", (int) System.currentTimeMillis(), userManager.getUserID());
    }
}
