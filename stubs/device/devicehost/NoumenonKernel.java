// Stand-in for the uSDK noumenon kernel that NoumenonControlNative reaches on localhost:56807: it
// keeps the devices attached to it (attributes, sub-devices) and answers the JSON-line requests
// connect, disconnect, read, write and op from them; after a connect, a write or an op it sends
// the device's status, attributes and sub-devices to the requester ("to" = the request's "from").
// A device it does not hold but a SmartGateway session added (id = the uSDK header + its id) it
// reaches as a remote device: reads and writes go through the gateway to the phone that added it.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NoumenonKernel {
    public static final int PORT = 56807;                 // NoumenonControlNative.KERNEL_PORT
    static final int DEVICE_NOT_CONNECT = -30003;         // ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT
    static final int DEVICE_NOT_CONNECTED = -30004;       // ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED
    static final int INVALID_COMMAND = -30010;            // ErrorConst.RET_USDK_INVALID_COMMAND
    static final int INVALID_PARAM = -10001;              // ErrorConst.ERR_USDK_INVALID_PARAM

    /** A device attached to the kernel: attributes by address ("" or "type-id") and name. */
    public static class Device {
        final String id;
        final Map<String, Map<String, String>> attributes = new ConcurrentHashMap<>();
        final List<int[]> subDevices = new ArrayList<>();
        final List<String> operations = new ArrayList<>();
        volatile boolean connected;

        Device(String id) {
            this.id = id;
            attributes.put("", new ConcurrentHashMap<>());
        }

        public Device attribute(String name, String value) {
            attributes.get("").put(name, value);
            return this;
        }

        public synchronized Device subDevice(int type, int id, String attribute, String value) {
            subDevices.add(new int[]{type, id});
            attributes.computeIfAbsent(type + "-" + id, k -> new ConcurrentHashMap<>()).put(attribute, value);
            return this;
        }

        public String value(String address, String name) {
            Map<String, String> a = attributes.get(address);
            return a == null ? null : a.get(name);
        }

        public synchronized List<String> operations() {
            return new ArrayList<>(operations);
        }

        public boolean connected() {
            return connected;
        }
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, Device> remotes = new ConcurrentHashMap<>();
    private volatile SmartGateway gateway;
    private volatile String header;
    private final Set<Socket> links = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public NoumenonKernel start() throws Exception {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    links.add(s);
                    Thread c = new Thread(() -> serve(s), "kernel-link");
                    c.setDaemon(true);
                    c.start();
                }
            } catch (Exception ignored) {
                // closed
            }
        }, "noumenon-kernel");
        t.setDaemon(true);
        t.start();
        return this;
    }

    /** Stops the kernel and drops the phone's links to it. */
    public void stop() {
        try {
            server.close();
            for (Socket s : links) {
                s.close();
            }
        } catch (Exception ignored) {
        }
    }

    /** Attaches a device to the kernel. */
    public Device attach(String deviceId) {
        Device d = new Device(deviceId);
        devices.put(deviceId, d);
        return d;
    }

    public Device device(String deviceId) {
        return devices.get(deviceId);
    }

    /** Reaches the devices that sessions of the gateway add, as header + their id. */
    public NoumenonKernel reach(SmartGateway gateway, String header) {
        this.header = header;
        this.gateway = gateway;
        return this;
    }

    private void serve(Socket s) {
        try (Socket socket = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject request = new JSONObject(line);
                List<JSONObject> events = new ArrayList<>();
                JSONObject answer = answer(request, events).put("sn", request.opt("sn"));
                synchronized (out) {
                    out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                    for (JSONObject event : events) {
                        out.write((event + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                    out.flush();
                }
            }
        } catch (Exception ignored) {
            // the phone went away
        } finally {
            links.remove(s);
        }
    }

    private JSONObject answer(JSONObject request, List<JSONObject> events) throws Exception {
        String cmd = request.optString("cmd");
        String devId = request.optString("devId");
        Device d = devices.get(devId);
        String[] session = d == null && gateway != null && devId.startsWith(header) ? gateway.addedBy(devId.substring(header.length())) : null;
        if (session != null) {
            d = remotes.computeIfAbsent(devId, Device::new);
        }
        if (d == null) {
            return ret(DEVICE_NOT_CONNECT);
        }
        int to = request.optInt("from");
        if (cmd.equals("connect")) {
            d.connected = true;
            events.add(event(to, d, "status").put("status", "STATUS_READY"));
            events.add(attributes(to, d));
            JSONArray subs = new JSONArray();
            synchronized (d) {
                for (int[] sub : d.subDevices) {
                    subs.put(new JSONObject().put("type", sub[0]).put("id", sub[1]));
                }
            }
            events.add(event(to, d, "subDevList").put("subDevs", subs));
            return ret(0);
        }
        if (cmd.equals("disconnect")) {
            d.connected = false;
            events.add(event(to, d, "status").put("status", "STATUS_UNCONNECT"));
            return ret(0);
        }
        if (!d.connected) {
            return ret(DEVICE_NOT_CONNECTED);
        }
        Map<String, String> attrs = d.attributes.get(address(request));
        if (attrs == null) {
            return ret(INVALID_PARAM);
        }
        String name = request.optString("name");
        if (session != null) {
            return remote(session, cmd, name, request.optString("value"));
        }
        if (cmd.equals("read")) {
            String value = attrs.get(name);
            return value == null ? ret(INVALID_COMMAND).put("reason", "no attribute " + name) : ret(0).put("value", value);
        }
        if (cmd.equals("write")) {
            if (!attrs.containsKey(name)) {
                return ret(INVALID_COMMAND).put("reason", "no attribute " + name);
            }
            attrs.put(name, request.optString("value"));
            events.add(attributes(to, d));
            return ret(0);
        }
        if (cmd.equals("op")) {
            JSONArray args = request.optJSONArray("args");
            if (args == null || args.length() != request.optInt("len")) {
                return ret(INVALID_PARAM);
            }
            for (int i = 0; i < args.length(); i++) {
                if (!attrs.containsKey(args.getJSONObject(i).optString("name"))) {
                    return ret(INVALID_COMMAND).put("reason", "no attribute " + args.getJSONObject(i).optString("name"));
                }
            }
            for (int i = 0; i < args.length(); i++) {
                attrs.put(args.getJSONObject(i).optString("name"), args.getJSONObject(i).optString("value"));
            }
            synchronized (d) {
                d.operations.add(name);
            }
            events.add(attributes(to, d));
            return ret(0);
        }
        return ret(INVALID_COMMAND).put("reason", "no command " + cmd);
    }

    /** A read or write of a session's device: the phone's answer, through the gateway as its user. */
    private JSONObject remote(String[] session, String cmd, String name, String value) throws Exception {
        JSONObject answer;
        try {
            if (cmd.equals("read")) {
                answer = gateway.read(session[1], session[0], name);
            } else if (cmd.equals("write")) {
                answer = gateway.operate(session[1], session[0], name, value);
            } else {
                return ret(INVALID_COMMAND).put("reason", "no command " + cmd + " for a remote device");
            }
        } catch (SmartGateway.Refused e) {
            return ret(DEVICE_NOT_CONNECT).put("reason", e.getMessage());
        }
        if (answer.optInt("result", -1) != 0) {
            return ret(INVALID_COMMAND).put("reason", "the device answered " + answer.opt("result"));
        }
        return cmd.equals("read") ? ret(0).put("value", answer.optString("value")) : ret(0);
    }

    /** "" for the device itself, "type-id" for a sub-device the request names. */
    private static String address(JSONObject request) {
        JSONArray subs = request.optJSONArray("subDev");
        if (subs == null || subs.length() == 0) {
            return "";
        }
        JSONObject sub = subs.optJSONObject(0);
        JSONArray ids = sub.optJSONArray("ids");
        return sub.optInt("type") + "-" + (ids == null ? "" : ids.optInt(0));
    }

    private static JSONObject attributes(int to, Device d) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> a : d.attributes.get("").entrySet()) {
            list.put(new JSONObject().put("name", a.getKey()).put("value", a.getValue()));
        }
        return event(to, d, "attributes").put("attrs", list);
    }

    private static JSONObject event(int to, Device d, String name) throws Exception {
        return new JSONObject().put("to", to).put("devId", d.id).put("event", name);
    }

    private static JSONObject ret(int code) throws Exception {
        return new JSONObject().put("ret", code);
    }
}
