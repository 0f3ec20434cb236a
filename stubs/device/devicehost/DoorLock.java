// Stand-in for a door lock with a uHome Wi-Fi module, on loopback. Until it is configured it
// listens for SmartLink on the broadcast address (127.255.255.255, Search.CONFIG_PORT); it can
// join one Wi-Fi network, and acknowledges {"cmd":"smartlink",...} carrying that network's ssid
// and password with {"ack":"smartlink","devId"}; then it answers LAN search
// probes (Search.SEARCH_PORT) with its ids and its TCP address, takes JSON-line requests there
// (connect, disconnect, read, write, op, bindInfo), and answers the same requests through the
// cloud gateway. It opens for its own password, or for the temporary one while uses remain.
package devicehost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class DoorLock {
    public static final String BROADCAST = "127.255.255.255";
    public static final String ADDRESS = "127.0.77.3";
    public static final int SEARCH_PORT = 56805;   // com.galdarix.uhome.search.api.Search.SEARCH_PORT
    public static final int CONFIG_PORT = 56806;   // Search.CONFIG_PORT
    static final int OK = 0;                       // ErrorConst.RET_USDK_OK
    static final int REFUSED = -10001;             // ErrorConst.ERR_USDK_INVALID_PARAM

    public final String deviceId;
    public final String uplusId;
    private final String password;
    private final String wifiSsid;
    private final String wifiPassword;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Consumer<JSONObject>> eventSinks = new CopyOnWriteArrayList<>();
    private final List<Object> closeables = new ArrayList<>();
    private volatile String ssid;
    private volatile boolean onLan = true;
    private String tempPassword;
    private int tempType;
    private int tempUses;
    private int opened;
    private String lastOperation;
    private int port;

    public DoorLock(String deviceId, String uplusId, String password, String wifiSsid, String wifiPassword) {
        this.deviceId = deviceId;
        this.uplusId = uplusId;
        this.password = password;
        this.wifiSsid = wifiSsid;
        this.wifiPassword = wifiPassword;
    }

    /** Powers the lock on: it waits for SmartLink and, once configured, for search and requests. */
    public synchronized DoorLock start() throws Exception {
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(ADDRESS), 0));
        port = server.getLocalPort();
        closeables.add(server);
        thread("lock-tcp", () -> {
            while (!server.isClosed()) {
                Socket s = server.accept();
                closeables.add(s);
                thread("lock-conn", () -> serve(s));
            }
        });
        udp(CONFIG_PORT, this::onConfig);
        udp(SEARCH_PORT, this::onSearch);
        return this;
    }

    public synchronized void stop() {
        for (Object c : closeables) {
            try {
                ((AutoCloseable) c).close();
            } catch (Exception ignored) {
            }
        }
        closeables.clear();
    }

    /** The lock stays online to the cloud but stops answering on the LAN (search and connections). */
    public synchronized void leaveLan() throws Exception {
        onLan = false;
        for (Object c : closeables) {
            if (c instanceof Socket || c instanceof ServerSocket) {
                ((AutoCloseable) c).close();
            }
        }
    }

    /** The Wi-Fi network it was configured for, or null. */
    public String network() {
        return ssid;
    }

    public synchronized int openings() {
        return opened;
    }

    /** The last operation it was sent: its name and argument values, e.g. "op [1, 2]". */
    public synchronized String lastOperation() {
        return lastOperation;
    }

    /** Where the lock's events go (connections that connected to it). */
    void addEventSink(Consumer<JSONObject> sink) {
        eventSinks.add(sink);
    }

    void removeEventSink(Consumer<JSONObject> sink) {
        eventSinks.remove(sink);
    }

    private JSONObject onConfig(JSONObject m) throws Exception {
        if ("smartlink".equals(m.optString("cmd")) && ssid == null
                && wifiSsid.equals(m.optString("ssid")) && wifiPassword.equals(m.optString("password"))) {
            ssid = m.optString("ssid");
            return new JSONObject().put("ack", "smartlink").put("devId", deviceId);
        }
        if ("scan".equals(m.optString("cmd")) && ssid == null) {
            return new JSONObject().put("tag", deviceId);
        }
        return null;
    }

    private JSONObject onSearch(JSONObject m) throws Exception {
        if (!"search".equals(m.optString("cmd")) || ssid == null || !onLan) {
            return null;
        }
        return new JSONObject().put("devId", deviceId).put("uplusId", uplusId).put("ip", ADDRESS).put("port", port)
                .put("protocol", "DEV_PROT_STD").put("securityVersion", 0).put("busy", false).put("readyToBind", true)
                .put("softwareVersion", "e_2.5.11").put("hardwareVersion", "U-WMT").put("devfileVersion", "1.0.0")
                .put("platform", "loopback").put("eProtocolVersion", "2.17");
    }

    /** Answers one request (from a LAN connection or from the gateway). */
    synchronized JSONObject handle(JSONObject request) throws Exception {
        JSONObject reply = new JSONObject().put("ret", OK);
        if (request.has("sn")) {
            reply.put("sn", request.get("sn"));
        }
        switch (request.optString("cmd")) {
            case "connect":
                return reply.put("attrs", new JSONObject(attributes));
            case "disconnect":
            case "setGateway":
                return reply;
            case "bindInfo":
                return reply.put("bindInfo", new JSONObject().put("devId", deviceId).put("uplusId", uplusId).toString());
            case "read":
                if (!attributes.containsKey(request.optString("name"))) {
                    return reply.put("ret", REFUSED);
                }
                return reply.put("value", attributes.get(request.optString("name")));
            case "write":
                write(request.optString("name"), request.optString("value"));
                return reply;
            case "op":
                return reply.put("ret", operate(request.optString("name"), request.optJSONArray("args")) ? OK : REFUSED);
            default:
                return reply.put("ret", REFUSED);
        }
    }

    private void write(String name, String value) throws Exception {
        if (name.startsWith("haier_clearpwd")) {
            tempPassword = null;
            tempUses = 0;
        }
        attributes.put(name, value);
        JSONObject event = new JSONObject().put("event", "attrs").put("devId", deviceId)
                .put("attrs", new JSONObject().put(name, value));
        for (Consumer<JSONObject> sink : eventSinks) {
            sink.accept(event);
        }
    }

    /** The password the arguments carry: its length, then groups of 4 hex digits sent as decimal. */
    static String password(JSONArray args, int groups) throws Exception {
        int length = Integer.parseInt(args.getJSONObject(0).getString("value"));
        StringBuilder digits = new StringBuilder();
        for (int i = 1; i <= groups; i++) {
            digits.append(String.format("%04x", Integer.parseInt(args.getJSONObject(i).getString("value"))));
        }
        return digits.substring(0, Math.min(length, digits.length()));
    }

    private boolean operate(String name, JSONArray args) throws Exception {
        if (args == null || args.length() < 5) {
            return false;
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < args.length(); i++) {
            values.add(args.getJSONObject(i).getString("name") + "=" + args.getJSONObject(i).getString("value"));
        }
        lastOperation = name + " " + values;
        if (name.startsWith("Remoteopendoorpwd")) {
            String given = password(args, 4);
            boolean temp = tempPassword != null && tempPassword.equalsIgnoreCase(given) && (tempUses > 0 || tempType > 0);
            if (!given.equalsIgnoreCase(password) && !temp) {
                return false;
            }
            if (temp && !given.equalsIgnoreCase(password) && tempUses > 0) {
                tempUses--;
            }
            opened++;
            return true;
        }
        if (name.startsWith("Tmpopendoorpwd")) {
            int packed = Integer.parseInt(args.getJSONObject(4).getString("value"));
            tempPassword = password(args, 3);
            tempType = packed / 256;
            tempUses = packed % 256;
            return true;
        }
        return false;
    }

    private void serve(Socket s) throws Exception {
        OutputStream out = s.getOutputStream();
        Consumer<JSONObject> sink = event -> {
            try {
                synchronized (out) {
                    out.write((event + "\n").getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception ignored) {
            }
        };
        addEventSink(sink);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject reply = handle(new JSONObject(line));
                synchronized (out) {
                    out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            removeEventSink(sink);
            s.close();
        }
    }

    private interface Answer {
        JSONObject to(JSONObject message) throws Exception;
    }

    private interface Loop {
        void run() throws Exception;
    }

    private void udp(int port, Answer answer) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(BROADCAST), port));
        DatagramSocket reply = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ADDRESS), 0));
        closeables.add(socket);
        closeables.add(reply);
        thread("lock-udp-" + port, () -> {
            byte[] buffer = new byte[2048];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                JSONObject a;
                try {
                    a = answer.to(new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    continue; // not a message for this lock
                }
                if (a != null) {
                    byte[] data = a.toString().getBytes(StandardCharsets.UTF_8);
                    reply.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            }
        });
    }

    private static void thread(String name, Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception ignored) {
                // the socket was closed
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }
}
