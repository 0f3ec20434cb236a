/*
 * Runs Wi-Fi configuration of devices over UDP in tasks handed to TaskExecutor, so results come
 * from those tasks, while a refusal is answered before any task is queued, on the caller's thread.
 * startSmartLinkConfig checks ConfigManager's flag and its own running flag, then runSmartLink
 * broadcasts until an acknowledgement, a cancel or the deadline, and finish records each SmartLink
 * outcome for getSmartLinkConfigErrorInfo. The SoftAP calls send one datagram to the DHCP gateway
 * through exchangeWithGateway and read one reply. smartLinkRunning and cancelled are the state
 * shared between the caller's thread and the worker.
 */
package com.galdarix.uhome.config.api;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.util.AppEnvUtil;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.config.model.DeviceConfigInfoImpl;
import com.galdarix.uhome.search.api.Search;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * Wi-Fi configuration of devices.
 * SmartLink: the home network's ssid and password go to the Wi-Fi network's broadcast address on
 * Search.CONFIG_PORT twice a second ({"cmd":"smartlink","ssid","password"}) until a device waiting
 * for configuration acknowledges with {"ack":"smartlink","devId"} (the one asked for, when a device
 * id was given) or the time runs out.
 * SoftAP: the phone is on the device's own access point; the configuration goes to the network's
 * gateway (the device) on the same port ({"cmd":"softap",...}) and the device acknowledges with
 * {"ack":"softap","devId"}.
 */
public class DeviceConfigManager {

    private static final DeviceConfigManager INSTANCE = new DeviceConfigManager();

    /**
     * True from the moment a SmartLink run is accepted until runSmartLink ends by any path; while
     * it is true, a second start fails with ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.
     */
    private volatile boolean smartLinkRunning;

    /**
     * Raised by cancelSmartLink and cleared when a new run is accepted; the loop checks it before
     * each broadcast, and at the end it selects the cancel result over the timeout one.
     */
    private volatile boolean cancelled;

    /**
     * Written by finish for every SmartLink outcome, refusals included, and read back by
     * getSmartLinkConfigErrorInfo.
     */
    private volatile ErrorConst lastSmartLinkError = ErrorConst.RET_USDK_OK;

    private volatile int lastSmartLinkSecondError;

    public static DeviceConfigManager getInstance() {
        return INSTANCE;
    }

