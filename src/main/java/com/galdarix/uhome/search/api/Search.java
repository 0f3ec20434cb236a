/*
 * Runs LAN discovery through two Prober instances, one for "search" and one for "scan", each
 * owning a UDP socket and a daemon thread that broadcasts its probe and reads the answers. Answers
 * and timeouts come back through onAnswer and onGone on that thread. For search they feed
 * takeDevice and dropDevice, which keep the devices map and SearchDeviceCache in step and then
 * call SearchCallBack; for scan they call BeginConfigCallback once per tag. The start and stop
 * methods are synchronized on the Search instance, while the devices map has its own lock, so
 * prober threads don't need the Search monitor.
 */
package com.galdarix.uhome.search.api;

import android.content.Context;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.AppEnvUtil;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.model.ProtocolType;
import com.galdarix.uhome.search.model.SearchDeviceCache;
import com.galdarix.uhome.search.model.SearchDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LAN discovery. While the search service runs, a probe {"cmd":"search"} goes to the Wi-Fi
 * network's broadcast address on SEARCH_PORT every second; each configured device answers with
 * its ids and the ip and port it takes connections on. A device is added when it first answers,
 * updated when its answer changes, and removed (offline reason 1) when it has not answered for
 * five seconds. Scanning for configurable devices works the same way with {"cmd":"scan"} on
 * CONFIG_PORT: devices waiting for configuration answer with their tag.
 */
public class Search {

    public static final int SEARCH_PORT = 56805;

    public static final int CONFIG_PORT = 56806;

    /**
     * Offline reason passed to onDeviceDel both for a timeout and for every device dropped by
     * stopSearch.
     */
    public static final int OFFLINE_NO_ANSWER = 1;

    private static final long PROBE_INTERVAL_MS = 1000;

    /**
     * Expiry is checked only when a probe goes out: a device last heard at 10000 ms still counts
     * at 15000 (the difference is not over 5000) and is dropped at the next probe near 16000, so
     * removal comes five to six seconds after its last answer.
     */
    private static final long OFFLINE_AFTER_MS = 5000;

    private static final Search INSTANCE = new Search();

    private SearchCallBack searchCallback;

    private BeginConfigCallback beginConfigCallback;

    /**
     * Devices by devId, shared by API callers and the search thread, so guarded by its own
     * monitor; takeDevice and dropDevice call the callback only after releasing it.
     */
    private final Map<String, DeviceInfo> devices = new HashMap<String, DeviceInfo>();

    /**
     * Non-null exactly while that prober runs; read and written only in methods synchronized on
     * this instance.
     */
    private Prober searchProber;

    private Prober scanProber;

    public static Search getInstance() {
        return INSTANCE;
    }

    public void setSearchCallback(SearchCallBack callback) {
        searchCallback = callback;
    }

    public void setBeginConfigCallback(BeginConfigCallback callback) {
        beginConfigCallback = callback;
    }

    /**
     * Returns a snapshot copy, so callers can iterate while the search thread keeps changing the
     * map.
     */
    public List<DeviceInfo> getDeviceInfoList() {
        synchronized (devices) {
            return new ArrayList<DeviceInfo>(devices.values());
        }
    }

    /** Starts the discovery probes; ERR_USDK_WIFI_NOT_ENABLE without a Wi-Fi network. */
    synchronized ErrorConst startSearch(Context context) {
        // A second start while running reports success and keeps the prober already running.
        if (searchProber != null) {
            return ErrorConst.RET_USDK_OK;
        }
        Prober prober = new Prober("search", SEARCH_PORT) {
            @Override
            void onAnswer(String key, JSONObject answer) {
                takeDevice(answer);
            }

            @Override
            void onGone(String key) {
                dropDevice(key);
            }
        };
        ErrorConst ret = prober.start(context);
        if (ret == ErrorConst.RET_USDK_OK) {
            // Only a started prober is kept, so after a Wi-Fi or socket error a later call tries
            // again.
            searchProber = prober;
        }
        return ret;
    }

    synchronized void stopSearch() {
        if (searchProber != null) {
            searchProber.stop();
            searchProber = null;
        }
        // Ids are copied first so each dropDevice takes the map lock by itself; every known device
        // is reported gone with OFFLINE_NO_ANSWER.
        List<String> ids;
        synchronized (devices) {
            ids = new ArrayList<String>(devices.keySet());
        }
        for (String id : ids) {
            dropDevice(id);
        }
    }

