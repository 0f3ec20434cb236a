/*
 * Keeps one logged-in channel to the cloud gateway, shared by all of a user's devices. create
 * returns at once and runs login on TaskExecutor. login opens the channel, sends "login" with the
 * token and moves the state from CONNECTING to CONNECTED or CONNECT_FAILED, which wakes threads
 * blocked in awaitConnected and fires onStateChange. Device requests pass straight through the
 * channel, and onEvent splits incoming lines into user callbacks or events for the device named by
 * "devId". A close not caused by stop marks the session DISCONNECTED.
 */
package com.galdarix.uhome.control.cloud.api;

import android.content.Context;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.control.base.service.DeviceChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user's session to the device cloud gateway (domain:port), logged in with the user's access
 * token. Requests for the user's devices go over it (each names its device by "devId"); the
 * gateway sends the user's events on it: "bind", "unbind", "invalidToken", "message", and the
 * devices' own events (with "devId").
 */
public class CloudControlUser implements DeviceChannel.EventListener {

    private static final int LOGIN_TIMEOUT_SECONDS = 10;

    private final String token;

    private final DeviceChannel channel;

    /**
     * Only devices in this map receive their events or the session-lost notice.
     */
    private final ConcurrentHashMap<String, CloudControlDevice> devices = new ConcurrentHashMap<String, CloudControlDevice>();

    private final Object stateLock = new Object();

    /**
     * Starting as CONNECTING makes awaitConnected calls made before login finishes wait instead of
     * failing.
     */
    private volatile CloudState state = CloudState.CLOUD_CONNECTION_STATE_CONNECTING;

    private volatile CloudControlUserCallback callback;

    /**
     * Set by stop before it closes the channel, so the resulting onClosed does not change the
     * state.
     */
    private volatile boolean stopped;

    private CloudControlUser(String token, String domain, int port) {
        this.token = token;
        this.channel = new DeviceChannel(domain, port, this);
    }

