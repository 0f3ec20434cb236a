/*
 * Process-wide entry point that sets up the SmartSdk singleton and tracks the sessions registered
 * with it. init configures logging, makes sure the uSDKDeviceManager singleton exists, and then
 * starts the SDK. addSession and removeSession forward to the SDK and update the sessions map only
 * when it reports RET_USDK_OK; logout clears the map on success. Each result is turned into a
 * uSDKErrorConst by error id. The two setListener overloads attach either SDK-level or
 * device-level listeners.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.core.ErrorCode;
import com.galdarix.uhome.base.core.ResultCallback;
import com.galdarix.uhome.base.core.SdkConfig;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.listener.SmartDeviceListener;
import com.galdarix.uhome.smart.core.SmartSdk;
import com.galdarix.uhome.smart.core.SmartSession;
import com.galdarix.uhome.smart.core.callback.SmartListener;
import com.galdarix.uhome.usdk.api.interfaces.DeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SmartDeviceManager {
    public static final int ZERO = 0;
    public static final int INVALID_SN = -1;

    private SmartSdk smartSdk;
    /**
     * Maps product key to client. A later session with the same product key replaces the earlier
     * entry.
     */
    private ConcurrentHashMap<String, SmartClient> sessions = new ConcurrentHashMap<>();

    /**
     * Read only by init, so setDebugEnabled must be called before init to take effect.
     */
    private boolean debugEnabled;
    private DeviceListener deviceListener;

    /**
     * The holder class creates the instance on first use, and JVM class initialization makes that
     * creation happen once.
     */
    public static SmartDeviceManager getInstance() {
        return SingletonHolder.instance;
    }

    private SmartDeviceManager() {
        this.smartSdk = SmartSdk.getInstance();
    }

    /**
     * Sets the log level to debug on each init, whatever it was before.
     */
    public void init(Context context, String appId, String appKey, String version, final IuSDKCallback callback) {
        Logger.logOutput = SdkConfig.getInstance().getLogOutput();
        Logger.logLevel = uSDKLogLevelConst.USDK_LOG_DEBUG.getLevelId();
        // The device manager listens to this one from its creation on: it lists the devices the sessions add.
        uSDKDeviceManager.getSingleInstance();

        this.smartSdk.init(context, appId, appKey, version, debugEnabled, new ResultCallback() {

            @Override
            public void onResult(ErrorCode e) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(e.getId()));
                }
            }
        });
    }

    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
    }

    public void logout(final IuSDKCallback callback) {
        this.smartSdk.logout(new ResultCallback() {

            @Override
            public void onResult(ErrorCode e) {
                if (e == ErrorCode.RET_USDK_OK) {
                    sessions.clear();
                }
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(e.getId()));
                }
            }
        });
    }

    /**
     * The SDK receives a new SmartSession copied from the client, not the client's own session.
     * The client is stored in the map only after success.
     */
    public void addSession(final SmartClient smartClient, final IuSDKCallback callback) {
        this.smartSdk.addSession(toSmartClient(smartClient), new ResultCallback() {

            @Override
            public void onResult(ErrorCode e) {
                if (e == ErrorCode.RET_USDK_OK) {
                    sessions.put(smartClient.getProductKey(), smartClient);
                }
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(e.getId()));
                }
            }
        });
    }

    public void removeSession(final String productKey, final IuSDKCallback callback) {
        this.smartSdk.removeSession(productKey, new ResultCallback() {

            @Override
            public void onResult(ErrorCode e) {
                if (e == ErrorCode.RET_USDK_OK) {
                    sessions.remove(productKey);
                }
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(e.getId()));
                }
            }
        });
    }

    public void destroy(final IuSDKCallback callback) {
        this.smartSdk.destroy(new ResultCallback() {

            @Override
            public void onResult(ErrorCode e) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(e.getId()));
                }
            }
        });
    }

    /**
     * The adapter reads the field on each event into a local, so a concurrent setListener(null)
     * cannot null it between the check and the call. Passing null does not detach the adapter from
     * the SDK; it only makes the adapter drop later events.
     */
    public void setListener(DeviceListener listener) {
        this.deviceListener = listener;
        if (this.deviceListener != null) {
            SmartListener smartCallbackAdapter = new SmartListener() {

                @Override
                public void onError(int error) {
                    DeviceListener l = deviceListener;
                    if (l != null) {
                        l.onSmartError(error);
                    }
                }

                @Override
                public void onSessionError(String pk) {
                    DeviceListener l = deviceListener;
                    if (l != null) {
                        l.onSessionException(pk);
                    }
                }

                @Override
                public void onMessage(String msg) {
                    DeviceListener l = deviceListener;
                    if (l != null) {
                        l.onBusinessMessage(msg);
                    }
                }
            };
            this.smartSdk.setListener(smartCallbackAdapter);
        }
    }

    public DeviceListener getListener() {
        return deviceListener;
    }

    public SmartClient getSession(String pk) {
        return sessions.get(pk);
    }

    /**
     * Returns a snapshot copy, so changes to it do not touch the map.
     */
    public ArrayList<SmartClient> getSessions() {
        return new ArrayList<>(sessions.values());
    }

    /**
     * Maps the SDK state to uSDKState by enum constant name.
     */
    public uSDKState getState() {
        return uSDKState.getInstance(this.smartSdk.getState().name());
    }

    /**
     * Copies each field and the callback adapter. The adapter is null if setSmartCallback was
     * never given a SmartApi.
     */
    private SmartSession toSmartClient(SmartClient client) {
        SmartSession smartClient = new SmartSession(client.getProductKey(), client.getDeviceId(),
                client.getAccessToken(), client.getBaseUrl(), client.getUserId());
        smartClient.setSmartCallback(client.getSmartCallback());
        return smartClient;
    }

    /** The prefix of the ids uSDK gives the devices this app hosts. */
    public String getHeader() {
        return this.smartSdk.getDevIdPrefix();
    }

    public SmartDevice getSmartDevice(String deviceId) {
        return this.smartSdk.getDevice(deviceId);
    }

    /**
     * This overload handles per-device events and passes the listener straight to the SDK. It is
     * separate from the DeviceListener above.
     */
    public void setListener(SmartDeviceListener listener) {
        this.smartSdk.setDeviceListener(listener);
    }

    private static class SingletonHolder {
        private static SmartDeviceManager instance = new SmartDeviceManager();
    }
}