    public synchronized void startScanConfigurableDevice(Context context, ResultCallback callback) {
        ErrorConst ret;
        // A missing listener is reported before an already running scan.
        if (beginConfigCallback == null) {
            ret = ErrorConst.ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST;
        } else if (scanProber != null) {
            ret = ErrorConst.ERR_USDK_DEVICE_SCANNING;
        } else {
            Prober prober = new Prober("scan", CONFIG_PORT) {
                // Tags already reported by this prober; a new scan starts with an empty set, so it
                // reports every tag again.
                private final Set<String> reported = new HashSet<String>();

                @Override
                void onAnswer(String key, JSONObject answer) {
                    // Devices answer every second; add returns false for a known tag, so
                    // onDeviceScanned fires once per appearance.
                    if (!reported.add(key)) {
                        return;
                    }
                    // Read once into a local so the null check and the call see the same listener
                    // even if it is replaced meanwhile.
                    BeginConfigCallback cb = beginConfigCallback;
                    if (cb != null) {
                        cb.onDeviceScanned(new ScannedDevice(key));
                    }
                }

                @Override
                void onGone(String key) {
                    // Forgetting the tag lets a later answer report it as scanned again.
                    reported.remove(key);
                    BeginConfigCallback cb = beginConfigCallback;
                    if (cb != null) {
                        cb.onDeviceRemoved(new ScannedDevice(key));
                    }
                }
            };
            ret = prober.start(context);
            if (ret == ErrorConst.RET_USDK_OK) {
                scanProber = prober;
            }
        }
        // Answered synchronously on the caller's thread with the outcome.
        if (callback != null) {
            callback.onResult(ret);
        }
    }

    public synchronized void stopScanConfigurableDevice(ResultCallback callback) {
        // Stopping sends no onDeviceRemoved for tags still listed, and reports success even if no
        // scan ran.
        if (scanProber != null) {
            scanProber.stop();
            scanProber = null;
        }
        if (callback != null) {
            callback.onResult(ErrorConst.RET_USDK_OK);
        }
    }

    private void takeDevice(JSONObject answer) {
        // The prober only calls this with a non-empty devId.
        String id = answer.optString("devId");
        ProtocolType protocol;
        try {
            // A missing protocol falls back to DEV_PROT_STD, and a name valueOf does not know
            // throws and also gives DEV_PROT_STD.
            protocol = ProtocolType.valueOf(answer.optString("protocol", ProtocolType.DEV_PROT_STD.name()));
        } catch (IllegalArgumentException e) {
            protocol = ProtocolType.DEV_PROT_STD;
        }
        // Missing fields become "", 0 or false through the opt getters.
        DeviceInfo info = new DeviceInfo(id, answer.optString("uplusId"), answer.optString("ip"), answer.optInt("port"),
                protocol, answer.optInt("securityVersion"), answer.optBoolean("busy"), answer.optBoolean("readyToBind"));
        // The cache is refreshed on every answer, even an unchanged one; the version fields are
        // kept only there, not in DeviceInfo.
        SearchDeviceCache.getInstance().put(id, new SearchDeviceInfo(info.getIp(), info.getPort(), protocol,
                info.getSecurityVersion(), info.isBusy(), info.isReadyToBind(), answer.optString("softwareVersion"),
                answer.optString("hardwareVersion"), answer.optString("devfileVersion"), answer.optString("platform"),
                answer.optString("eProtocolVersion")));
        DeviceInfo old;
        synchronized (devices) {
            old = devices.put(id, info);
        }
        SearchCallBack cb = searchCallback;
        // The map is updated even without a callback, so a device taken in then gets no
        // onDeviceAdd once a callback is set later, only onDeviceUpdate if its answer changes.
        if (cb == null) {
            return;
        }
        // A new id gives an add, a changed answer by DeviceInfo.equals gives an update, and an
        // identical repeat gives nothing.
        if (old == null) {
            Logger.debug("search found %s", info);
            cb.onDeviceAdd(info);
        } else if (!old.equals(info)) {
            cb.onDeviceUpdate(info);
        }
    }

