// Stand-in for the uHome account cloud (AccountClient's DEVELOPER_URL; the host name
// api.appliance.example is pointed at loopback by stubs/hosts, the port is a free one that Uhome
// writes into the app's DEVELOPER_URL setting): plain HTTP, JSON POST under /openapi/v2/user/... and
// /openapi/v2/device/..., accounts, activation codes, tokens and bindings in memory. Each request
// must carry the app's appId and the sign AccountClient computes (MD5 of the body without
// whitespace, appId, appKey and timestamp); answers are {"retCode","retInfo",...}, "00000" = done.
package devicehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class UhomeAccountServer {
    public static final String HOST = "api.appliance.example";

    /** Called when a device is bound (user, device id, type id) or unbound (type id null). */
    public interface BindingListener {
        void onBinding(String user, String deviceId, String typeId);
    }

    private static UhomeAccountServer running;

    private final String appId;
    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();       // mobile -> password
    private final Map<String, String> codes = new ConcurrentHashMap<>();           // mobile -> activation code
    private final Map<String, String> tokens = new ConcurrentHashMap<>();          // token -> mobile
    private final Map<String, Map<String, String[]>> bindings = new ConcurrentHashMap<>(); // mobile -> id -> {name, typeId}
    private final List<BindingListener> bindingListeners = new ArrayList<>();
    private BiConsumer<String, String> sms = (mobile, text) -> { };
    private HttpServer server;

    private UhomeAccountServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /** The server for the app registered as appId/appKey, started once per process. */
    public static synchronized UhomeAccountServer shared(String appId, String appKey) throws Exception {
        if (running == null) {
            UhomeAccountServer s = new UhomeAccountServer(appId, appKey);
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 16);
            s.server.createContext("/openapi/v2/", s::handle);
            s.server.start();
            running = s;
        }
        return running;
    }

    /** The address the app's DEVELOPER_URL names. */
    public String url() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    /** Stops the server; the next shared() starts an empty one. */
    public static synchronized void stopShared() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Where the activation codes go (the phone's text messages). */
    public void setSms(BiConsumer<String, String> sms) {
        this.sms = sms;
    }

    public synchronized void addBindingListener(BindingListener listener) {
        bindingListeners.add(listener);
    }

    /** The account the token was given to, or null. */
    public String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public boolean isBound(String user, String deviceId) {
        return user != null && bindings.getOrDefault(user, Map.of()).containsKey(deviceId);
    }

    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    private void handle(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            String body = buffer.toString(StandardCharsets.UTF_8);
            JSONObject answer = answer(exchange.getRequestURI().getPath(), body,
                    exchange.getRequestHeaders().getFirst("appId"), exchange.getRequestHeaders().getFirst("timestamp"),
                    exchange.getRequestHeaders().getFirst("sign"), exchange.getRequestHeaders().getFirst("accessToken"));
            byte[] data = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** The sign as the SDK computes it for /openapi calls. */
    static String sign(String body, String appId, String appKey, String timestamp) throws Exception {
        String stripped = body.trim().replace(" ", "").replace("\t", "").replace("\r", "").replace("\n", "");
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((stripped + appId + appKey.trim().replace("\"", "") + timestamp).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private synchronized JSONObject answer(String path, String body, String appIdHeader, String timestamp,
                                           String signHeader, String token) throws Exception {
        if (!appId.equals(appIdHeader) || timestamp == null || !sign(body, appId, appKey, timestamp).equals(signHeader)) {
            return result("A00001", "invalid sign");
        }
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        String op = path.substring("/openapi/v2/".length());
        switch (op) {
            case "user/applyActivationCode": {
                String mobile = in.optString("mobile");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                sms.accept(mobile, code);
                return result("00000", "activation code sent");
            }
            case "user/registerAndlogin": {
                String mobile = in.optString("mobile");
                if (!in.optString("uvc").equals(codes.get(mobile))) {
                    return result("B00003", "wrong activation code");
                }
                if (passwords.containsKey(mobile)) {
                    return result("B00004", "account exists");
                }
                codes.remove(mobile);
                passwords.put(mobile, in.optString("password"));
                return newToken(mobile);
            }
            case "user/login": {
                String mobile = in.optString("loginId");
                if (!in.optString("password").equals(passwords.get(mobile))) {
                    return result("B00005", "wrong account or password");
                }
                return newToken(mobile);
            }
            default:
                break;
        }
        String user = userOf(token);
        if (user == null) {
            return result("B00001", "not logged in");
        }
        Map<String, String[]> devices = bindings.computeIfAbsent(user, u -> new LinkedHashMap<>());
        switch (op) {
            case "user/logout":
                tokens.remove(token);
                return result("00000", "logged out");
            case "device/queryList": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String[]> d : devices.entrySet()) {
                    list.put(new JSONObject().put("id", d.getKey()).put("name", d.getValue()[0])
                            .put("typeInfo", new JSONObject().put("typeId", d.getValue()[1])));
                }
                return result("00000", "ok").put("devices", list);
            }
            case "device/bind": {
                JSONArray list = in.getJSONArray("devices");
                JSONArray ids = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject d = list.getJSONObject(i);
                    String id = d.getString("id");
                    for (Map.Entry<String, Map<String, String[]>> other : bindings.entrySet()) {
                        if (!other.getKey().equals(user) && other.getValue().containsKey(id)) {
                            return result("D00002", "device " + id + " is bound to another account");
                        }
                    }
                    String typeId = d.getJSONObject("typeInfo").getString("typeId");
                    devices.put(id, new String[] {d.getString("name"), typeId});
                    ids.put(id);
                    tell(user, id, typeId);
                }
                return result("00000", "bound").put("deviceIds", ids);
            }
            case "device/unbind": {
                String id = in.optString("deviceId");
                if (devices.remove(id) == null) {
                    return result("D00001", "device " + id + " is not bound");
                }
                tell(user, id, null);
                return result("00000", "unbound");
            }
            case "device/updateNickname": {
                String[] d = devices.get(in.optString("deviceId"));
                if (d == null) {
                    return result("D00001", "device " + in.optString("deviceId") + " is not bound");
                }
                d[0] = in.optString("name");
                return result("00000", "renamed");
            }
            default:
                return result("A00002", "no such call " + op);
        }
    }

    private JSONObject newToken(String mobile) throws Exception {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), mobile);
        return result("00000", "ok").put("accessToken", token.toString());
    }

    private void tell(String user, String deviceId, String typeId) {
        for (BindingListener l : bindingListeners) {
            l.onBinding(user, deviceId, typeId);
        }
    }

    private static JSONObject result(String code, String info) throws Exception {
        return new JSONObject().put("retCode", code).put("retInfo", info);
    }
}
