/*
 * Controls one LAN device over a DeviceChannel to its own ip and port. The device is listed with
 * LocalDeviceManager from construction until destroy. openConnection and closeConnection swap the
 * channel field under the object's lock, request uses whichever channel is current, and the
 * channel's events and close go on to the base class's onDeviceEvent and onConnectionLost.
 * setGatewayAndPort sends one "setGateway" request, and opens a short-lived connection when none
 * is up.
 */
package com.galdarix.uhome.control.local.api;

import android.content.Context;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.model.ProtocolType;
import com.galdarix.uhome.control.base.service.ChannelControlDevice;
import com.galdarix.uhome.control.base.service.DeviceChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A device reached over the LAN: a TCP connection to the ip and port its search answer gave.
 */
public class LocalControlDevice extends ChannelControlDevice implements DeviceChannel.EventListener {

    private final Context context;

    private String token;

    private ProtocolType protocolType;

    private DeviceChannel channel;

    public LocalControlDevice(Context context, String deviceId, String uplusId, String ip, int port, String token, ProtocolType protocolType) {
        super(deviceId, uplusId);
        this.context = context;
        this.token = token;
        this.protocolType = protocolType;
        setIp(ip);
        setPort(port);
        // The device stays in the manager's list until destroy or stopService removes it.
        LocalDeviceManager.getInstance().add(this);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setDevProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    @Override
    protected void fillConnectRequest(JSONObject request) throws JSONException {
        // Writes the token last given by the constructor or setToken.
        request.put("token", token);
    }

    @Override
    protected synchronized void openConnection() throws IOException {
        // An open channel is reused. Otherwise a new one is built from the current ip and port, so
        // changed values apply on the next open; 5000 ms is the connect timeout.
        if (channel == null || !channel.isOpen()) {
            channel = new DeviceChannel(getIp(), getPort(), this);
            channel.open(5000);
        }
    }

    @Override
    protected synchronized void closeConnection() {
        if (channel != null) {
            channel.close();
            // Cleared so that later requests fail with "not connected" until the next open.
            channel = null;
        }
    }

    @Override
    protected JSONObject request(JSONObject request, int timeoutSeconds) throws IOException {
        DeviceChannel c;
        // The channel is copied under the lock and used outside it, so a request waiting up to
        // timeoutSeconds does not block openConnection or closeConnection.
        synchronized (this) {
            c = channel;
        }
        if (c == null) {
            throw new IOException("not connected");
        }
        return c.request(request, timeoutSeconds);
    }

    /** Points the device at another cloud gateway. */
    public void setGatewayAndPort(final String gateway, final int port, final ResultCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorConst ret;
                try {
                    JSONObject set = new JSONObject().put("cmd", "setGateway").put("devId", getDeviceId())
                            .put("gateway", gateway).put("port", port);
                    // An existing connection is used and left open. Otherwise one is opened for
                    // this request alone and closed in the finally, even when the request fails.
                    if (isConnected()) {
                        ret = ErrorConst.fromCode(request(set, 10).optInt("ret"));
                    } else {
                        try {
                            openConnection();
                            ret = ErrorConst.fromCode(request(set, 10).optInt("ret"));
                        } finally {
                            closeConnection();
                        }
                    }
                } catch (IOException e) {
                    // Any IO failure, including a failed connect or the 10 s timeout, reports
                    // ERR_USDK_DEVICE_NOT_CONNECT.
                    ret = ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT;
                } catch (JSONException e) {
                    ret = ErrorConst.ERR_USDK_INVALID_PARAM;
                }
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        LocalDeviceManager.getInstance().remove(this);
    }

    @Override
    public void onEvent(JSONObject event) {
        onDeviceEvent(event);
    }

    @Override
    public void onClosed() {
        // Runs on the channel's reader thread.
        onConnectionLost();
    }

    @Override
    public String toString() {
        return "LocalControlDevice{" + super.toString() + "protocol=" + protocolType + "}";
    }
}