    private void dropDevice(String id) {
        DeviceInfo old;
        synchronized (devices) {
            old = devices.remove(id);
        }
        // The cache entry is removed even when the map had no entry, but the callback fires only
        // for a device that was listed.
        SearchDeviceCache.getInstance().remove(id);
        SearchCallBack cb = searchCallback;
        if (old != null && cb != null) {
            Logger.debug("search lost %s", old);
            cb.onDeviceDel(old, OFFLINE_NO_ANSWER);
        }
    }

    /** Sends one kind of probe to the broadcast address and keeps track of who answers. */
    private abstract static class Prober implements Runnable {
        private final String cmd;
        private final int port;
        /**
         * Last answer time per key; used only on the prober's own thread, in run and expire, so it
         * needs no lock.
         */
        private final Map<String, Long> lastSeen = new HashMap<String, Long>();
        /**
         * volatile because stop runs on a different thread from the loop that reads it.
         */
        private volatile boolean running;
        private DatagramSocket socket;
        private InetAddress broadcast;

        Prober(String cmd, int port) {
            this.cmd = cmd;
            this.port = port;
        }

        abstract void onAnswer(String key, JSONObject answer);

        abstract void onGone(String key);

        ErrorConst start(Context context) {
            broadcast = AppEnvUtil.getBroadcastAddress(context);
            if (broadcast == null) {
                return ErrorConst.ERR_USDK_WIFI_NOT_ENABLE;
            }
            try {
                // Created unbound so that broadcast and timeout are set before binding to an
                // ephemeral port (0).
                socket = new DatagramSocket(null);
                socket.setBroadcast(true);
                // The 200 ms receive timeout lets the loop come back to send probes and notice
                // stop while nobody answers.
                socket.setSoTimeout(200);
                socket.bind(new InetSocketAddress(0));
            } catch (IOException e) {
                Logger.error("search socket: %s", e.toString());
                return ErrorConst.ERR_USDK_START_FAILED;
            }
            running = true;
            Thread thread = new Thread(this, "uSDK-" + cmd);
            // Daemon, so the thread does not hold the JVM open.
            thread.setDaemon(true);
            thread.start();
            return ErrorConst.RET_USDK_OK;
        }

        void stop() {
            running = false;
            if (socket != null) {
                // Closing the socket makes a blocked receive throw, which ends the wait; the
                // running check in run keeps that from being logged as an error.
                socket.close();
            }
        }

        @Override
        public void run() {
            byte[] probe;
            try {
                // Probe bytes are built once, for example {"cmd":"scan"} for the scan prober.
                probe = new JSONObject().put("cmd", cmd).toString().getBytes("UTF-8");
            } catch (JSONException | IOException e) {
                return;
            }
            // Zero makes the first pass send a probe at once.
            long nextProbe = 0;
            // DatagramPacket cuts answers longer than 2048 bytes to that length.
            byte[] buffer = new byte[2048];
            while (running) {
                long now = System.currentTimeMillis();
                try {
                    if (now >= nextProbe) {
                        socket.send(new DatagramPacket(probe, probe.length, broadcast, port));
                        nextProbe = now + PROBE_INTERVAL_MS;
                        // Timeouts are checked only on probe rounds, at most once a second.
                        expire(now);
                    }
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    JSONObject answer = new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
                    // Search answers are keyed by devId and scan answers by tag; an answer without
                    // its key is ignored and does not count as seen.
                    String key = answer.optString("search".equals(cmd) ? "devId" : "tag", "");
                    if (key.length() > 0) {
                        // Stamped after receive rather than with now, since receive may have
                        // waited up to 200 ms.
                        lastSeen.put(key, System.currentTimeMillis());
                        onAnswer(key, answer);
                    }
                } catch (SocketTimeoutException e) {
                    // no answer in this round
                } catch (JSONException e) {
                    Logger.warn("search drops a bad answer");
                } catch (IOException e) {
                    // After stop, the closed socket throws here; that is expected and not logged.
                    if (running) {
                        Logger.error("search: %s", e.toString());
                    }
                }
            }
        }

        private void expire(long now) {
            Iterator<Map.Entry<String, Long>> it = lastSeen.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                // Iterator.remove keeps the map consistent during the scan, and onGone runs after
                // the entry is gone, so a later expire won't report the same key twice.
                if (now - entry.getValue() > OFFLINE_AFTER_MS) {
                    it.remove();
                    onGone(entry.getKey());
                }
            }
        }
    }
}