    /** Makes the session and starts logging in to the gateway. */
    public static CloudControlUser create(Context context, String token, String domain, int port) {
        final CloudControlUser user = new CloudControlUser(token, domain, port);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                user.login();
            }
        });
        return user;
    }

    private void login() {
        CloudState result;
        try {
            // 5000 ms is the connect timeout; the login answer then gets LOGIN_TIMEOUT_SECONDS, 10
            // s.
            channel.open(5000);
            JSONObject reply = channel.request(new JSONObject().put("cmd", "login").put("token", token), LOGIN_TIMEOUT_SECONDS);
            // A reply without "ret" reads as -1 and counts as rejected: the channel is closed and
            // the callback hears of an invalid token before the state turns CONNECT_FAILED.
            if (reply.optInt("ret", -1) == ErrorConst.RET_USDK_OK.getErrorId()) {
                result = CloudState.CLOUD_CONNECTION_STATE_CONNECTED;
            } else {
                channel.close();
                result = CloudState.CLOUD_CONNECTION_STATE_CONNECT_FAILED;
                CloudControlUserCallback cb = callback;
                if (cb != null) {
                    cb.onInvalidToken(token);
                }
            }
        } catch (IOException e) {
            Logger.error("cloud login failed: %s", e.toString());
            channel.close();
            result = CloudState.CLOUD_CONNECTION_STATE_CONNECT_FAILED;
        } catch (JSONException e) {
            result = CloudState.CLOUD_CONNECTION_STATE_CONNECT_FAILED;
        }
        setState(result);
    }

    private void setState(CloudState newState) {
        synchronized (stateLock) {
            // Repeated states are ignored, so a stop that follows a close already reported as
            // DISCONNECTED fires no second change.
            if (state == newState) {
                return;
            }
            state = newState;
            stateLock.notifyAll();
        }
        Logger.debug("cloud state %s", newState);
        // The callback runs outside stateLock, so it cannot hold up threads waiting in
        // awaitConnected.
        CloudControlUserCallback cb = callback;
        if (cb != null) {
            cb.onStateChange(newState);
        }
    }

    /** Waits for the login; throws when the session is not up. */
    void awaitConnected() throws IOException {
        // The deadline counts from this call: at most 10 s, whatever state login reaches first.
        long end = System.currentTimeMillis() + LOGIN_TIMEOUT_SECONDS * 1000L;
        synchronized (stateLock) {
            // State and deadline are rechecked after every wake-up. If login answers after 3 s, it
            // sets CONNECTED, notifyAll wakes this wait and the loop ends; wait gets at least 1 ms
            // because wait(0) has no limit.
            while (state == CloudState.CLOUD_CONNECTION_STATE_CONNECTING && System.currentTimeMillis() < end) {
                try {
                    stateLock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Any state other than CONNECTED throws, including a CONNECTING still left after the
        // deadline or an interrupt.
        if (state != CloudState.CLOUD_CONNECTION_STATE_CONNECTED) {
            throw new IOException("cloud session " + state);
        }
    }

    JSONObject request(JSONObject request, int timeoutSeconds) throws IOException {
        return channel.request(request, timeoutSeconds);
    }

    public CloudControlDevice getDevice(String deviceId) {
        // ConcurrentHashMap rejects null keys, so a null id answers null. Device events without
        // "devId" therefore reach no device.
        return deviceId == null ? null : devices.get(deviceId);
    }

    public CloudControlDevice createDevice(String deviceId, String uplusId) {
        // A second device with the same id replaces the first in the map; only the new one gets
        // events.
        CloudControlDevice device = new CloudControlDevice(this, deviceId, uplusId);
        devices.put(deviceId, device);
        return device;
    }

    void removeDevice(String deviceId) {
        devices.remove(deviceId);
    }

    public void setCallback(CloudControlUserCallback callback) {
        this.callback = callback;
    }

    public CloudState getState() {
        return state;
    }

    /** Logs out and closes the session. */
    public void stop(final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Set before the close below so that onClosed leaves the state alone; stop sets
                // DISCONNECTED itself afterwards.
                stopped = true;
                if (channel.isOpen()) {
                    try {
                        // Logout is tried only on an open channel, and a failure is only logged;
                        // the callback always gets OK.
                        channel.request(new JSONObject().put("cmd", "logout"), 5);
                    } catch (IOException e) {
                        Logger.debug("cloud logout: %s", e.toString());
                    } catch (JSONException ignored) {
                    }
                }
                channel.close();
                setState(CloudState.CLOUD_CONNECTION_STATE_DISCONNECTED);
                if (callback != null) {
                    callback.onResult(ErrorConst.RET_USDK_OK);
                }
            }
        });
    }

    /** Forgets the session's devices. */
    public void delete(final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each device is told its session is lost before the map is cleared, while the
                // channel itself stays open.
                for (CloudControlDevice device : devices.values()) {
                    device.onSessionLost();
                }
                devices.clear();
                if (callback != null) {
                    callback.onResult(ErrorConst.RET_USDK_OK);
                }
            }
        });
    }

    @Override
    public void onEvent(JSONObject event) {
        String type = event.optString("event");
        String deviceId = event.optString("devId", null);
        CloudControlUserCallback cb = callback;
        if ("bind".equals(type)) {
            if (cb != null) {
                cb.onDeviceBind(token, deviceId, event.optString("uplusId"));
            }
        } else if ("unbind".equals(type)) {
            if (cb != null) {
                cb.onDeviceUnbind(token, deviceId);
            }
        } else if ("invalidToken".equals(type)) {
            if (cb != null) {
                cb.onInvalidToken(token);
            }
        } else if ("message".equals(type)) {
            if (cb != null) {
                cb.onBusinessMessage(event.optString("text"));
            }
        } else {
            CloudControlDevice device = getDevice(deviceId);
            if (device != null) {
                device.onEvent(event);
            }
        }
    }

    @Override
    public void onClosed() {
        // Devices are told even after stop; only the state change depends on stopped.
        for (CloudControlDevice device : devices.values()) {
            device.onSessionLost();
        }
        if (!stopped) {
            setState(CloudState.CLOUD_CONNECTION_STATE_DISCONNECTED);
        }
    }
}
