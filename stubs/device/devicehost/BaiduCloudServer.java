// Stand-in for the Baidu LBS cloud search service (not reachable here): a plain HTTP server on
// loopback with a table of places. It answers a local search (/geosearch/v3/local?q=&region=),
// a detail search (/geosearch/v3/detail/<uid>) and a reverse geocoding (/cloudrgc/v1?location=
// lat,lng, which needs the token it issued at start) from that table, and refuses a request
// whose sign is not the MD5 of its query.
package devicehost;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.platform.comjni.util.AppMD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduCloudServer {
    private final List<JSONObject> places = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String token;

    public BaiduCloudServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8);
        server.createContext("/", this::handle);
        server.start();
        token = UUID.randomUUID().toString();
        HttpClient.setAuthToken(token);
        return this;
    }

    public void stop() {
        server.stop(0);
        HttpClient.setAuthToken(null);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void addPlace(String uid, String title, String address, String city, String tags, double lat, double lng) throws JSONException {
        places.add(new JSONObject().put("uid", uid).put("title", title).put("address", address).put("city", city)
                .put("tags", tags).put("location", new JSONArray().put(lng).put(lat)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery()).toString();
        } catch (JSONException | RuntimeException e) {
            reply = "{\"status\":2,\"message\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, String rawQuery) throws JSONException, UnsupportedEncodingException {
        String query = rawQuery == null ? "" : rawQuery;
        int sign = query.lastIndexOf("&sign=");
        if (sign < 0 || !AppMD5.getSignMD5String(query.substring(0, sign)).equals(query.substring(sign + 6))) {
            return status(211, "sign is wrong");
        }
        Map<String, String> params = params(query.substring(0, sign));
        if (path.equals("/geosearch/v3/local")) {
            String q = params.containsKey("q") ? params.get("q").toLowerCase() : "";
            String region = params.get("region");
            JSONArray contents = new JSONArray();
            for (JSONObject place : places) {
                boolean matches = place.getString("title").toLowerCase().contains(q) || place.getString("tags").toLowerCase().contains(q);
                if (matches && (region == null || region.equals(place.getString("city")))) {
                    contents.put(place);
                }
            }
            return status(0, "ok").put("total", contents.length()).put("size", contents.length()).put("contents", contents);
        }
        if (path.startsWith("/geosearch/v3/detail/")) {
            String uid = path.substring("/geosearch/v3/detail/".length());
            for (JSONObject place : places) {
                if (place.getString("uid").equals(uid)) {
                    return status(0, "ok").put("contents", new JSONArray().put(place));
                }
            }
            return status(3, "no place " + uid);
        }
        if (path.equals("/cloudrgc/v1")) {
            if (!token.equals(params.get("token"))) {
                return status(101, "token is wrong");
            }
            String[] at = params.get("location").split(",");
            double lat = Double.parseDouble(at[0]);
            double lng = Double.parseDouble(at[1]);
            List<JSONObject> near = new ArrayList<>(places);
            // Places are ranked by the squared difference of raw latitude and longitude degrees
            // rather than by distance on the ground as a real geocoder measures it, and every
            // stored place is returned in pois however far away it is.
            near.sort((x, y) -> Double.compare(distance(x, lat, lng), distance(y, lat, lng)));
            JSONArray pois = new JSONArray();
            for (JSONObject place : near) {
                pois.put(place);
            }
            return status(0, "ok").put("formatted_address", near.isEmpty() ? "" : near.get(0).getString("address")).put("pois", pois);
        }
        return status(2, "no service " + path);
    }

    private static double distance(JSONObject place, double lat, double lng) {
        JSONArray location = place.optJSONArray("location");
        double dLng = location.optDouble(0) - lng;
        double dLat = location.optDouble(1) - lat;
        return dLng * dLng + dLat * dLat;
    }

    private static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
