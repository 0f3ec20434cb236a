/*
 * Adapts ChannelControlDevice to a device reached through its user's shared cloud session. Its
 * requests go through the user's channel, and the user forwards the device's events and the loss
 * of the session to it.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.uhome.control.base.service.ChannelControlDevice;

import org.json.JSONObject;

import java.io.IOException;

/**
 * A device reached through the device cloud gateway: its requests go over the user's session,
 * which hands them on to the device.
 */
public class CloudControlDevice extends ChannelControlDevice {

    private final CloudControlUser user;

    CloudControlDevice(CloudControlUser user, String deviceId, String uplusId) {
        super(deviceId, uplusId);
        this.user = user;
    }

    @Override
    protected void openConnection() throws IOException {
        // Opening only waits for the shared login, and throws if that login did not succeed.
        user.awaitConnected();
    }

    @Override
    protected void closeConnection() {
    }

    @Override
    protected JSONObject request(JSONObject request, int timeoutSeconds) throws IOException {
        return user.request(request, timeoutSeconds);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Taken out of the user's map so it gets no more events.
        user.removeDevice(getDeviceId());
    }

    void onEvent(JSONObject event) {
        onDeviceEvent(event);
    }

    void onSessionLost() {
        onConnectionLost();
    }

    @Override
    public String toString() {
        return "CloudControlDevice{" + super.toString() + "}";
    }
}
