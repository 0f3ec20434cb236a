// Stand-in for the smart-home SDK's cloud (iot.example and its sibling hosts, HTTPS, a server):
// on a free loopback port, keeping apps, accounts, SMS codes, sessions, devices and bindings in
// memory. Every request must carry the SDK's signature. The phone reaches it as a device set up
// with a proxy for those hosts would: a CONNECT proxy on loopback tunnels to the server, so runs
// side by side need no fixed port.
package devicehost;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MSmartCloud {
    public static final String HOST = "iot.example";
    /** The names the SDK sends its requests to. */
    public static final List<String> HOSTS = Arrays.asList(HOST, "iot-primary.example", "iot.gateway.example", "iot4.gateway.example");
    /** The placeholder credentials MediaDoorLockPlugin starts the SDK with. */
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    private static final char[] PASS = "msmartcloud".toCharArray();
    private static final String KEYSTORE = "stubs/device/devicehost/msmart-cloud.p12";

    public static final int OK = 0;
    public static final int WRONG_PASSWORD = 3101;
    public static final int NO_ACCOUNT = 3102;
    public static final int ACCOUNT_EXISTS = 3103;
    public static final int BAD_VERIFY_CODE = 3104;
    public static final int NOT_BOUND = 3105;
    public static final int SESSION_INVALID = 3106;
    public static final int NO_FIRMWARE = 3107;
    public static final int GATEWAY_OFFLINE = 3108;
    public static final int BAD_SIGN = 3004;
    public static final int UNKNOWN_API = 3001;
    /** The appliance types the SDK names: its card bundles (0x10, T0xFA), the types DevicePoolManager decodes, the gateway (0x16). */
    private static final String[] APPLIANCE_TYPES = {"AC", "FC", "10", "E2", "E1", "A1", "B0", "B1", "B2", "B4", "B6", "B8", "CA",
            "DA", "DB", "E3", "EA", "ED", "FA", "FB", "FD", "17", "16"};
    private static final int MAX_TRIES = 5;
    /** the JSON body of a b2b request; not signed */
    private static final String BODY = "\u0000body";
    /** the parts of a home's device the b2b device list gives */
    private static final String DEVICE_FIELDS = "devName,domain,house,master,devProps,devStats";

    private static MSmartCloud running;

    /** appId -> appKey */
    private final Map<String, String> apps = new LinkedHashMap<>();
    /** account (e-mail or mobile) -> account */
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, String> loginIds = new LinkedHashMap<>();
    /** sessionId -> {userId, appId, dataKey} */
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    /** applianceId -> device {id, sn, name, type, modelNumber, des, userId} */
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** the random codes gateways registered after an Elian configuration -> their SN */
    private final Map<String, String> gatewayCodes = new LinkedHashMap<>();
    /** QR-code logins of phones: syncid -> {macid, appId; userId and applianceId once a gateway scanned the code} */
    private final Map<String, JSONObject> syncs = new LinkedHashMap<>();
    private int nextNodeId = 1;
    /** the random codes appliances came online with after a multicast configuration -> "sn#module info" */
    private final Map<String, String> applianceCodes = new LinkedHashMap<>();
    /** Wi-Fi module MAC -> the firmware offered to it {url, wifiUpdateInfo} */
    private final Map<String, JSONObject> firmwares = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001;
    private int nextDeviceId = 100001;
    private HttpsServer server;
    private ServerSocket proxy;
    private volatile Consumer<String> observer = line -> { };

    /** The cloud, started on first use; it runs until stop or the end of the JVM. */
    public static synchronized MSmartCloud shared() throws Exception {
        if (running == null) {
            MSmartCloud cloud = new MSmartCloud();
            cloud.start();
            running = cloud;
        }
        return running;
    }

    public MSmartCloud() {
        apps.put(APP_ID, APP_KEY);
    }

    public synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        // a QR-code login's long poll must not hold up the other requests
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        final int serverPort = server.getAddress().getPort();
        proxy = PhoneProxy.route(HOSTS, serverPort, "msmartcloud");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        PhoneProxy.trust(HOSTS, client.getSocketFactory());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (proxy != null) {
            try {
                proxy.close();
            } catch (IOException ignored) {
            }
            proxy = null;
        }
    }

    public String address() {
        return server == null ? "stopped" : server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + " via proxy 127.0.0.1:" + proxy.getLocalPort();
    }

    /** Told of what the cloud sends outside its replies (SMS codes). */
    public void setObserver(Consumer<String> observer) {
        this.observer = observer;
    }

    /** Forgets accounts, sessions and devices. */
    public synchronized void clear() {
        accounts.clear();
        smsCodes.clear();
        loginIds.clear();
        sessions.clear();
        devices.clear();
        gatewayCodes.clear();
        applianceCodes.clear();
        firmwares.clear();
        syncs.clear();
    }

    /**
     * A gateway that joined the router registers the random code it was sent (first 4 characters)
     * and is online; answers its appliance id.
     */
    public synchronized String registerGatewayCode(String randomCode, String sn) throws Exception {
        gatewayCodes.put(randomCode, sn);
        return gateway(sn).put("onlineStatus", "1").getString("id");
    }

    /**
     * A configured appliance on the router reports to the cloud: known (made on first sight),
     * online and not bound to anyone yet; answers its appliance id.
     */
    public synchronized String applianceOnline(String sn, String type) throws Exception {
        for (JSONObject d : devices.values()) {
            if (d.getString("sn").equals(sn)) {
                return d.put("onlineStatus", "1").getString("id");
            }
        }
        JSONObject device = new JSONObject().put("id", String.valueOf(nextDeviceId++)).put("sn", sn).put("name", "")
                .put("type", type).put("modelNumber", "").put("des", "").put("onlineStatus", "1").put("activeStatus", "1");
        devices.put(device.getString("id"), device);
        return device.getString("id");
    }

    /** Whether the gateway with this SN is bound to an account. */
    public synchronized boolean gatewayBound(String sn) throws Exception {
        for (JSONObject d : devices.values()) {
            if (d.getString("sn").equals(sn)) {
                return d.has("userId");
            }
        }
        return false;
    }

    /** A gateway lost its router: offline until it registers again. */
    public synchronized void gatewayLeft(String sn) throws Exception {
        gateway(sn).put("onlineStatus", "0");
    }

    /** The gateway with this SN, made on first sight. */
    private JSONObject gateway(String sn) throws Exception {
        for (JSONObject d : devices.values()) {
            if (d.getString("sn").equals(sn)) {
                return d;
            }
        }
        JSONObject gateway = new JSONObject().put("id", String.valueOf(nextDeviceId++)).put("sn", sn)
                .put("name", "Gateway").put("type", "0x16").put("onlineStatus", "1").put("activeStatus", "1").put("userType", "1");
        devices.put(gateway.getString("id"), gateway);
        return gateway;
    }

    /** b2b transport to the user's gateway while online: /gateway/get_status answers its arming and device count; other topics go to its services. */
    private JSONObject transport(JSONObject user, JSONObject body) throws Exception {
        JSONObject gateway = devices.get(body.optString("applianceid"));
        if (gateway == null || !user.getString("id").equals(gateway.optString("userId"))) {
            return error(NOT_BOUND, "not the user's gateway");
        }
        if (!"1".equals(gateway.getString("onlineStatus"))) {
            return error(GATEWAY_OFFLINE, "gateway offline");
        }
        if (!"/gateway/get_status".equals(body.optString("topic"))) {
            // scenes and sub-devices
            return gatewayService("/v2/b2bgateway/transport", gateway, body);
        }
        // its devices: those of the domains of its home, the gateway itself left out
        int devnum = 0;
        JSONObject house = house(user, "H" + gateway.getString("id"));
        JSONArray domains = house == null ? new JSONArray() : house.getJSONArray("domains");
        for (int i = 0; i < domains.length(); i++) {
            JSONArray ids = domains.getJSONObject(i).getJSONArray("devices");
            for (int k = 0; k < ids.length(); k++) {
                devnum += ids.getString(k).equals(gateway.getString("id")) ? 0 : 1;
            }
        }
        return new JSONObject().put("errorCode", OK).put("msg", "").put("msgid", body.optString("msgid"))
                .put("data", new JSONObject().put("guard", gateway.optInt("guard")).put("devnum", devnum));
    }

    /**
     * An appliance that joined the router after a multicast configuration comes online with the
     * random code it was told (hex) and its module info; answers its appliance id.
     */
    public synchronized String registerApplianceCode(String randomCode, String sn, String type, String info) throws Exception {
        applianceCodes.put(randomCode, sn + "#" + info);
        return applianceOnline(sn, type);
    }

    /** A scene the gateway keeps (made on the gateway itself, which this stand-in does not model). */
    public synchronized void addScene(String gatewayId, int sceneId, int type, String name) throws Exception {
        JSONObject gateway = devices.get(gatewayId);
        JSONArray scenes = gateway.optJSONArray("scenes") == null ? new JSONArray() : gateway.getJSONArray("scenes");
        scenes.put(new JSONObject().put("sceneid", sceneId).put("info", new JSONObject().put("sName", name).put("sType", type)));
        gateway.put("scenes", scenes);
    }

    /** The push token an account's phone gave last. */
    public synchronized String pushToken(String account) {
        JSONObject user = accounts.get(account);
        return user == null ? null : user.optString("pushToken", null);
    }

    /** Whether a session is open for the account. */
    public synchronized boolean hasSession(String account) throws Exception {
        JSONObject user = accounts.get(account);
        for (JSONObject session : sessions.values()) {
            if (user != null && user.getString("id").equals(session.getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** The last SMS code sent to a mobile number. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Offers a Wi-Fi module firmware to the module with this MAC: where it is and what it brings. */
    public synchronized void offerFirmware(String mac, String url, String info) throws Exception {
        firmwares.put(mac.toLowerCase(), new JSONObject().put("url", url).put("wifiUpdateInfo", info));
    }

    /** An account's profile as the cloud keeps it. */
    public synchronized JSONObject profileOf(String account) throws Exception {
        return profile(accounts.get(account));
    }

    /** The devices bound to an account, as the cloud keeps them. */
    public synchronized JSONArray devicesOf(String account) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject user = accounts.get(account);
        for (JSONObject device : devices.values()) {
            if (user != null && user.getString("id").equals(device.optString("userId"))) {
                list.put(device);
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) {
        JSONObject reply;
        try {
            Map<String, String> params = params(ex);
            String path = ex.getRequestURI().getRawPath();
            reply = call(path, params);
        } catch (Exception e) {
            reply = error(UNKNOWN_API, "bad request: " + e.getMessage());
        }
        try {
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        URI uri = ex.getRequestURI();
        addForm(params, uri.getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            addForm(params, body.toString("UTF-8"));
        } else if (body.size() > 0) {
            params.put(BODY, body.toString("UTF-8"));
        }
        return params;
    }

    private static void addForm(Map<String, String> params, String form) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    synchronized JSONObject call(String path, Map<String, String> params) throws Exception {
        JSONObject session = params.containsKey("sessionId") ? sessions.get(params.get("sessionId")) : null;
        String appKey = session != null ? apps.get(session.getString("appId")) : apps.get(params.get("appId"));
        if (appKey == null) {
            return params.containsKey("sessionId") ? error(SESSION_INVALID, "session invalid") : error(BAD_SIGN, "unknown app");
        }
        if (!sign(path, params, appKey).equals(params.get("sign"))) {
            return error(BAD_SIGN, "sign invalid");
        }
        String api = path.startsWith("/v1/") ? path.substring(4) : path;
        switch (api) {
            case "user/email/register":
                return register(params.get("email"), "email", params.get("password"));
            case "user/mobile/verify/get":
                return sendSmsCode(params.get("mobile"));
            case "user/mobile/register":
                if (!params.get("mobile").equals("") && params.get("verifyCode").equals(smsCodes.get(params.get("mobile")))) {
                    smsCodes.remove(params.get("mobile"));
                    return register(params.get("mobile"), "mobile", params.get("password"));
                }
                return error(BAD_VERIFY_CODE, "verify code wrong");
            case "user/login/id/get":
                return loginId(params.get("loginAccount"));
            case "user/login":
                return login(params.get("loginAccount"), params.get("password"), params.get("appId"), appKey);
            case "midea/user/login": {
                // the SDK-account login: the plain password's hash, no login id
                JSONObject user = accounts.get(params.get("loginAccount"));
                if (user == null) {
                    return error(NO_ACCOUNT, "account not registered");
                }
                if (!user.getString("password").equals(params.get("password"))) {
                    return error(WRONG_PASSWORD, "password wrong").put("result", new JSONObject().put("leftCount", user.getInt("tries")));
                }
                return openSession(user, params.get("loginAccount"), params.get("appId"), appKey);
            }
            case "user/third/login": {
                // a third party vouches for the account with its token: first use registers it
                String account = params.get("loginAccount");
                if (account == null || account.isEmpty() || params.get("token") == null || params.get("token").isEmpty()) {
                    return error(NO_ACCOUNT, "account and token needed");
                }
                JSONObject user = accounts.get(account);
                if (user == null) {
                    user = new JSONObject().put("id", String.valueOf(nextUserId++)).put("third", account)
                            .put("password", "").put("tries", MAX_TRIES).put("nickname", params.getOrDefault("nickname", account));
                    accounts.put(account, user);
                }
                return openSession(user, account, params.get("appId"), appKey);
            }
            case "user/password/email/reset":
                if (!accounts.containsKey(params.get("email"))) {
                    return error(NO_ACCOUNT, "account not registered");
                }
                observer.accept("mail " + params.get("email") + " reset link");
                return ok(null);
            case "user/reset/mobile/verify": {
                String mobile = params.get("mobile");
                if (!accounts.containsKey(mobile)) {
                    return error(NO_ACCOUNT, "account not registered");
                }
                if (!params.get("verifyCode").equals(smsCodes.remove(mobile))) {
                    return error(BAD_VERIFY_CODE, "verify code wrong");
                }
                String resetId = new BigInteger(64, random).toString(16);
                accounts.get(mobile).put("resetId", resetId);
                return ok(new JSONObject().put("resetId", resetId));
            }
            case "user/password/mobile/reset": {
                JSONObject account = accounts.get(params.get("mobile"));
                if (account == null || !params.get("resetId").equals(account.optString("resetId"))) {
                    return error(BAD_VERIFY_CODE, "reset not verified");
                }
                account.remove("resetId");
                account.put("password", params.get("password"));
                return ok(null);
            }
        }
        if (api.startsWith("/v2/b2bgateway/sync/app/user/") && !api.endsWith("/session/update")) {
            return qrLogin(api, params, appKey);
        }
        if (session == null) {
            return error(SESSION_INVALID, "session invalid");
        }
        JSONObject user = userById(session.getString("userId"));
        switch (api) {
            case "user/logout":
                sessions.remove(params.get("sessionId"));
                return ok(null);
            case "user/session/update":
                return ok(null);
            case "user/push/token/update":
                user.put("pushToken", params.get("pushToken"));
                return ok(null);
            case "user/info/get":
                return ok(profile(user));
            case "user/password/modify":
                if (!user.getString("password").equals(params.get("oldPassword"))) {
                    return error(WRONG_PASSWORD, "old password wrong");
                }
                user.put("password", params.get("newPassword"));
                return ok(null);
            case "user/account/search": {
                JSONObject found = accounts.get(params.get("account"));
                return found == null ? error(NO_ACCOUNT, "account not registered") : ok(profile(found));
            }
            case "user/info/modify":
                for (String key : new String[]{"nickname", "sex", "age", "address", "phone", "signature"}) {
                    user.put(key, params.getOrDefault(key, ""));
                }
                return ok(null);
            case "user/mobile/modify":
            case "user/profile/pic/upload":
                return profileChange(api, user, params);
            case "appliance/user/share/request/send":
            case "appliance/user/share/response":
                return shareAnswer(api, user, params);
            case "appliance/user/mark/modify": {
                JSONObject device = owned(user, params.get("applianceId"));
                if (device == null) {
                    return error(NOT_BOUND, "device not bound to this user");
                }
                device.put("name", params.get("name")).put("des", params.getOrDefault("des", device.optString("des")));
                return ok(null);
            }
            case "/v2/b2bgateway/gateway/appliance/list": {
                String gatewayId = new JSONObject(params.get(BODY)).getJSONObject("data").optString("gatewayid");
                JSONArray infos = new JSONArray();
                for (JSONObject device : devices.values()) {
                    if (gatewayId.equals(device.optString("gatewayId")) && user.getString("id").equals(device.optString("userId"))) {
                        infos.put(new JSONObject().put("applianceid", device.getString("id")).put("appliancename", device.getString("name"))
                                .put("appliancetype", device.getString("type")).put("modelnumber", device.optString("modelNumber"))
                                .put("onlinestatus", device.getString("onlineStatus")).put("sn", outgoing(device, session).getString("sn")));
                    }
                }
                return new JSONObject().put("errorCode", OK).put("msg", "").put("data", new JSONObject().put("applianceinfos", infos));
            }
            case "appliance/user/share/invite/send": {
                JSONObject device = owned(user, params.get("applianceId"));
                JSONObject friend = accounts.get(params.get("account"));
                if (device == null) {
                    return error(NOT_BOUND, "device not bound to this user");
                }
                if (friend == null) {
                    return error(NO_ACCOUNT, "account not registered");
                }
                device.put("shared", device.optJSONObject("shared") == null ? new JSONObject() : device.getJSONObject("shared"));
                device.getJSONObject("shared").put(friend.getString("id"), "invited");
                return ok(null);
            }
            case "appliance/share/user/list": {
                JSONArray list = new JSONArray();
                for (String id : params.get("applianceIdList").split(",")) {
                    JSONObject device = devices.get(id);
                    if (device != null && device.optJSONObject("shared") != null) {
                        for (java.util.Iterator<String> it = device.getJSONObject("shared").keys(); it.hasNext(); ) {
                            String friend = it.next();
                            if (!"asked".equals(device.getJSONObject("shared").getString(friend))) {
                                list.put(profile(userById(friend)).put("applianceId", id));
                            }
                        }
                    }
                }
                return ok(new JSONObject().put("list", list));
            }
            case "appliance/user/share/cancel": {
                JSONObject device = devices.get(params.get("applianceId"));
                if (device == null || device.optJSONObject("shared") == null || device.getJSONObject("shared").remove(params.get("userId")) == null) {
                    return error(NOT_BOUND, "device not shared with this user");
                }
                return ok(null);
            }
            case "appliance/type/list/get": {
                JSONArray types = new JSONArray();
                for (String type : APPLIANCE_TYPES) {
                    String name = type.equals("AC") ? "Air conditioner" : type.equals("FA") ? "Fan" : type.equals("16") ? "Gateway" : "Appliance " + type;
                    types.put(new JSONObject().put("type", "0x" + type).put("name", name));
                }
                return ok(new JSONObject().put("list", types));
            }
            case "appliance/list/get":
                return ok(new JSONObject().put("list", deviceList(user, session)));
            case "appliance/user/bind":
                return bind(user, session, params);
            case "appliance/user/unbind": {
                JSONObject device = owned(user, params.get("applianceId"));
                if (device == null) {
                    return error(NOT_BOUND, "device not bound to this user");
                }
                device.remove("userId");
                return ok(null);
            }
            case "/v2/b2bgateway/appliance/rand/getid":
                return randomCodeOwner(user, new JSONObject(params.get(BODY)));
            case "/v2/b2bgateway/transport":
                return transport(user, new JSONObject(params.get(BODY)));
            case "/v2/b2bgateway/house/list": {
                JSONArray houses = user.optJSONArray("houses") == null ? new JSONArray() : user.getJSONArray("houses");
                return new JSONObject().put("errorCode", OK).put("msg", "").put("data", new JSONObject().put("houseinfos", houses));
            }
            case "/v2/b2bgateway/house/share/quit": {
                String houseId = new JSONObject(params.get(BODY)).getJSONObject("data").getString("houseId");
                JSONArray houses = user.optJSONArray("houses") == null ? new JSONArray() : user.getJSONArray("houses");
                for (int i = 0; i < houses.length(); i++) {
                    if (houseId.equals(houses.getJSONObject(i).getString("houseid"))) {
                        houses.remove(i);
                        return new JSONObject().put("errorCode", OK).put("msg", "").put("data", new JSONObject());
                    }
                }
                return error(NOT_BOUND, "not a member of this house");
            }
            case "/v2/b2bgateway/domain/list": {
                JSONObject house = house(user, new JSONObject(params.get(BODY)).getString("houseid"));
                if (house == null) {
                    return error(NOT_BOUND, "not a member of this house");
                }
                JSONArray list = new JSONArray();
                JSONArray domains = house.getJSONArray("domains");
                for (int i = 0; i < domains.length(); i++) {
                    list.put(new JSONObject().put("id", domains.getJSONObject(i).getString("id")).put("name", domains.getJSONObject(i).getString("name")));
                }
                return new JSONObject().put("errorCode", OK).put("msg", "").put("data", new JSONObject().put("list", list));
            }
            case "/v2/b2bgateway/domain/get_device": {
                JSONObject body = new JSONObject(params.get(BODY));
                JSONObject house = house(user, body.getString("houseid"));
                if (house == null) {
                    return error(NOT_BOUND, "not a member of this house");
                }
                String domainId = body.getJSONObject("data").getString("domain_id");
                JSONArray list = new JSONArray();
                JSONArray domains = house.getJSONArray("domains");
                for (int i = 0; i < domains.length(); i++) {
                    if (domainId.equals(domains.getJSONObject(i).getString("id"))) {
                        JSONArray ids = domains.getJSONObject(i).getJSONArray("devices");
                        for (int j = 0; j < ids.length(); j++) {
                            list.put(new JSONObject().put("devid", ids.getString(j)).put("domainid", domainId)
                                    .put("houseid", house.getString("houseid"))
                                    .put("nodetype", ids.getString(j).equals(house.getString("gatewayid")) ? "1" : "2"));
                        }
                    }
                }
                return new JSONObject().put("errorCode", OK).put("msg", "").put("data", new JSONObject().put("devices", list));
            }
            case "/v2/b2bgateway/device/get": {
                String devId = new JSONObject(params.get(BODY)).getJSONObject("data").getString("devId");
                JSONArray houses = user.optJSONArray("houses") == null ? new JSONArray() : user.getJSONArray("houses");
                for (int i = 0; i < houses.length(); i++) {
                    JSONObject house = houses.getJSONObject(i);
                    JSONArray domains = house.getJSONArray("domains");
                    for (int j = 0; j < domains.length(); j++) {
                        JSONObject domain = domains.getJSONObject(j);
                        if (domain.getJSONArray("devices").toString().contains("\"" + devId + "\"")) {
                            JSONObject device = devices.get(devId);
                            JSONObject gateway = devices.get(house.getString("gatewayid"));
                            JSONObject info = new JSONObject().put("devId", devId).put("idType", "applianceId")
                                    .put("devName", device.getString("name"))
                                    .put("domain", new JSONObject().put("domainId", domain.getString("id")).put("domainName", domain.getString("name")))
                                    .put("master", new JSONObject().put("masterId", gateway.getString("id")).put("masterName", gateway.getString("name")))
                                    .put("house", new JSONObject().put("houseId", house.getString("houseid")).put("houseName", house.getString("housename")))
                                    .put("devStats", new JSONObject().put("onlineStatus", device.getString("onlineStatus")));
                            return new JSONObject().put("errorCode", OK).put("msg", "").put("data", info);
                        }
                    }
                }
                return error(NOT_BOUND, "no such device in the user's houses");
            }
            case "/v2/b2bgateway/scene/list": {
                JSONObject gateway = devices.get(new JSONObject(params.get(BODY)).getString("applianceid"));
                if (gateway == null || !user.getString("id").equals(gateway.optString("userId"))) {
                    return error(NOT_BOUND, "not the user's gateway");
                }
                JSONArray scenes = gateway.optJSONArray("scenes") == null ? new JSONArray() : gateway.getJSONArray("scenes");
                return new JSONObject().put("errorCode", OK).put("msg", "").put("data", new JSONObject().put("scene_list", scenes));
            }
            case "b2bgateway/appliance/transparent/send":
            case "appliance/transparent/send":
                return relay(user, session, params.get("applianceId"), params.get("order"));
            case "app2base/data/transmit": {
                // the device's base answers the datagram the app sent, as the device does
                JSONObject relayed = relay(user, session, params.get("applianceId"), params.get("data"));
                return relayed.has("result") ? ok(new JSONObject().put("returnData", relayed.getJSONObject("result").getString("reply"))) : relayed;
            }
            case "/v2/b2bgateway/sync/app/user/session/update": {
                // a phone logged in by QR code renews its session under the sync the gateway confirmed
                JSONObject data = new JSONObject(params.get(BODY)).getJSONObject("data");
                String syncId = EncodeAndDecodeUtils.getInstance().decodeAES(data.getString("syncid"), session.getString("dataKey"));
                JSONObject sync = syncs.get(syncId);
                if (sync == null || !user.getString("id").equals(sync.optString("userId")) || !user.getString("id").equals(data.optString("userid"))) {
                    return error(NOT_BOUND, "not this user's login");
                }
                return sessionReply(syncId, user.getString("id"), params.get("sessionId"),
                        EncodeAndDecodeUtils.getInstance().eaesWithKey(session.getString("dataKey"), appKey), appKey, true);
            }
            case "/v2/b2bgateway/gateway/info": {
                JSONObject house = house(user, new JSONObject(params.get(BODY)).getJSONObject("data").getString("houseid"));
                if (house == null) {
                    return error(NOT_BOUND, "not a member of this house");
                }
                JSONObject gateway = devices.get(house.getString("gatewayid"));
                return b2b(new JSONObject().put("gatewayid", gateway.getString("id")).put("gatewayname", gateway.getString("name")));
            }
            case "/v2/b2bgateway/device/list":
                return houseDevices(user, session, new JSONObject(params.get(BODY)).getJSONObject("data"));
            case "/v2/b2bgateway/gateway/bind":
            case "/v2/b2bgateway/gateway/house/bind":
            case "/v2/b2bgateway/appliance/bind":
            case "/v2/b2bgateway/device/bind":
                return bindB2B(api, user, session, new JSONObject(params.get(BODY)).getJSONObject("data"));
            case "/v2/b2bgateway/appliance/unbind": {
                // the body is the plain SN
                for (JSONObject device : devices.values()) {
                    if (device.getString("sn").equals(params.get(BODY)) && user.getString("id").equals(device.optString("userId"))) {
                        device.remove("userId");
                        leaveHouses(user, device.getString("id"));
                        return new JSONObject().put("errorCode", OK).put("msg", "");
                    }
                }
                return error(NOT_BOUND, "device not bound to this user");
            }
            case "/v2/b2bgateway/subdevice/add":
            case "/v2/b2bgateway/subdevice/list":
            case "/v2/b2bgateway/defence/switch": {
                JSONObject body = new JSONObject(params.get(BODY));
                JSONObject gateway = devices.get(body.optString("applianceid"));
                if (gateway == null || !user.getString("id").equals(gateway.optString("userId"))) {
                    return error(NOT_BOUND, "not the user's gateway");
                }
                return gatewayService(api, gateway, body);
            }
            case "appliance/info/bind/get": {
                JSONObject device = devices.get(params.get("applianceId"));
                if (device == null) {
                    return error(NOT_BOUND, "no such device");
                }
                JSONObject owner = device.has("userId") ? userById(device.getString("userId")) : new JSONObject();
                return ok(outgoing(device, session).put("bindStatus", device.has("userId") ? "2" : "1")
                        .put("userId", device.optString("userId")).put("userName", owner.optString("nickname"))
                        .put("userAccount", owner.optString("email", owner.optString("mobile"))));
            }
            case "appliance/sn/apExists":
                return applianceByCode(session, params.get("randomCode"));
            case "appliance/wifi/update/check": {
                JSONObject firmware = firmwares.get(String.valueOf(params.get("mac")).toLowerCase());
                return firmware == null ? error(NO_FIRMWARE, "no firmware for this module") : ok(new JSONObject(firmware.toString()));
            }
            default:
                return error(UNKNOWN_API, "unknown api " + path);
        }
    }

    /** The SDK's signature: SHA-256 of path, the sorted "k=v" pairs (empty values left out) and the app key. */
    static String sign(String path, Map<String, String> params, String appKey) throws Exception {
        String[] keys = params.keySet().stream().filter(k -> !k.equals("sign") && !k.equals(BODY)).sorted().toArray(String[]::new);
        StringBuilder text = new StringBuilder(path);
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                text.append('&');
            }
            String value = params.get(keys[i]);
            if (!value.isEmpty()) {
                text.append(keys[i]).append('=').append(value);
            }
        }
        text.append(appKey);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, hash));
    }

    private JSONObject register(String account, String kind, String passwordHash) throws Exception {
        if (account == null || account.isEmpty() || passwordHash == null || passwordHash.isEmpty()) {
            return error(NO_ACCOUNT, "account and password needed");
        }
        if (accounts.containsKey(account)) {
            return error(ACCOUNT_EXISTS, "account already registered");
        }
        accounts.put(account, new JSONObject().put("id", String.valueOf(nextUserId++)).put(kind, account)
                .put("password", passwordHash).put("tries", MAX_TRIES));
        return ok(null);
    }

    private JSONObject sendSmsCode(String mobile) throws Exception {
        if (mobile == null || mobile.isEmpty()) {
            return error(NO_ACCOUNT, "mobile needed");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        observer.accept("sms " + mobile + " " + code);
        return ok(null);
    }

    private JSONObject loginId(String account) throws Exception {
        if (!accounts.containsKey(account)) {
            return error(NO_ACCOUNT, "account not registered");
        }
        String id = new BigInteger(64, random).toString(16);
        loginIds.put(account, id);
        return ok(new JSONObject().put("loginId", id));
    }

    private JSONObject login(String account, String password, String appId, String appKey) throws Exception {
        JSONObject user = accounts.get(account);
        String loginId = loginIds.remove(account);
        if (user == null || loginId == null) {
            return error(NO_ACCOUNT, "account not registered");
        }
        String expected = sha256(loginId + user.getString("password") + appKey);
        if (!expected.equals(password)) {
            int left = Math.max(0, user.getInt("tries") - 1);
            user.put("tries", left);
            JSONObject reply = error(WRONG_PASSWORD, "password wrong");
            return reply.put("result", new JSONObject().put("leftCount", left));
        }
        user.put("tries", MAX_TRIES);
        return openSession(user, account, appId, appKey);
    }

    private JSONObject openSession(JSONObject user, String account, String appId, String appKey) throws Exception {
        String sessionId = new BigInteger(128, random).toString(16);
        String dataKey = new BigInteger(64, random).toString(16);
        while (dataKey.length() < 16) {
            dataKey = "0" + dataKey;
        }
        sessions.put(sessionId, new JSONObject().put("userId", user.getString("id")).put("appId", appId).put("dataKey", dataKey));
        return ok(new JSONObject().put("sessionId", sessionId).put("userId", user.getString("id"))
                .put("accessToken", EncodeAndDecodeUtils.getInstance().eaesWithKey(dataKey, appKey))
                .put("nickname", user.optString("nickname", account)).put("email", user.optString("email")));
    }

    private JSONObject bind(JSONObject user, JSONObject session, Map<String, String> params) throws Exception {
        String sn = EncodeAndDecodeUtils.getInstance().decodeAES(params.get("sn"), session.getString("dataKey"));
        JSONObject device = null;
        for (JSONObject d : devices.values()) {
            if (d.getString("sn").equals(sn)) {
                device = d;
            }
        }
        if (device == null) {
            device = new JSONObject().put("id", String.valueOf(nextDeviceId++)).put("sn", sn);
            devices.put(device.getString("id"), device);
        } else if (device.has("userId") && !device.getString("userId").equals(user.getString("id"))) {
            return error(NOT_BOUND, "device bound to another user");
        }
        device.put("userId", user.getString("id")).put("name", params.get("name")).put("type", params.get("type"))
                .put("modelNumber", params.getOrDefault("modelNumber", "")).put("des", params.getOrDefault("des", ""))
                .put("onlineStatus", "1").put("activeStatus", "1").put("userType", "1");
        return ok(new JSONObject().put("id", device.getString("id")));
    }

    /** The device with this id if it is bound to the user, else null. */
    private JSONObject owned(JSONObject user, String applianceId) throws Exception {
        JSONObject device = devices.get(applianceId);
        return device != null && user.getString("id").equals(device.optString("userId")) ? device : null;
    }

    /**
     * A data send through the cloud to an online device of the user: the order is a datagram
     * (decimal bytes, AES with the data key) carrying a UART frame. The appliance keeps the body
     * of the last control frame (0x02) as its state and answers control and query (0x03) frames
     * with it; the reply comes back the same way.
     */
    private JSONObject relay(JSONObject user, JSONObject session, String applianceId, String order) throws Exception {
        JSONObject device = owned(user, applianceId);
        if (device == null) {
            return error(NOT_BOUND, "device not bound to this user");
        }
        String dataKey = session.getString("dataKey");
        WifiDatagram request = WifiDatagram.parseDataBytes(Util.decStringToBytes(
                EncodeAndDecodeUtils.getInstance().decodeAES(order, dataKey)));
        UartDatagram frame = request == null ? null : UartDatagram.fromDataBytes(request.getBody());
        if (frame == null) {
            return error(UNKNOWN_API, "order is not a device frame");
        }
        if (frame.getMsgType() == UartDatagram.MSG_TYPE_DEV_CONTROL) {
            device.put("state", Util.bytesToHexString(frame.getBody()));
        }
        byte[] state = device.has("state") ? Util.hexStringToBytes(device.getString("state")) : new byte[0];
        UartDatagram answer = UartDatagram.encodeDataBytes(state, frame.getMsgType(), frame.getDeviceType(), frame.getMsgID());
        WifiDatagram reply = WifiDatagram.buildDatagram(answer.getRawDataBytes(), (short) 0x8020, request.getMsgID(),
                applianceId, false, false);
        return ok(new JSONObject().put("reply", EncodeAndDecodeUtils.getInstance().encodeAES(Util.bytesToDecString(reply.toBytes()), dataKey)));
    }

    /** The appliance online with this random code, its "sn#module info" encrypted with the session's data key. */
    private JSONObject applianceByCode(JSONObject session, String randomCode) throws Exception {
        String found = applianceCodes.get(randomCode);
        if (found == null) {
            return error(NOT_BOUND, "no appliance online with this random code");
        }
        return ok(new JSONObject().put("containers", new JSONArray().put(new JSONObject()
                .put("encryptedSn", EncodeAndDecodeUtils.getInstance().encodeAES(found, session.getString("dataKey"))))));
    }

    /** b2b: the gateway that registered the random code the app asks for, bound to the asker. */
    private JSONObject randomCodeOwner(JSONObject user, JSONObject request) throws Exception {
        String randomCode = request.getJSONObject("data").getString("randomCode");
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> entry : gatewayCodes.entrySet()) {
            if (randomCode.startsWith(entry.getKey())) {
                JSONObject gateway = ownGateway(user, entry.getValue());
                data.put("applianceId", gateway.getString("id")).put("sn", entry.getValue());
            }
        }
        return new JSONObject().put("errorCode", OK).put("msg", "").put("msgid", request.optString("msgid")).put("data", data);
    }

    /** A gateway configured by its owner: bound to the owner, and the home it makes. */
    private JSONObject ownGateway(JSONObject user, String sn) throws Exception {
        JSONObject gateway = gateway(sn);
        gateway.put("userId", user.getString("id"));
        // the configured gateway makes a home of its owner
        JSONArray houses = user.optJSONArray("houses") == null ? new JSONArray() : user.getJSONArray("houses");
        String houseId = "H" + gateway.getString("id");
        boolean known = false;
        for (int i = 0; i < houses.length(); i++) {
            known |= houseId.equals(houses.getJSONObject(i).getString("houseid"));
        }
        if (!known) {
            houses.put(new JSONObject().put("houseid", houseId).put("housename", "Home " + (houses.length() + 1))
                    .put("userid", user.getString("id")).put("gatewayid", gateway.getString("id"))
                    .put("domains", new JSONArray().put(new JSONObject().put("id", "1").put("name", "Gateway")
                            .put("devices", new JSONArray().put(gateway.getString("id"))))));
        }
        user.put("houses", houses);
        return gateway;
    }

    /** A gateway its owner configured (as gatewayConfig ends): its id. */
    public synchronized String addGateway(String account, String sn) throws Exception {
        return ownGateway(accounts.get(account), sn).getString("id");
    }

    /** The gateway scanned a phone's login QR code ("app/syncid:..."): the phone may log in as the gateway's owner. */
    public synchronized boolean scanLoginCode(String gatewayId, String qrCode) throws Exception {
        JSONObject sync = syncs.get(qrCode.substring(qrCode.indexOf(':') + 1));
        JSONObject gateway = devices.get(gatewayId);
        if (sync == null || gateway == null || !gateway.has("userId")) {
            return false;
        }
        sync.put("userId", gateway.getString("userId")).put("applianceId", gatewayId);
        notifyAll();
        return true;
    }

    /** A sub-device of this model put in pairing mode near the gateway: joins if the gateway is open for the model; its node id. */
    public synchronized String pairSubDevice(String gatewayId, String modelId, String name) throws Exception {
        JSONObject gateway = devices.get(gatewayId);
        if (gateway == null || !modelId.equals(gateway.optString("joining"))) {
            return null;
        }
        gateway.remove("joining");
        // a switch of n keys (jiayun.switch.00n) has n end points
        int ends = modelId.matches("jiayun\\.switch\\.00[1-4]") ? modelId.charAt(modelId.length() - 1) - '0' : 1;
        JSONArray endlist = new JSONArray();
        for (int i = 1; i <= ends; i++) {
            endlist.put(new JSONObject().put("endpoint", i).put("event", new JSONObject().put("onoff", 0).put("zonestatus", 0)));
        }
        String nodeId = String.format("00158d%010x", nextNodeId++);
        JSONArray subs = gateway.optJSONArray("subs") == null ? new JSONArray() : gateway.getJSONArray("subs");
        subs.put(new JSONObject().put("nodeid", nodeId).put("modelid", modelId).put("nodename", name).put("deviceName", name)
                .put("new", true).put("status", 1).put("endlist", endlist));
        gateway.put("subs", subs);
        // the node is one of the devices of its gateway's home
        JSONArray houses = userById(gateway.getString("userId")).getJSONArray("houses");
        for (int i = 0; i < houses.length(); i++) {
            if (gatewayId.equals(houses.getJSONObject(i).getString("gatewayid"))) {
                houses.getJSONObject(i).getJSONArray("domains").getJSONObject(0).getJSONArray("devices").put(nodeId);
            }
        }
        return nodeId;
    }

    /**
     * b2b binds (B2BServerManager): a gateway (with the home it makes, or into a home of the user),
     * an appliance (into its gateway's home) or a device (into a home); the SN comes encrypted with
     * the data key.
     */
    private JSONObject bindB2B(String api, JSONObject user, JSONObject session, JSONObject data) throws Exception {
        JSONObject props = api.endsWith("/device/bind") ? data.getJSONObject("devProps") : data;
        String sn = EncodeAndDecodeUtils.getInstance().decodeAES(props.optString("refersn", props.optString("referSN")), session.getString("dataKey"));
        String houseId = data.optString("houseid", data.optString("houseId"));
        if (api.endsWith("/appliance/bind") && data.has("gatewayid")) {
            houseId = "H" + data.getString("gatewayid");
        }
        JSONObject house = houseId.isEmpty() ? null : house(user, houseId);
        if (!houseId.isEmpty() && house == null) {
            return error(NOT_BOUND, "not a member of this house");
        }
        for (JSONObject d : devices.values()) {
            if (d.getString("sn").equals(sn) && d.has("userId") && !d.getString("userId").equals(user.getString("id"))) {
                return error(NOT_BOUND, "device bound to another user");
            }
        }
        JSONObject device = api.contains("/gateway/") ? ownGateway(user, sn) : gateway(sn);
        device.put("userId", user.getString("id")).put("name", props.optString("appliancename", props.optString("applianceName")))
                .put("type", props.optString("appliancetype", props.optString("applianceType")))
                .put("modelNumber", props.optString("modelnumber", props.optString("modelNumber")))
                .put("des", props.optString("applianceDes", props.optString("applianceDesc")));
        if (api.contains("/gateway/")) {
            JSONObject made = house(user, "H" + device.getString("id"));
            if (house != null && house != made) {
                // the gateway serves the home it was bound into instead of making one
                house.put("gatewayid", device.getString("id"));
                user.getJSONArray("houses").remove(indexOf(user.getJSONArray("houses"), made));
            } else {
                house = made;
            }
            house.put("housename", data.optString("housename", house.getString("housename")));
            return b2b(new JSONObject().put("applianceid", device.getString("id")).put("houseid", house.getString("houseid")));
        }
        if (house != null) {
            house.getJSONArray("domains").getJSONObject(0).getJSONArray("devices").put(device.getString("id"));
        }
        return b2b(api.endsWith("/device/bind") ? new JSONObject().put("devId", device.getString("id"))
                : new JSONObject().put("applianceid", device.getString("id")));
    }

    /** An unbound device leaves the homes of the user who had it. */
    private static void leaveHouses(JSONObject user, String deviceId) throws Exception {
        JSONArray houses = user.optJSONArray("houses") == null ? new JSONArray() : user.getJSONArray("houses");
        for (int i = 0; i < houses.length(); i++) {
            JSONArray domains = houses.getJSONObject(i).getJSONArray("domains");
            for (int j = 0; j < domains.length(); j++) {
                JSONArray ids = domains.getJSONObject(j).getJSONArray("devices");
                for (int k = ids.length() - 1; k >= 0; k--) {
                    if (ids.getString(k).equals(deviceId)) {
                        ids.remove(k);
                    }
                }
            }
        }
    }

    private static int indexOf(JSONArray array, Object item) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** b2b sync/app/user/*: a phone's login by a QR code that a gateway scans. Fields go encrypted with the app key. */
    private JSONObject qrLogin(String api, Map<String, String> params, String appKey) throws Exception {
        EncodeAndDecodeUtils aes = EncodeAndDecodeUtils.getInstance();
        JSONObject data = new JSONObject(params.get(BODY)).getJSONObject("data");
        String macId = data.has("macid") ? aes.daesWithKey(data.getString("macid"), appKey) : "";
        if (api.endsWith("/id/get")) {
            String syncId = new BigInteger(64, random).toString(16);
            syncs.put(syncId, new JSONObject().put("macid", macId).put("appId", params.get("appId")));
            return b2b(new JSONObject().put("syncid", aes.eaesWithKey(syncId, appKey)));
        }
        String syncId = aes.daesWithKey(data.getString("syncid"), appKey);
        JSONObject sync = syncs.get(syncId);
        if (sync == null) {
            return error(NOT_BOUND, "no such login code");
        }
        if (api.endsWith("/confirm/return")) {
            // long poll: answered when a gateway scans the code, else empty-handed after 40 s
            long end = System.currentTimeMillis() + 40000;
            while (!sync.has("userId") && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            if (!sync.has("userId")) {
                return error(NOT_BOUND, "login code not scanned");
            }
            return b2b(new JSONObject().put("syncid", aes.eaesWithKey(syncId, appKey))
                    .put("otherdata", new JSONObject().put("applianceId", sync.getString("applianceId")).toString()));
        }
        if (api.endsWith("/session/get")) {
            if (!sync.has("userId") || !macId.equals(sync.getString("macid")) || !sync.getString("applianceId").equals(data.optString("applianceId", sync.getString("applianceId")))) {
                return error(NOT_BOUND, "login code not scanned for this phone");
            }
            JSONObject user = userById(sync.getString("userId"));
            JSONObject opened = openSession(user, user.optString("email"), sync.getString("appId"), appKey).getJSONObject("result");
            // getScanSession sends the appliance id and decrypts accesstoken; getSession sends none and takes it as it comes
            return sessionReply(syncId, user.getString("id"), opened.getString("sessionId"), opened.getString("accessToken"), appKey,
                    data.has("applianceId"));
        }
        return error(UNKNOWN_API, "unknown api " + api);
    }

    /** accesstoken goes encrypted only to the calls that list it for decryption. */
    private static JSONObject sessionReply(String syncId, String userId, String sessionId, String accessToken, String appKey,
            boolean encryptToken) throws Exception {
        EncodeAndDecodeUtils aes = EncodeAndDecodeUtils.getInstance();
        return b2b(new JSONObject().put("syncid", aes.eaesWithKey(syncId, appKey)).put("userid", userId)
                .put("sessionid", aes.eaesWithKey(sessionId, appKey)).put("accesstoken", encryptToken ? aes.eaesWithKey(accessToken, appKey) : accessToken));
    }

    /** b2b device/list: a home's devices (its gateway, the owner's appliances, the gateway's sub-devices) with the fields asked for. */
    private JSONObject houseDevices(JSONObject user, JSONObject session, JSONObject query) throws Exception {
        JSONObject house = house(user, query.getString("houseId"));
        if (house == null) {
            return error(NOT_BOUND, "not a member of this house");
        }
        JSONObject gateway = devices.get(house.getString("gatewayid"));
        JSONObject domain = house.getJSONArray("domains").getJSONObject(0);
        JSONArray list = new JSONArray();
        for (JSONObject device : devices.values()) {
            boolean otherGateway = "0x16".equals(device.optString("type")) && device != gateway;
            if (!otherGateway && gateway.getString("userId").equals(device.optString("userId"))) {
                list.put(new JSONObject().put("devId", device.getString("id")).put("idType", "0").put("devName", device.optString("name"))
                        .put("devProps", new JSONObject().put("applianceType", device.optString("type"))
                                .put("sn", EncodeAndDecodeUtils.getInstance().encodeAES(device.getString("sn"), session.getString("dataKey")))
                                .put("modelNumber", device.optString("modelNumber")))
                        .put("devStats", new JSONObject().put("onlineStatus", device.optString("onlineStatus"))));
            }
        }
        JSONArray subs = gateway.optJSONArray("subs") == null ? new JSONArray() : gateway.getJSONArray("subs");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject sub = subs.getJSONObject(i);
            list.put(new JSONObject().put("devId", sub.getString("nodeid")).put("idType", "1").put("devName", sub.getString("nodename"))
                    .put("devProps", new JSONObject().put("modelid", sub.getString("modelid")))
                    .put("devStats", subStatus(gateway, sub)));
        }
        String fields = query.optString("fields", DEVICE_FIELDS);
        for (int i = 0; i < list.length(); i++) {
            JSONObject device = list.getJSONObject(i);
            device.put("domain", new JSONObject().put("domainId", domain.getString("id")).put("domainName", domain.getString("name")))
                    .put("master", new JSONObject().put("masterId", gateway.getString("id")).put("masterName", gateway.getString("name")))
                    .put("house", new JSONObject().put("houseId", house.getString("houseid")).put("houseName", house.getString("housename")));
            for (String field : DEVICE_FIELDS.split(",")) {
                if (!Arrays.asList(fields.split(",")).contains(field)) {
                    device.remove(field);
                }
            }
        }
        return b2b(new JSONObject().put("devices", list));
    }

    /** The gateway's own services: sub-devices, defence, and what the app sends it through transport. */
    private JSONObject gatewayService(String api, JSONObject gateway, JSONObject body) throws Exception {
        JSONObject data = body.optJSONObject("data") == null ? new JSONObject() : body.getJSONObject("data");
        JSONArray subs = gateway.optJSONArray("subs") == null ? new JSONArray() : gateway.getJSONArray("subs");
        switch (api.equals("/v2/b2bgateway/transport") ? body.getString("topic") : api) {
            case "/v2/b2bgateway/subdevice/add":
                // open for a sub-device of this model to join
                gateway.put("joining", body.getString("modelid"));
                return b2b(new JSONObject());
            case "/v2/b2bgateway/subdevice/list": {
                // the newest first; "new" until listed once
                JSONArray nlist = new JSONArray();
                for (int i = subs.length() - 1; i >= 0; i--) {
                    JSONObject sub = subs.getJSONObject(i);
                    nlist.put(new JSONObject().put("nodeid", sub.getString("nodeid")).put("new", sub.getBoolean("new"))
                            .put("nodeinfo", new JSONObject().put("modelid", sub.getString("modelid"))
                                    .put("nodename", sub.getString("nodename")).put("deviceName", sub.getString("deviceName"))));
                    sub.put("new", false);
                }
                return b2b(new JSONObject().put("nlist", nlist));
            }
            case "/v2/b2bgateway/defence/switch":
                gateway.put("guard", "on".equals(body.getString("switch")) ? 1 : 0);
                return b2b(new JSONObject().put("guard", gateway.getInt("guard")));
            case "/scene/exe": {
                JSONArray scenes = gateway.optJSONArray("scenes") == null ? new JSONArray() : gateway.getJSONArray("scenes");
                for (int i = 0; i < scenes.length(); i++) {
                    if (scenes.getJSONObject(i).getInt("sceneid") == data.getInt("sceneID")) {
                        gateway.put("lastScene", data.getInt("sceneID"));
                        return b2b(new JSONObject());
                    }
                }
                return error(NOT_BOUND, "no such scene on the gateway");
            }
            case "/subdevice/get_status":
            case "/subdevice/control": {
                for (int i = 0; i < subs.length(); i++) {
                    JSONObject sub = subs.getJSONObject(i);
                    if (sub.getString("nodeid").equals(data.optString("nodeid"))) {
                        JSONArray orders = data.optJSONArray("endlist") == null ? new JSONArray() : data.getJSONArray("endlist");
                        JSONArray ends = sub.getJSONArray("endlist");
                        for (int j = 0; j < orders.length(); j++) {
                            for (int k = 0; k < ends.length(); k++) {
                                JSONObject order = orders.getJSONObject(j).getJSONObject("event");
                                JSONObject event = ends.getJSONObject(k).getJSONObject("event");
                                if (ends.getJSONObject(k).getInt("endpoint") == orders.getJSONObject(j).getInt("endpoint")) {
                                    event.put("onoff", order.has("OnOff") ? order.getInt("OnOff") : event.getInt("onoff"));
                                    event.put("level", order.has("Level") ? order.getInt("Level") : event.optInt("level"));
                                }
                            }
                        }
                        return b2b(subStatus(gateway, sub).put("modelid", sub.getString("modelid")).put("nodeid", sub.getString("nodeid")));
                    }
                }
                return error(NOT_BOUND, "no such sub-device on the gateway");
            }
            default:
                return error(UNKNOWN_API, "unknown topic " + body.optString("topic"));
        }
    }

    private static JSONObject subStatus(JSONObject gateway, JSONObject sub) throws Exception {
        return new JSONObject().put("guard", gateway.optInt("guard")).put("status", sub.getInt("status"))
                .put("onlineStatus", "1").put("endlist", new JSONArray(sub.getJSONArray("endlist").toString()));
    }

    private static JSONObject b2b(JSONObject data) throws Exception {
        return new JSONObject().put("errorCode", OK).put("msg", "").put("data", data);
    }

    private static JSONObject house(JSONObject user, String houseId) throws Exception {
        JSONArray houses = user.optJSONArray("houses") == null ? new JSONArray() : user.getJSONArray("houses");
        for (int i = 0; i < houses.length(); i++) {
            if (houseId.equals(houses.getJSONObject(i).getString("houseid"))) {
                return houses.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray deviceList(JSONObject user, JSONObject session) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject device : devices.values()) {
            JSONObject shared = device.optJSONObject("shared");
            if (user.getString("id").equals(device.optString("userId"))
                    || shared != null && "shared".equals(shared.optString(user.getString("id")))) {
                list.put(outgoing(device, session));
            }
        }
        return list;
    }

    /** A device as sent to a phone: its SN encrypted with the session's data key. */
    private static JSONObject outgoing(JSONObject device, JSONObject session) throws Exception {
        JSONObject copy = new JSONObject(device.toString());
        copy.put("sn", EncodeAndDecodeUtils.getInstance().encodeAES(device.getString("sn"), session.getString("dataKey")));
        return copy;
    }

    private JSONObject userById(String id) throws Exception {
        for (JSONObject user : accounts.values()) {
            if (user.getString("id").equals(id)) {
                return user;
            }
        }
        throw new IllegalStateException("no user " + id);
    }

    private static JSONObject profile(JSONObject user) throws Exception {
        JSONObject profile = new JSONObject().put("id", user.getString("id"));
        for (String key : new String[]{"email", "mobile", "nickname", "sex", "age", "address", "phone", "signature", "profilePicUrl"}) {
            profile.put(key, user.optString(key));
        }
        return profile;
    }

    /** A new mobile number (with the SMS code sent to it) or a profile picture (multipart upload). */
    private JSONObject profileChange(String api, JSONObject user, Map<String, String> params) throws Exception {
        if (api.equals("user/profile/pic/upload")) {
            String body = params.getOrDefault(BODY, "");
            int name = body.indexOf("filename=\"");
            if (name < 0) {
                return error(UNKNOWN_API, "no file");
            }
            String file = body.substring(name + 10, body.indexOf('"', name + 10));
            user.put("profilePicUrl", "https://" + HOST + "/profile/" + user.getString("id") + "/" + file);
            return ok(new JSONObject().put("profilePicUrl", user.getString("profilePicUrl")));
        }
        String mobile = params.get("mobile");
        if (!user.getString("id").equals(params.get("userId"))) {
            return error(NO_ACCOUNT, "not this user");
        }
        if (mobile == null || mobile.isEmpty() || !params.get("verifyCode").equals(smsCodes.get(mobile))) {
            return error(BAD_VERIFY_CODE, "verify code wrong");
        }
        if (accounts.containsKey(mobile)) {
            return error(ACCOUNT_EXISTS, "mobile already registered");
        }
        smsCodes.remove(mobile);
        accounts.remove(user.optString("mobile"));
        accounts.put(mobile, user.put("mobile", mobile));
        return ok(null);
    }

    /**
     * Sharing by request: a user asks for a device (request/send), and the answer (response) comes
     * from its owner to a user who asked, or from an invited user to the owner who invited.
     */
    private JSONObject shareAnswer(String api, JSONObject user, Map<String, String> params) throws Exception {
        JSONObject device = devices.get(params.get("applianceId"));
        if (device == null || !device.has("userId")) {
            return error(NOT_BOUND, "no such device");
        }
        JSONObject shared = device.optJSONObject("shared") == null ? new JSONObject() : device.getJSONObject("shared");
        device.put("shared", shared);
        String me = user.getString("id");
        if (api.equals("appliance/user/share/request/send")) {
            if (me.equals(device.getString("userId")) || !device.getString("userId").equals(params.get("userId"))) {
                return error(NOT_BOUND, "ask the device's owner");
            }
            shared.put(me, "asked");
            return ok(null);
        }
        String asker = params.get("userId");
        String guest;
        if (me.equals(device.getString("userId")) && "asked".equals(shared.optString(asker))) {
            guest = asker;
        } else if (asker.equals(device.getString("userId")) && "invited".equals(shared.optString(me))) {
            guest = me;
        } else {
            return error(NOT_BOUND, "nothing to answer");
        }
        if ("1".equals(params.get("accept"))) {
            shared.put(guest, "shared");
        } else {
            shared.remove(guest);
        }
        return ok(null);
    }

    /** A device paired with a gateway on the gateway itself (which this stand-in does not model). */
    public synchronized void attachToGateway(String gatewayId, String deviceId) throws Exception {
        devices.get(deviceId).put("gatewayId", gatewayId);
    }

    private static String sha256(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, hash));
    }

    private static JSONObject ok(JSONObject result) throws Exception {
        return new JSONObject().put("errorCode", OK).put("msg", "").put("result", result == null ? new JSONObject() : result);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("errorCode", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
