/*
 * Runs every command to the local uGW server through one shared DeviceChannel. startServer opens
 * the link if needed and sends start; stopServer sends stop, then closes the link and drops it.
 * The other public methods each become a JSON request through send and call, which return the
 * reply's ret or a local error id. Messages the server pushes go in arrival order through a
 * single-thread executor to CmdManager, while callback hands kernel messages to it directly.
 */
package com.galdarix.uhome.smart.service;

import android.util.Base64;

import com.galdarix.library.common.log.LogUtil;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.control.base.service.DeviceChannel;
import com.galdarix.uhome.smart.cmd.CmdManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the uGW server that hosts the app's devices towards the cloud. The server runs on
 * this phone and listens on localhost:SERVER_PORT; each call is one JSON request line answered
 * with "ret" (the id of an ErrorConst), which the call returns. The server's own messages, and the
 * kernel's (callback), go to CmdManager.
 */
public class ServerBridge implements DeviceChannel.EventListener {

    public static final String SERVER_HOST = "localhost";

    public static final int SERVER_PORT = 56808;

    private static final ServerBridge INSTANCE = new ServerBridge();

    /**
     * Guarded by this object's lock. startServer replaces it whenever it is missing or closed, and
     * stopServer sets it to null.
     */
    private DeviceChannel channel;

    /**
     * A single thread, so server events reach CmdManager one at a time and in arrival order.
     */
    private final ExecutorService events = Executors.newSingleThreadExecutor();

    public static ServerBridge getInstance() {
        return INSTANCE;
    }

    public synchronized int startServer() {
        try {
            // An open link is reused, so a repeated startServer only sends start again; a closed
            // link is reopened here.
            if (channel == null || !channel.isOpen()) {
                channel = new DeviceChannel(SERVER_HOST, SERVER_PORT, this);
                channel.open(3000);
            }
            return call(new JSONObject().put("cmd", "start"));
        } catch (IOException e) {
            LogUtil.error("uGW server: %s", e.toString());
            return ErrorConst.ERR_USDK_START_FAILED.getErrorId();
        } catch (JSONException e) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId();
        }
    }

    public synchronized int stopServer() {
        // Stop is sent while the link is still open. With no link, send yields ERR_USDK_UNSTARTED,
        // which the method still returns after the cleanup.
        int ret = send("stop");
        if (channel != null) {
            channel.close();
            // Nulling the field makes the next startServer open a fresh link.
            channel = null;
        }
        return ret;
    }

    public int bindWindowAll() {
        return send("bindWindowAll");
    }

    public int addDevice(String devId, String token, String bindKey, String name, String mac) {
        return send("addDevice", "devId", devId, "token", token, "bindKey", bindKey, "name", name, "mac", mac);
    }

    public int delDevice(String devId) {
        return send("delDevice", "devId", devId);
    }

    public int reportStatus(String devId, String json) {
        return send("reportStatus", "devId", devId, "status", json);
    }

    public int reportAlarm(String devId, String json) {
        return send("reportAlarm", "devId", devId, "alarm", json);
    }

    public int reportBigData(String devId, String type, String data, int len) {
        return send("reportBigData", "devId", devId, "type", type, "data", data, "len", len);
    }

    public int pushMessage(String devId, String json) {
        return send("pushMessage", "devId", devId, "message", json);
    }

    public int bindWindow(String devId, String window) {
        return send("bindWindow", "devId", devId, "window", window);
    }

    public int getLocalKey(String devId, int seq, int ttl1, int ttl2, int timeout) {
        return send("getLocalKey", "devId", devId, "seq", seq, "ttl1", ttl1, "ttl2", ttl2, "timeout", timeout);
    }

    public int subCloudMsg(String devId, String appId, String token, int type, int event) {
        return send("subCloudMsg", "devId", devId, "appId", appId, "token", token, "type", type, "event", event);
    }

    public int businessUp(String devId, String bizType, byte[] body, int len) {
        // The bytes travel as Base64 without line breaks, so the request stays on one JSON line;
        // len is sent as given.
        return send("businessUp", "devId", devId, "bizType", bizType, "data", Base64.encodeToString(body, Base64.NO_WRAP), "len", len);
    }

    public int readResponse(String devId, int code, String value, int type) {
        return send("readResponse", "devId", devId, "code", code, "value", value, "type", type);
    }

    public int writeResponse(String devId, int code, String value) {
        return send("writeResponse", "devId", devId, "code", code, "value", value);
    }

    public int opResponse(String devId, int code, String json, String desc) {
        return send("opResponse", "devId", devId, "code", code, "params", json, "desc", desc);
    }

    /** A message of the kernel for the server's side. */
    public void callback(String message) {
        // Runs on the caller's thread, outside the events executor, so kernel messages are not
        // ordered with server events.
        CmdManager.getInstance().handle(message);
    }

    private int send(String cmd, Object... keysAndValues) {
        try {
            JSONObject request = new JSONObject().put("cmd", cmd);
            // Arguments are key, value pairs, and keys must be Strings or the cast throws.
            // delDevice passes two arguments, giving one put; an odd last argument would be
            // ignored.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                request.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return call(request);
        } catch (JSONException e) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId();
        }
    }

    private int call(JSONObject request) {
        DeviceChannel c;
        synchronized (this) {
            // The channel is copied under the lock, so the wait of up to 10 seconds for a reply
            // happens without holding it, and stopServer can run meanwhile.
            c = channel;
        }
        if (c == null || !c.isOpen()) {
            return ErrorConst.ERR_USDK_UNSTARTED.getErrorId();
        }
        try {
            // A reply with no numeric ret gives ERR_INTERNAL's id.
            return c.request(request, 10).optInt("ret", ErrorConst.ERR_INTERNAL.getErrorId());
        } catch (IOException e) {
            // Every IOException, not only a timeout, is reported as ERR_USDK_TIMEOUT.
            return ErrorConst.ERR_USDK_TIMEOUT.getErrorId();
        }
    }

    /**
     * The server's messages are handled in order on a thread of their own: an answer to one (a
     * read response) is a request on the same link, whose reply the link's reader must be free to
     * take.
     */
    @Override
    public void onEvent(final JSONObject event) {
        events.execute(new Runnable() {
            @Override
            public void run() {
                // The event is turned back into text because CmdManager takes the same string form
                // that callback passes.
                CmdManager.getInstance().handle(event.toString());
            }
        });
    }

    @Override
    public void onClosed() {
        // Only logs. The channel field is left as is, so recovery rests on the isOpen checks in
        // startServer and call.
        LogUtil.debug("uGW server link closed");
    }
}
