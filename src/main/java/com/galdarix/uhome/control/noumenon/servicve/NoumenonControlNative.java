package com.galdarix.uhome.control.noumenon.servicve;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeRequester;
import com.galdarix.uhome.control.base.service.DeviceChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The link to the noumenon kernel, which runs on this phone and listens on localhost:KERNEL_PORT:
 * requests and their answers go as JSON lines (DeviceChannel); the kernel's own messages are
 * handled on the NativeReceiver's thread: those addressed to a control service ("to") go to it,
 * the others are handed on to the native service's sender.
 */
public class NoumenonControlNative implements NativeRequester.Kernel, DeviceChannel.EventListener {

    public static final String KERNEL_HOST = "localhost";

    public static final int KERNEL_PORT = 56807;

    private NativeReceiver receiver;

    private DeviceChannel channel;

    public NoumenonControlNative() {
        NativeRequester.getInstance().setKernel(this);
    }

    public void setUserPackageReceive(NativeReceiver receiver) {
        this.receiver = receiver;
    }

    /** A message for the kernel from the server bridge. */
    public void callback(String message) {
        try {
            channel().send(new JSONObject(message));
        } catch (IOException | JSONException e) {
            Logger.error("kernel callback: %s", e.toString());
        }
    }

    @Override
    public JSONObject request(JSONObject request, int timeoutSeconds) throws IOException {
        return channel().request(request, timeoutSeconds);
    }

    private synchronized DeviceChannel channel() throws IOException {
        if (channel == null || !channel.isOpen()) {
            channel = new DeviceChannel(KERNEL_HOST, KERNEL_PORT, this);
            channel.open(3000);
        }
        return channel;
    }

    @Override
    public void onEvent(final JSONObject event) {
        Runnable forward = new Runnable() {
            @Override
            public void run() {
                if (receiver == null || !receiver.deliver(event)) {
                    NativeService.getInstance().sendCallback(event.toString());
                }
            }
        };
        if (receiver != null) {
            receiver.getHandler().post(forward);
        } else {
            forward.run();
        }
    }

    @Override
    public void onClosed() {
        Logger.debug("kernel link closed");
    }
}
