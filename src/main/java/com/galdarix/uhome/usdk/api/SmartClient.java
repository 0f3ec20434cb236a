/*
 * Wraps one SmartSession for a product key and device and adapts it to the uSDK API types. The
 * device-list and authorization calls pass each request to the session and turn the resulting
 * ErrorCode into a uSDKErrorConst by id for the optional IuSDKCallback. setSmartCallback wraps an
 * app's SmartApi in a SmartCallback, so requests from the session reach the app and the app's
 * reply objects are unwrapped into smart core responses. SmartDeviceManager.addSession reads the
 * getters and getSmartCallback to build the session it registers.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.base.core.ErrorCode;
import com.galdarix.uhome.base.core.ResultCallback;
import com.galdarix.uhome.smart.core.SmartBaseResponse;
import com.galdarix.uhome.smart.core.SmartEntity;
import com.galdarix.uhome.smart.core.SmartOpResponse;
import com.galdarix.uhome.smart.core.SmartReadResponse;
import com.galdarix.uhome.smart.core.SmartSession;
import com.galdarix.uhome.smart.core.callback.SmartCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.SmartApi;

import java.util.ArrayList;
import java.util.List;

public class SmartClient {
    /**
     * This session is built in the constructor and serves all calls here. The session
     * SmartDeviceManager registers is a separate one built from these values.
     */
    private SmartSession smartClient;
    /**
     * Set only when setSmartCallback receives a non-null SmartApi.
     */
    private SmartCallback smartCallback;

    public SmartClient(String productKey, String deviceId, String accessToken, String gatewayUrl, String userId) {
        this.smartClient = new SmartSession(productKey, deviceId, accessToken, gatewayUrl, userId);
    }

    /**
     * toSmartEntities sends a null list as an empty one. A null callback means the result is
     * dropped.
     */
    public void addDevices(List<SmartDeviceEntry> devices, final IuSDKCallback callback) {
        ArrayList<SmartEntity> entities = SmartListUtils.toSmartEntities(devices);
        this.smartClient.addDevices(entities, new ResultCallback() {

            @Override
            public void onResult(ErrorCode e) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(e.getId()));
                }
            }
        });
    }

    public void removeDevices(List<SmartDeviceEntry> devices, final IuSDKCallback callback) {
        ArrayList<SmartEntity> entities = SmartListUtils.toSmartEntities(devices);
        this.smartClient.removeDevices(entities, new ResultCallback() {

            @Override
            public void onResult(ErrorCode e) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(e.getId()));
                }
            }
        });
    }

    public void authorize(String url, String id, final IuSDKCallback callback) {
        this.smartClient.authorize(url, id, new ResultCallback() {

            @Override
            public void onResult(ErrorCode e) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(e.getId()));
                }
            }
        });
    }

    public void revokeAuthorization(String id, final IuSDKCallback callback) {
        this.smartClient.revokeAuthorization(id, new ResultCallback() {

            @Override
            public void onResult(ErrorCode e) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(e.getId()));
                }
            }
        });
    }


    public String getProductKey() {
        return this.smartClient.getProductKey();
    }

    public String getDeviceId() {
        return this.smartClient.getDeviceId();
    }

    public String getAccessToken() {
        return this.smartClient.getAccessToken();
    }

    public String getBaseUrl() {
        return this.smartClient.getBaseUrl();
    }

    public String getUserId() {
        return this.smartClient.getUserId();
    }

    public SmartCallback getSmartCallback() {
        return smartCallback;
    }

    /**
     * A null SmartApi clears the session's callback. Otherwise a new adapter replaces any earlier
     * one on the session.
     */
    public void setSmartCallback(final SmartApi smartApi) {
        if (smartApi == null) {
            this.smartClient.setSmartCallback(null);
        } else {
            this.smartCallback = new SmartCallback() {

                // If the app returns a null SmartReadRsp, the session receives a null response.
                @Override
                public SmartReadResponse onReadValue(String productKey, int sn, String attrName) {
                    SmartReadRsp smartReadRsp = smartApi.readValue(productKey, sn, attrName);
                    return smartReadRsp == null ? null : smartReadRsp.getResponse();
                }

                @Override
                public SmartBaseResponse onOperate(String productKey, int sn, String attr, String value) {
                    BaseSmartRsp baseSmartRsp = smartApi.operate(productKey, sn, attr, value);
                    return baseSmartRsp == null ? null : baseSmartRsp.getResponse();
                }

                // Incoming pairs are copied into new SmartDeviceEntry objects, and a null list
                // reaches the app as an empty one. A null SmartOpRsp becomes a null response.
                @Override
                public SmartOpResponse onPair(String productKey, int sn, String action,
                                              List<SmartEntity> pairs) {
                    SmartOpRsp smartOpRsp = smartApi.pair(productKey, sn, action, SmartListUtils.fromSmartEntities(pairs));
                    return smartOpRsp == null ? null : smartOpRsp.getResponse();
                }

                // The write callbacks expect no reply and simply forward to the app.
                @Override
                public void onWriteBytes(String productKey, String deviceId, byte[] value) {
                    smartApi.writeBytes(productKey, deviceId, value);
                }

                @Override
                public void onWriteInt(String productKey, String sn, int value) {
                    smartApi.writeInt(productKey, sn, value);
                }

                @Override
                public void onWriteCode(String pk, int sn, int type) {
                    smartApi.writeCode(pk, sn, type);
                }
            };
            this.smartClient.setSmartCallback(this.smartCallback);
        }
    }
}
