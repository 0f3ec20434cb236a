// Stand-in for the uHome device cloud gateway (SmartLock's developer.haier.net:56821, which
// stubs/hosts points at loopback). A phone logs in with an account's access token
// ({"cmd":"login","token"}), then sends requests for devices bound to that account; the gateway
// hands them to the device (if it is online) and sends the answer back with the request's sn.
// Binding and unbinding at the account server reach the phone as "bind"/"unbind" events.
package devicehost;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class UhomeGateway {
    public static final String HOST = "developer.haier.net";
    public static final int PORT = 56821;
    static final int NOT_LOGGED_IN = -10002;   // ErrorConst.ERR_USDK_UNSTARTED
    static final int NOT_BOUND = -13002;       // ErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST
    static final int OFFLINE = -30003;         // ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT

    private static UhomeGateway running;

    private final UhomeAccountServer accounts;
    private final Map<String, DoorLock> devices = new ConcurrentHashMap<>();
    private final Map<Session, String> sessions = new ConcurrentHashMap<>();
    private ServerSocket server;

    private UhomeGateway(UhomeAccountServer accounts) {
        this.accounts = accounts;
    }

    public static synchronized UhomeGateway shared(UhomeAccountServer accounts) throws Exception {
        if (running == null) {
            UhomeGateway g = new UhomeGateway(accounts);
            g.server = new ServerSocket();
            g.server.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT));
            accounts.addBindingListener(g::onBinding);
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = g.server.accept();
                        Session session = g.new Session(s);
                        Thread c = new Thread(session::serve, "gateway-session");
                        c.setDaemon(true);
                        c.start();
                    }
                } catch (Exception ignored) {
                    // closed
                }
            }, "gateway");
            t.setDaemon(true);
            t.start();
            running = g;
        }
        return running;
    }

    /** Stops the gateway; the next shared() starts a new one. */
    public static synchronized void stopShared() {
        if (running != null) {
            try {
                running.server.close();
                for (Session session : running.sessions.keySet()) {
                    session.socket.close();
                }
            } catch (Exception ignored) {
            }
            running = null;
        }
    }

    /** A device that is online and reaches the cloud. */
    public void online(DoorLock lock) {
        devices.put(lock.deviceId, lock);
    }

    public void offline(DoorLock lock) {
        devices.remove(lock.deviceId, lock);
    }

    private void onBinding(String user, String deviceId, String typeId) {
        for (Map.Entry<Session, String> s : sessions.entrySet()) {
            if (s.getValue().equals(user)) {
                try {
                    s.getKey().send(typeId == null
                            ? new JSONObject().put("event", "unbind").put("devId", deviceId)
                            : new JSONObject().put("event", "bind").put("devId", deviceId).put("uplusId", typeId));
                } catch (Exception ignored) {
                }
            }
        }
    }

    private class Session {
        private final Socket socket;
        private final OutputStream out;
        private final Consumer<JSONObject> events = this::send;
        private String user;

        Session(Socket socket) throws Exception {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(JSONObject message) {
            try {
                synchronized (out) {
                    out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception ignored) {
            }
        }

        void serve() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject request = new JSONObject(line);
                    send(answer(request).put("sn", request.opt("sn")));
                }
            } catch (Exception ignored) {
                // the phone went away
            } finally {
                sessions.remove(this);
                for (DoorLock lock : devices.values()) {
                    lock.removeEventSink(events);
                }
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }

        private JSONObject answer(JSONObject request) throws Exception {
            String cmd = request.optString("cmd");
            if (cmd.equals("login")) {
                user = accounts.userOf(request.optString("token"));
                if (user == null) {
                    return new JSONObject().put("ret", NOT_LOGGED_IN);
                }
                sessions.put(this, user);
                return new JSONObject().put("ret", 0);
            }
            if (cmd.equals("logout")) {
                sessions.remove(this);
                user = null;
                return new JSONObject().put("ret", 0);
            }
            if (user == null) {
                return new JSONObject().put("ret", NOT_LOGGED_IN);
            }
            String deviceId = request.optString("devId");
            if (!accounts.isBound(user, deviceId)) {
                return new JSONObject().put("ret", NOT_BOUND);
            }
            DoorLock lock = devices.get(deviceId);
            if (lock == null || lock.network() == null) {
                return new JSONObject().put("ret", OFFLINE);
            }
            if (cmd.equals("connect")) {
                lock.addEventSink(events);
            } else if (cmd.equals("disconnect")) {
                lock.removeEventSink(events);
            }
            JSONObject reply = lock.handle(request);
            reply.remove("sn");
            return reply;
        }
    }
}
