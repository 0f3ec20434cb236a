// Stand-in for the CloudSee cloud REST API (ApiUrl, https://owner.api.host.example/, a server):
// HTTPS on a free loopback port, keeping each phone's bound cameras in memory. Every call needs a
// token; replies are {"success","data","message"}. The phone reaches it as a device set up with a
// proxy for that host would: a CONNECT proxy on loopback tunnels to the server (so runs side by
// side need no fixed port), and the phone trusts the server's certificate.
package devicehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CloudSeeServer {
    public static final String HOST = "owner.api.host.example";
    private static final char[] PASS = "cloudsee".toCharArray();

    /** phone -> (deviceId -> {deviceId, deviceAccount, devicePwd, deviceAlias}) */
    private final Map<String, Map<String, JSONObject>> phones = new LinkedHashMap<>();
    private HttpsServer server;
    private static CloudSeeServer running;

    /** The server, started on first use; it runs until the JVM ends. */
    public static synchronized CloudSeeServer shared() throws Exception {
        if (running == null) {
            running = start();
        }
        return running;
    }

    private static CloudSeeServer start() throws Exception {
        CloudSeeServer s = new CloudSeeServer();
        SSLContext ssl = s.tls();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        s.server = HttpsServer.create(new InetSocketAddress(loopback, 0), 16);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.createContext("/cloudSee/", s::handle);
        s.server.start();
        final int serverPort = s.server.getAddress().getPort();
        PhoneProxy.route(Collections.singletonList(HOST.toLowerCase()), serverPort, "cloudsee");
        return s;
    }

    /** Forgets every phone's cameras. */
    public synchronized void clear() {
        phones.clear();
    }

    /** The cameras bound to a phone, as the server keeps them. */
    public synchronized JSONArray devices(String phone) {
        Map<String, JSONObject> list = phones.get(phone);
        return list == null ? new JSONArray() : new JSONArray(list.values());
    }

    public synchronized void bind(String phone, String deviceId, String account, String pwd, String alias) throws Exception {
        phones.computeIfAbsent(phone, p -> new LinkedHashMap<>()).put(deviceId, new JSONObject()
                .put("deviceId", deviceId).put("deviceAccount", account).put("devicePwd", pwd).put("deviceAlias", alias));
    }

    private void handle(HttpExchange ex) {
        JSONObject reply;
        try {
            String token = ex.getRequestHeaders().getFirst("token");
            JSONObject body = new JSONObject(read(ex.getRequestBody()));
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = fail("POST only");
            } else if (token == null || token.isEmpty()) {
                reply = fail("not signed in");
            } else {
                String op = ex.getRequestURI().getPath().substring("/cloudSee/".length());
                reply = call(op, body);
            }
        } catch (Exception e) {
            reply = fail("bad request: " + e.getMessage());
        }
        try {
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    private synchronized JSONObject call(String op, JSONObject body) throws Exception {
        String phone = body.optString("iphone");
        String id = body.optString("deviceId");
        switch (op) {
            case "queryCloudSeeList":
                return ok(new JSONObject().put("list", devices(phone)));
            case "bindCloudSee":
            case "manualBindCloud":
                if (phone.isEmpty() || id.isEmpty()) {
                    return fail("phone and device number are required");
                }
                if (phones.containsKey(phone) && phones.get(phone).containsKey(id)) {
                    return fail("this camera is already bound");
                }
                bind(phone, id, body.optString("deviceAccount"), body.optString("devicePwd"), body.optString("deviceAlias"));
                return ok(new JSONObject());
            case "unbindCloudSee":
                Map<String, JSONObject> list = phones.get(phone);
                if (list == null || list.remove(id) == null) {
                    return fail("no such camera");
                }
                return ok(new JSONObject());
            case "updateCloudSee":
                boolean found = false;
                for (Map<String, JSONObject> devices : phones.values()) {
                    JSONObject d = devices.get(id);
                    if (d != null) {
                        d.put("deviceAccount", body.optString("deviceAccount"));
                        d.put("devicePwd", body.optString("devicePwd"));
                        d.put("deviceAlias", body.optString("deviceAlias"));
                        found = true;
                    }
                }
                return found ? ok(new JSONObject()) : fail("no such camera");
            default:
                return fail("no such call " + op);
        }
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("success", true).put("data", data).put("message", "");
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", false).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    /**
     * The server's key (made once with the JDK's keytool into target/) and the phone's trust in it
     * for this host, as a device trusts a certificate installed on it.
     */
    private SSLContext tls() throws Exception {
        File store = new File("target/cloudsee-api.p12");
        if (!store.exists()) {
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            p.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);

        TrustManagerFactory ours = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        ours.init(ks);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, ours.getTrustManagers(), null);
        PhoneProxy.trust(Collections.singletonList(HOST.toLowerCase()), client.getSocketFactory());
        return server;
    }
}