    public void startSmartLinkConfig(final String ssid, final String password, final String deviceId, final int timeoutSeconds,
                                     final boolean cloudWifi, final SmartLinkCallback callback) {
        // The checks run in order (service started, then parameters, then a run already going),
        // and the first failure goes through finish, so it also becomes the last recorded error.
        ErrorConst refused = null;
        if (!ConfigManager.getInstance().isSmartLinkStarted()) {
            refused = ErrorConst.ERR_USDK_UNSTARTED;
        } else if (ssid == null || ssid.length() == 0 || timeoutSeconds <= 0) {
            refused = ErrorConst.ERR_USDK_INVALID_PARAM;
        } else if (smartLinkRunning) {
            refused = ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS;
        }
        if (refused != null) {
            finish(callback, null, refused, 0);
            return;
        }
        // Both flags are set before the task is queued, so a start made right after this one is
        // refused even if the worker has not begun.
        smartLinkRunning = true;
        cancelled = false;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runSmartLink(ssid, password, deviceId, timeoutSeconds, cloudWifi, callback);
            }
        });
    }

    private void runSmartLink(String ssid, String password, String deviceId, int timeoutSeconds, boolean cloudWifi,
                              SmartLinkCallback callback) {
        // A null broadcast address is reported as ERR_USDK_WIFI_NOT_ENABLE without anything being
        // sent.
        InetAddress broadcast = AppEnvUtil.getBroadcastAddress(null);
        if (broadcast == null) {
            smartLinkRunning = false;
            finish(callback, null, ErrorConst.ERR_USDK_WIFI_NOT_ENABLE, 0);
            return;
        }
        DatagramSocket socket = null;
        try {
            // Built once and resent unchanged each round; a null password goes out as an empty
            // string.
            byte[] config = new JSONObject().put("cmd", "smartlink").put("ssid", ssid)
                    .put("password", password == null ? "" : password).put("cloudWifi", cloudWifi)
                    .toString().getBytes("UTF-8");
            // The socket is created unbound so broadcast and the timeout are set before bind, and
            // port 0 lets the system choose a free local port.
            socket = new DatagramSocket(null);
            socket.setBroadcast(true);
            // This receive timeout paces the loop: each round sends once and then waits at most
            // 500 ms, which also bounds how long a cancel takes to be noticed.
            socket.setSoTimeout(500);
            socket.bind(new InetSocketAddress(0));
            // The long literal keeps the product from overflowing int; 3,000,000 seconds would
            // give 3,000,000,000 ms, beyond int's range.
            long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
            // One reply buffer is reused every round, and a datagram longer than 1024 bytes is cut
            // to that size.
            byte[] buffer = new byte[1024];
            while (System.currentTimeMillis() < end && !cancelled) {
                socket.send(new DatagramPacket(config, config.length, broadcast, Search.CONFIG_PORT));
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    JSONObject ack = new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
                    String id = ack.optString("devId");
                    // Only a nonempty devId counts. With no deviceId asked for, the first
                    // acknowledger wins; otherwise the test is a case-insensitive suffix match, so
                    // asking for "a1b2" accepts "0007A1B2".
                    if ("smartlink".equals(ack.optString("ack")) && id.length() > 0
                            && (deviceId == null || deviceId.length() == 0 || id.toUpperCase().endsWith(deviceId.toUpperCase()))) {
                        Logger.info("smartlink acknowledged by %s", id);
                        smartLinkRunning = false;
                        finish(callback, id, ErrorConst.RET_USDK_OK, 0);
                        return;
                    }
                } catch (SocketTimeoutException e) {
                    // no acknowledgement yet
                } catch (JSONException e) {
                    // A reply that is not JSON is skipped, as is any JSON reply that fails the
                    // test above, and the loop goes on with the next broadcast.
                    Logger.warn("smartlink drops a bad acknowledgement");
                }
            }
            // Reached on the deadline or a cancel; cancelled is read here, so a cancel that lands
            // just as time runs out still reports the cancel.
            smartLinkRunning = false;
            finish(callback, null, cancelled ? ErrorConst.ERR_USDK_SMARTCONFIG_BE_CANCELED : ErrorConst.ERR_USDK_TIMEOUT, 0);
        } catch (IOException | JSONException e) {
            Logger.error("smartlink: %s", e.toString());
            smartLinkRunning = false;
            // Any send or encoding failure ends the run as ERR_USDK_SEND_DATA_TO_SERVER.
            finish(callback, null, ErrorConst.ERR_USDK_SEND_DATA_TO_SERVER, 0);
        } finally {
            // Also runs after the return on acknowledgement, so once the socket is created it is
            // closed on every exit.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Records the outcome before calling back, so a getSmartLinkConfigErrorInfo call made inside
     * the callback already sees it.
     */
    private void finish(SmartLinkCallback callback, String deviceId, ErrorConst result, int secondError) {
        lastSmartLinkError = result;
        lastSmartLinkSecondError = secondError;
        if (callback != null) {
            callback.onSmartLinkResult(deviceId, result);
        }
    }

    /**
     * Package-private so that ConfigManager's stop can end a run; it only raises the flag and does
     * not wait for the loop.
     */
    void cancelSmartLink() {
        cancelled = true;
    }

    /**
     * Answers RET_USDK_OK at once, before the running loop has seen the cancel, and the loop's own
     * result still reaches its SmartLinkCallback later.
     */
    public void stopSmartLinkConfig(ResultCallback callback) {
        cancelSmartLink();
        if (callback != null) {
            callback.onResult(ErrorConst.RET_USDK_OK);
        }
    }

    /** The result of the last SmartLink configuration, its second id the device's own error. */
    public void getSmartLinkConfigErrorInfo(ResultCallback callback) {
        ErrorConst error = lastSmartLinkError;
        // Writes the second id onto the enum constant itself, which is a single shared instance,
        // so every holder of that constant sees the value until it is set again.
        error.setSecondErrorId(lastSmartLinkSecondError);
        if (callback != null) {
            callback.onResult(error);
        }
    }

    public void startSoftApConfig(final DeviceConfigInfo info, final boolean devSoftAp, final ResultCallback callback) {
        if (!ConfigManager.getInstance().isSoftApStarted()) {
            notifyResult(callback, ErrorConst.ERR_USDK_UNSTARTED);
            return;
        }
        // Only DeviceConfigInfoImpl carries the fields sent below, so any other DeviceConfigInfo,
        // or one without an ap ssid, is refused before any network work.
        if (!(info instanceof DeviceConfigInfoImpl) || ((DeviceConfigInfoImpl) info).getApSsid() == null) {
            notifyResult(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DeviceConfigInfoImpl config = (DeviceConfigInfoImpl) info;
                try {
                    JSONObject message = new JSONObject().put("cmd", "softap").put("ssid", config.getApSsid())
                            .put("password", config.getApPassword()).put("mainGateway", config.getMainGatewayDomain())
                            .put("mainGatewayPort", config.getMainGatewayPort()).put("accessGateway", config.getAccessGatewayDomain())
                            .put("accessGatewayPort", config.getAccessGatewayPort());
                    // Waits at least 10 seconds: a seconds value of 3 becomes 10, while 30 stays
                    // 30.
                    JSONObject ack = exchangeWithGateway(message, Math.max(config.getSeconds(), 10));
                    // A reply whose ack is not "softap" counts as a timeout, the same as no reply
                    // at all.
                    notifyResult(callback, ack != null && "softap".equals(ack.optString("ack")) ? ErrorConst.RET_USDK_OK : ErrorConst.ERR_USDK_TIMEOUT);
                } catch (IOException | JSONException e) {
                    notifyResult(callback, ErrorConst.ERR_USDK_SEND_DATA_TO_SERVER);
                }
            }
        });
    }

    public void getSoftApDeviceConfigInfo(final SoftApConfigInfoCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorConst ret;
                // A fresh object reaches the callback on every outcome, and it stays empty unless
                // a reply arrived.
                DeviceConfigInfoImpl info = new DeviceConfigInfoImpl();
                try {
                    JSONObject answer = exchangeWithGateway(new JSONObject().put("cmd", "softapInfo"), 5);
                    // Any reply at all counts as success, and its content is not checked.
                    ret = answer == null ? ErrorConst.ERR_USDK_TIMEOUT : ErrorConst.RET_USDK_OK;
                    if (answer != null) {
                        // A reply without a mac field leaves mac as an empty string, since
                        // optString falls back to "".
                        info.setMac(answer.optString("mac"));
                    }
                } catch (IOException | JSONException e) {
                    ret = ErrorConst.ERR_USDK_SEND_DATA_TO_SERVER;
                }
                if (callback != null) {
                    callback.onConfigInfo(info, ret);
                }
            }
        });
    }

    /** Sends a message to the Wi-Fi gateway (the device's access point) and waits for its answer. */
    private JSONObject exchangeWithGateway(JSONObject message, int timeoutSeconds) throws IOException, JSONException {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) AppEnvUtil.getContext()
                .getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        // DhcpInfo packs the IPv4 gateway into an int with the first octet in the low byte; 0
        // means there is no gateway, and both callers treat the resulting null as a timeout.
        int gateway = wifi.getDhcpInfo().gateway;
        if (gateway == 0) {
            return null;
        }
        // Taking the low byte first gives dotted order, so 0x0101A8C0 becomes 192.168.1.1.
        byte[] address = {(byte) gateway, (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24)};
        DatagramSocket socket = new DatagramSocket();
        try {
            // Bounds the single receive; the method sends once and reads one datagram, with no
            // resend.
            socket.setSoTimeout(timeoutSeconds * 1000);
            byte[] data = message.toString().getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByAddress(address), Search.CONFIG_PORT));
            byte[] buffer = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            // The first datagram that reaches this socket is taken as the answer, cut to 2048
            // bytes, and a reply that is not JSON throws JSONException to the caller.
            return new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
        } catch (SocketTimeoutException e) {
            // A timeout becomes null rather than an exception, and the callers read null as no
            // answer.
            return null;
        } finally {
            socket.close();
        }
    }

    private static void notifyResult(ResultCallback callback, ErrorConst result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
