/*
 * Sends cloud search, detail and reverse-geocoding requests through the map SDK's client to a
 * local HTTP server seeded with three places, and checks what reaches a CloudListener. The
 * listener turns each callback into one line of text in a shared list. next() pumps the main
 * looper until a line arrives and takes it, so each request is followed by exactly one next() for
 * the answer it produces. Failures are checked the same way, through the status number the
 * listener is given.
 */
package com.baidu.platform.comjni.map.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.HttpClient;

import devicehost.BaiduCloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CloudSearchTest {
    /**
     * Callbacks may land on threads other than the test's, so a copy-on-write list lets both sides
     * add and remove without locking.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final CloudListener listener = new CloudListener() {
        @Override
        public void onGetSearchResult(CloudSearchResult result, int error) {
            // Each title gets a leading space, so a search with one hit reads "search 0 1 Lakeside
            // Cafe", and one with no hits ends right after the total.
            StringBuilder titles = new StringBuilder();
            for (JSONObject poi : result.poiList) {
                titles.append(" ").append(poi.optString("title"));
            }
            heard.add("search " + error + " " + result.total + titles);
        }

        @Override
        public void onGetDetailSearchResult(DetailSearchResult result, int error) {
            heard.add("detail " + error + (result.poiInfo == null ? "" : " " + result.poiInfo.optString("title")));
        }

        @Override
        public void onGetCloudRgcResult(CloudRgcResult result, int error) {
            heard.add("rgc " + error + " " + result.formattedAddress);
        }
    };
    private BaiduCloudServer server;
    private a client;

    @Before
    public void start() throws Exception {
        // Two cafes and one bookshop; only p1 is a cafe in Beijing, so the search by q=cafe and
        // region=Beijing below expects a total of 1.
        server = new BaiduCloudServer().start();
        server.addPlace("p1", "Lakeside Cafe", "1 Lake Rd", "Beijing", "cafe", 39.90, 116.40);
        server.addPlace("p2", "Hill Cafe", "2 Hill Rd", "Shanghai", "cafe", 31.20, 121.50);
        server.addPlace("p3", "Book House", "3 Lake Rd", "Beijing", "books", 39.91, 116.41);
        client = new a();
        client.a(listener);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void searchDetailAndReverseGeocodingReachTheListenerParsed() throws Exception {
        assertTrue(client.a(server.url("/geosearch/v3/local?ak=key&q=cafe&region=Beijing")));
        assertEquals("search 0 1 Lakeside Cafe", next());
        assertTrue(client.b(server.url("/geosearch/v3/detail/p3?ak=key")));
        assertEquals("detail 0 Book House", next());
        assertTrue(client.b(server.url("/geosearch/v3/detail/p9?ak=key")));
        // p9 is not seeded, so the listener is expected to get status 3 and no place, which leaves
        // the line without a title.
        assertEquals("detail 3", next());
        // reverse geocoding carries the token, and the sign covers it
        assertTrue(client.c(server.url("/cloudrgc/v1?ak=key&location=39.911,116.409")));
        assertEquals("rgc 0 3 Lake Rd", next());
    }

    @Test
    public void failuresReachTheListenerWithTheirStatus() throws Exception {
        int closedPort;
        // Binding to port 0 and closing at once gives a loopback port with nothing listening, so
        // the request below cannot connect.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = gone.getLocalPort();
        }
        assertTrue(client.a("http://127.0.0.1:" + closedPort + "/geosearch/v3/local?ak=key&q=cafe"));
        assertEquals("search -3 0", next());

        assertFalse(client.b(""));
        HttpClient.setAuthToken(null); // the map service issued no token
        assertFalse(client.c(server.url("/cloudrgc/v1?ak=key&location=39.9,116.4")));
        assertEquals("rgc -4 null", next());
    }

    /** The next answer the listener got, on the main thread as the SDK delivers it. */
    private String next() throws InterruptedException {
        // Waits up to 10 s of real time, running the main looper every 5 ms because the SDK posts
        // its answers there; on timeout it returns "nothing" so the failing assertion shows that
        // no answer came.
        long until = System.currentTimeMillis() + 10000;
        while (heard.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return heard.isEmpty() ? "nothing" : heard.remove(0);
    }
}
