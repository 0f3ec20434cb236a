/*
 * Singleton that tracks the SDK's state, its open sessions by product key and the devices the
 * sessions report. init validates its arguments and sets STARTED on the caller's thread;
 * addSession, removeSession, logout and destroy do their session work on TaskExecutor and answer
 * the callback from there. Sessions call back through takeDeviceEvent, which consumes device,
 * message and error events, and through onSessionClosed, which drops a closed session that is
 * still registered and tells the listener.
 */
package com.galdarix.uhome.smart.core;

import android.content.Context;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.util.AppUtils;
import com.galdarix.uhome.base.api.ServiceState;
import com.galdarix.uhome.base.core.ErrorCode;
import com.galdarix.uhome.base.core.ResultCallback;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.listener.SmartDeviceListener;
import com.galdarix.uhome.smart.core.callback.SmartListener;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The smart SDK: the phone acting as devices. After init it holds one SmartSession per product
 * key, and the devices the gateways report found ("deviceFound"/"deviceLost" events).
 */
public class SmartSdk {

    private static final SmartSdk INSTANCE = new SmartSdk();

    /**
     * volatile because destroy writes it on a TaskExecutor thread while others read it.
     */
    private volatile ServiceState state = ServiceState.STATE_UNSTART;

    private Context context;

    private SmartListener listener;

    private SmartDeviceListener deviceListener;

    /**
     * Keyed by product key; at most one session per key, with a newer one replacing and closing
     * the older.
     */
    private final ConcurrentHashMap<String, SmartSession> sessions = new ConcurrentHashMap<String, SmartSession>();

    private final ConcurrentHashMap<String, SmartDevice> devices = new ConcurrentHashMap<String, SmartDevice>();

    public static SmartSdk getInstance() {
        return INSTANCE;
    }

    public void init(final Context context, final String appId, final String appKey, String version, boolean debug,
                     final ResultCallback callback) {
        ErrorCode ret;
        // A null context, or a null or empty appId or appKey, fails without changing state.
        if (context == null || appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0) {
            ret = ErrorCode.ERR_USDK_INVALID_PARAM;
        } else {
            // Keeping the application context means an Activity passed in is not retained.
            this.context = context.getApplicationContext();
            state = ServiceState.STATE_STARTED;
            ret = ErrorCode.RET_USDK_OK;
        }
        answer(callback, ret);
    }

    public void addSession(final SmartSession session, final ResultCallback callback) {
        if (state != ServiceState.STATE_STARTED) {
            answer(callback, ErrorCode.ERR_USDK_NOT_CALL_INIT);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Opened off the caller's thread; only a session that opens is registered.
                ErrorCode ret = session.open(SmartSdk.this);
                if (ret == ErrorCode.RET_USDK_OK) {
                    // A session with the same product key is closed after the new one is in place.
                    SmartSession old = sessions.put(session.getProductKey(), session);
                    if (old != null) {
                        old.close();
                    }
                } else {
                    // A failed session is closed here and never enters the map.
                    session.close();
                }
                answer(callback, ret);
            }
        });
    }

    public void removeSession(final String productKey, final ResultCallback callback) {
        // Removal happens at once on the caller's thread; only the close runs later.
        final SmartSession session = productKey == null ? null : sessions.remove(productKey);
        if (session == null) {
            // An unknown or null key gives INVALID_PARAM once started, and NOT_CALL_INIT before.
            answer(callback, state == ServiceState.STATE_STARTED ? ErrorCode.ERR_USDK_INVALID_PARAM : ErrorCode.ERR_USDK_NOT_CALL_INIT);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                session.close();
                answer(callback, ErrorCode.RET_USDK_OK);
            }
        });
    }

    public void logout(final ResultCallback callback) {
        if (state != ServiceState.STATE_STARTED) {
            answer(callback, ErrorCode.ERR_USDK_NOT_CALL_INIT);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // logout keeps the state STARTED, so sessions can be added again without a new
                // init.
                closeAll();
                answer(callback, ErrorCode.RET_USDK_OK);
            }
        });
    }

    public void destroy(final ResultCallback callback) {
        // destroy runs even before init and always answers success.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                closeAll();
                state = ServiceState.STATE_UNSTART;
                answer(callback, ErrorCode.RET_USDK_OK);
            }
        });
    }

    private void closeAll() {
        // ConcurrentHashMap allows removal while iterating its key set; remove can return null if
        // another thread took the session first, hence the check.
        for (String key : sessions.keySet()) {
            SmartSession session = sessions.remove(key);
            if (session != null) {
                session.close();
            }
        }
        // Devices are forgotten without onDeviceLost calls.
        devices.clear();
    }

    public void setListener(SmartListener listener) {
        this.listener = listener;
    }

    public void setDeviceListener(SmartDeviceListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    public ServiceState getState() {
        return state;
    }

    public SmartDevice getDevice(String deviceId) {
        return deviceId == null ? null : devices.get(deviceId);
    }

    SmartSession getSession(String productKey) {
        return productKey == null ? null : sessions.get(productKey);
    }

    /** The prefix of the ids of devices this app hosts. */
    public String getDevIdPrefix() {
        // Empty string before init, since there is no context to ask.
        return context == null ? "" : AppUtils.getDevIdPrefix(context);
    }

    /** Takes a device or message event of a session; false for a request to the session. */
    boolean takeDeviceEvent(JSONObject event) {
        String type = event.optString("event");
        String deviceId = event.optString("devId");
        SmartDeviceListener l = deviceListener;
        // Returns true for deviceFound, deviceLost, message and error; anything else, such as a
        // request, is left to the session.
        if ("deviceFound".equals(type)) {
            devices.put(deviceId, new SmartDevice(deviceId, event.optString("uplusId")));
            if (l != null) {
                l.onDeviceFound(deviceId);
            }
            return true;
        } else if ("deviceLost".equals(type)) {
            devices.remove(deviceId);
            if (l != null) {
                l.onDeviceLost(deviceId);
            }
            return true;
        } else if ("message".equals(type)) {
            if (listener != null) {
                listener.onMessage(event.optString("text"));
            }
            return true;
        } else if ("error".equals(type)) {
            if (listener != null) {
                // An error goes to both listeners, to each one that is set.
                listener.onError(event.optInt("code"));
            }
            if (l != null) {
                l.onError(event.optInt("code"));
            }
            return true;
        }
        return false;
    }

    void onSessionClosed(SmartSession session) {
        // The two-argument remove drops the entry only if it still maps to this session, so a
        // session already replaced in addSession neither removes its successor nor triggers
        // onSessionError.
        if (sessions.remove(session.getProductKey(), session) && listener != null) {
            listener.onSessionError(session.getProductKey());
        }
    }

    /**
     * Every result goes through here, so a null callback is simply skipped.
     */
    private static void answer(ResultCallback callback, ErrorCode ret) {
        if (callback != null) {
            callback.onResult(ret);
        }
    }
}
