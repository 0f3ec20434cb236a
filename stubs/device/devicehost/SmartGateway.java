// Stand-in for the smart-device gateway that a uSDK SmartClient session logs in to (the gateway URL
// the caller gives, here tcp://127.0.0.1:<port>): a phone logs in as the device of a product key
// in a user's name, adds and removes its devices (the gateway reports them found and lost),
// authorizes other users and revokes them. A remote user may read and write the device's
// attributes (read/operate requests the phone answers) only as its owner or once authorized.
// It can send the phone a business message and drop its connection. NoumenonKernel reaches the
// added devices through it (addedBy, then read/operate as the session's user).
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
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SmartGateway {
    static final int INVALID_PARAM = -10001;     // ErrorCode.ERR_USDK_INVALID_PARAM
    static final int NOT_LOGGED_IN = -10002;     // ErrorCode.ERR_USDK_UNSTARTED

    /** A remote user's request refused: not the owner nor authorized, or the device is not online. */
    public static class Refused extends Exception {
        Refused(String why) {
            super(why);
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger requestSn = new AtomicInteger();
    private ServerSocket server;

    public SmartGateway start() throws Exception {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    Session session = new Session(s);
                    Thread c = new Thread(session::serve, "smart-gateway-session");
                    c.setDaemon(true);
                    c.start();
                }
            } catch (Exception ignored) {
                // closed
            }
        }, "smart-gateway");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public String url() {
        return "tcp://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
            for (Session s : sessions.values()) {
                s.socket.close();
            }
        } catch (Exception ignored) {
        }
    }

    /** Whether a phone is logged in for the product key. */
    public boolean online(String productKey) {
        return sessions.containsKey(productKey);
    }

    /** The devices the phone of the product key added (id to type). */
    public Map<String, String> devices(String productKey) {
        Session s = sessions.get(productKey);
        return s == null ? new ConcurrentHashMap<>() : s.devices;
    }

    /** The product key and user of the session that added the device, or null. */
    String[] addedBy(String deviceId) {
        for (Session s : sessions.values()) {
            if (s.devices.containsKey(deviceId)) {
                return new String[]{s.productKey, s.user};
            }
        }
        return null;
    }

    /** Sends a business message to the phone of the product key. */
    public void message(String productKey, String text) throws Exception {
        sessions.get(productKey).send(new JSONObject().put("event", "message").put("text", text));
    }

    /** Drops the phone's connection (the session breaks). */
    public void drop(String productKey) throws Exception {
        sessions.get(productKey).socket.close();
    }

    /** A remote user reads an attribute: the phone's answer {"result","value"}. */
    public JSONObject read(String user, String productKey, String attr) throws Exception {
        return ask(user, productKey, new JSONObject().put("event", "read").put("attr", attr));
    }

    /** A remote user writes an attribute: the phone's answer {"result"}. */
    public JSONObject operate(String user, String productKey, String attr, String value) throws Exception {
        return ask(user, productKey, new JSONObject().put("event", "operate").put("attr", attr).put("value", value));
    }

    /** A remote user asks the phone to pair devices (key/value entries): its answer {"result","pairs"}. */
    public JSONObject pair(String user, String productKey, String action, Map<String, String> entries) throws Exception {
        JSONArray pairs = new JSONArray();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            pairs.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue()));
        }
        return ask(user, productKey, new JSONObject().put("event", "pair").put("action", action).put("pairs", pairs));
    }

    private JSONObject ask(String user, String productKey, JSONObject request) throws Exception {
        Session s = sessions.get(productKey);
        if (s == null) {
            throw new Refused(productKey + " is not online");
        }
        if (!user.equals(s.user) && !s.authorized.containsKey(user)) {
            throw new Refused(user + " may not use " + productKey);
        }
        int sn = requestSn.incrementAndGet();
        BlockingQueue<JSONObject> answer = new ArrayBlockingQueue<>(1);
        s.waiting.put(sn, answer);
        try {
            s.send(request.put("reqSn", sn));
            JSONObject reply = answer.poll(10, TimeUnit.SECONDS);
            if (reply == null) {
                throw new Refused("no answer from " + productKey);
            }
            return reply;
        } finally {
            s.waiting.remove(sn);
        }
    }

    private class Session {
        final Socket socket;
        final OutputStream out;
        final Map<String, String> devices = new ConcurrentHashMap<>();
        final Map<String, String> authorized = new ConcurrentHashMap<>();
        final Map<Integer, BlockingQueue<JSONObject>> waiting = new ConcurrentHashMap<>();
        String productKey;
        String user;

        Session(Socket socket) throws Exception {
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
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject message = new JSONObject(line);
                    if (message.has("sn")) {
                        send(answer(message).put("sn", message.opt("sn")));
                    } else {
                        BlockingQueue<JSONObject> q = waiting.get(message.optInt("reqSn"));
                        if (q != null) {
                            q.offer(message);
                        }
                    }
                }
            } catch (Exception ignored) {
                // the phone went away
            } finally {
                if (productKey != null) {
                    sessions.remove(productKey, this);
                }
            }
        }

        private JSONObject answer(JSONObject request) throws Exception {
            String cmd = request.optString("cmd");
            if (cmd.equals("smartLogin")) {
                if (request.optString("token").isEmpty() || request.optString("userId").isEmpty()
                        || request.optString("productKey").isEmpty()) {
                    return ret(INVALID_PARAM);
                }
                productKey = request.optString("productKey");
                user = request.optString("userId");
                sessions.put(productKey, this);
                return ret(0);
            }
            if (productKey == null || sessions.get(productKey) != this) {
                return ret(NOT_LOGGED_IN);
            }
            if (cmd.equals("smartLogout")) {
                sessions.remove(productKey, this);
                productKey = null;
                return ret(0);
            }
            if (cmd.equals("smartAddDevices") || cmd.equals("smartRemoveDevices")) {
                boolean add = cmd.equals("smartAddDevices");
                JSONArray list = request.optJSONArray("devices");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject d = list.getJSONObject(i);
                    String id = d.optString("key");
                    if (add) {
                        devices.put(id, d.optString("value"));
                        send(new JSONObject().put("event", "deviceFound").put("devId", id).put("uplusId", d.optString("value")));
                    } else if (devices.remove(id) != null) {
                        send(new JSONObject().put("event", "deviceLost").put("devId", id));
                    }
                }
                return ret(0);
            }
            if (cmd.equals("smartAuthorize")) {
                if (request.optString("id").isEmpty()) {
                    return ret(INVALID_PARAM);
                }
                authorized.put(request.optString("id"), request.optString("url"));
                return ret(0);
            }
            if (cmd.equals("smartRevoke")) {
                return ret(authorized.remove(request.optString("id")) == null ? INVALID_PARAM : 0);
            }
            return ret(INVALID_PARAM);
        }
    }

    private static JSONObject ret(int code) throws Exception {
        return new JSONObject().put("ret", code);
    }
}
