// Stand-in for the uSDK's uGW server (uGW_server, which ServerBridge reaches on localhost:56808):
// it keeps the devices the app hosts (added, deleted), their reported status and a local key for
// each, answers each JSON-line request with "ret", and acts as the cloud reading a hosted device:
// a "read" event that the app answers with readResponse, and writing one: a "write" event.
package devicehost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class UgwServer {
    public static final int PORT = 56808;            // ServerBridge.SERVER_PORT
    static final int INVALID_PARAM = -10001;         // ErrorConst.ERR_USDK_INVALID_PARAM
    static final int UNSTARTED = -10002;             // ErrorConst.ERR_USDK_UNSTARTED

    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> status = new ConcurrentHashMap<>();
    private final Map<String, String> localKeys = new ConcurrentHashMap<>();
    private final Map<String, BlockingQueue<JSONObject>> reads = new ConcurrentHashMap<>();
    private final Set<Socket> links = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean started;
    private volatile Link app;
    private ServerSocket server;

    public UgwServer start() throws Exception {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    links.add(s);
                    Link link = new Link(s);
                    Thread c = new Thread(link::serve, "ugw-link");
                    c.setDaemon(true);
                    c.start();
                }
            } catch (Exception ignored) {
                // closed
            }
        }, "ugw-server");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        try {
            server.close();
            for (Socket s : links) {
                s.close();
            }
        } catch (Exception ignored) {
        }
    }

    public boolean running() {
        return started;
    }

    /** The devices the app added, by their id on the server (prefixed). */
    public Map<String, JSONObject> devices() {
        return devices;
    }

    public String status(String deviceId, String name) {
        Map<String, String> s = status.get(deviceId);
        return s == null ? null : s.get(name);
    }

    public String localKey(String deviceId) {
        return localKeys.get(deviceId);
    }

    /** The cloud reads an attribute of a hosted device: the app's readResponse {code, value, type}. */
    public JSONObject read(String deviceId, String attrName) throws Exception {
        BlockingQueue<JSONObject> answer = new ArrayBlockingQueue<>(1);
        reads.put(deviceId, answer);
        try {
            // seq 8: SmartDeviceService sends its answer back (3 would only cache it)
            app.send(new JSONObject().put("event", "read").put("devId", deviceId).put("attrId", 1)
                    .put("attrName", attrName).put("seq", 8));
            return answer.poll(10, TimeUnit.SECONDS);
        } finally {
            reads.remove(deviceId);
        }
    }

    /** The cloud writes an attribute of a hosted device (seq 8: the app answers with writeResponse). */
    public void write(String deviceId, String attrName, String value) throws Exception {
        app.send(new JSONObject().put("event", "write").put("devId", deviceId).put("attrId", 1)
                .put("attrName", attrName).put("value", value).put("seq", 8));
    }

    private class Link {
        final Socket socket;
        final OutputStream out;

        Link(Socket socket) throws Exception {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(JSONObject message) throws Exception {
            synchronized (out) {
                out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }

        void serve() {
            app = this;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject request = new JSONObject(line);
                    JSONObject after = new JSONObject();
                    send(new JSONObject().put("ret", answer(request, after)).put("sn", request.opt("sn")));
                    if (after.length() > 0) {
                        send(after);
                    }
                }
            } catch (Exception ignored) {
                // the app went away
            } finally {
                links.remove(socket);
            }
        }

        private int answer(JSONObject request, JSONObject after) throws Exception {
            String cmd = request.optString("cmd");
            String deviceId = request.optString("devId");
            if (cmd.equals("start")) {
                started = true;
                return 0;
            }
            if (!started) {
                return UNSTARTED;
            }
            switch (cmd) {
                case "stop":
                    started = false;
                    return 0;
                case "addDevice":
                    if (deviceId.isEmpty()) {
                        return INVALID_PARAM;
                    }
                    devices.put(deviceId, new JSONObject().put("token", request.optString("token"))
                            .put("bindKey", request.optString("bindKey")).put("name", request.optString("name"))
                            .put("mac", request.optString("mac")));
                    localKeys.put(deviceId, String.format("%032x", new java.math.BigInteger(128, random)));
                    return 0;
                case "delDevice":
                    localKeys.remove(deviceId);
                    return devices.remove(deviceId) == null ? INVALID_PARAM : 0;
                case "reportStatus": {
                    JSONArray list = new JSONArray(request.optString("status"));
                    Map<String, String> s = status.computeIfAbsent(deviceId, k -> new ConcurrentHashMap<>());
                    for (int i = 0; i < list.length(); i++) {
                        s.put(list.getJSONObject(i).optString("name"), list.getJSONObject(i).optString("value"));
                    }
                    return devices.containsKey(deviceId) ? 0 : INVALID_PARAM;
                }
                case "getLocalKey": {
                    // answered later as a "localKey" event with the request's seq; err 1 for a
                    // device the server does not host
                    String key = localKeys.get(deviceId);
                    after.put("event", "localKey").put("devId", deviceId).put("seq", request.optInt("seq"))
                            .put("ttl1", request.optInt("ttl1")).put("ttl2", request.optInt("ttl2"))
                            .put("err", key == null ? 1 : 0).put("localKey", key == null ? "" : key);
                    return 0;
                }
                case "readResponse": {
                    BlockingQueue<JSONObject> q = reads.get(deviceId);
                    if (q != null) {
                        q.offer(new JSONObject().put("code", request.optInt("code"))
                                .put("value", request.optString("value")).put("type", request.optInt("type")));
                    }
                    return 0;
                }
                default:
                    return devices.containsKey(deviceId) || deviceId.isEmpty() ? 0 : INVALID_PARAM;
            }
        }
    }
}
