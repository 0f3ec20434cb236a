/*
 * Tests the SocketPluginService actions for raw TCP and UDP sockets, each named by a uid chosen by
 * the page, against a TcpPeer and a DatagramSocket on loopback. Every callback is kept as id,
 * status, keep flag and payload in a synchronized list; await polls that list until a callback for
 * the id, optionally containing some text, appears, and waitFor polls any condition for up to five
 * seconds. A connection's own callback stays open: it reports SOCKET_CONNECT_SUCCESS on the error
 * path, then delivers received data as kept OK replies and disconnection as a kept error.
 */
package io.dcloud.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import devicehost.Device;
import devicehost.PluginHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.dcloud.common.util.JSUtil;

/** The raw TCP/UDP jobs of the page, called as the bridge calls them, against peers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SocketPluginServiceTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    /**
     * Static so uids keep counting across tests in one JVM, e.g. tcp1, udp2, tcp3, and no test
     * reuses another's uid.
     */
    private static int uids;

    /**
     * Callbacks may arrive on socket threads, so every access takes the list's lock; entries are
     * never removed, and await returns the first match.
     */
    private final List<String[]> callbacks = new ArrayList<>();
    private Device device;
    private PluginHost host;
    /**
     * A new peer per test, already listening before any connect and closed in tearDown.
     */
    private TcpPeer tcpPeer;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        JSUtil.setPage((webview, id, status, keep, message) -> {
            synchronized (callbacks) {
                callbacks.add(new String[]{id, status == JSUtil.OK ? "OK" : "ERROR", keep ? "keep" : "done", message});
            }
        });
        host = new PluginHost(device.app, () -> null);
        tcpPeer = new TcpPeer();
    }

    @After
    public void tearDown() throws Exception {
        tcpPeer.close();
    }

    @Test
    public void tcpSendReachesThePeerAndItsAnswerReachesThePage() throws Throwable {
        String uid = connectTcp("false");
        call("sendRawTCP", "s", uid, "1", "hello peer");
        // The send reply echoes uid and seq; the data reaches the peer on its own, so the test
        // waits for it.
        assertEquals("OK done {\"uid\":\"" + uid + "\",\"seq\":\"1\"}", await("s"));
        waitFor(() -> tcpPeer.received().equals("hello peer"));
        tcpPeer.answer("hi page".getBytes());
        // Data from the peer comes back on the connect callback "c"+uid as a kept OK; matching
        // "\"data\"" skips the earlier connect-success entry under the same id.
        assertEquals("OK keep {\"uid\":\"" + uid + "\",\"data\":\"hi page\"}", await("c" + uid, "\"data\""));
    }

    @Test
    public void base64ConnectionSendsAndReceivesRawBytes() throws Throwable {
        String uid = connectTcp("true");
        call("sendRawTCP", "s", uid, "1", "AQID");
        // In base64 mode the page sends "AQID", which arrives at the peer as the bytes 1, 2, 3.
        waitFor(() -> tcpPeer.bytes.size() == 3);
        assertArrayEquals(new byte[]{1, 2, 3}, tcpPeer.bytes.toByteArray());
        tcpPeer.answer(new byte[]{(byte) 0xff, 0});
        // The incoming bytes 0xff 0x00 come to the page as base64 "/wA=", its slash escaped as
        // "\/" in the JSON.
        assertEquals("OK keep {\"uid\":\"" + uid + "\",\"data\":\"\\/wA=\"}", await("c" + uid, "\"data\""));
    }

    @Test
    public void statusTellsTheRemoteAddressWhileConnected() throws Throwable {
        String uid = connectTcp("false");
        call("getStatusRawTCP", "st", uid);
        // While connected, host and port are reported, the port as a string; an unknown uid
        // answers on the OK path with status false and empty host and port.
        assertEquals("OK done {\"uid\":\"" + uid + "\",\"status\":true,\"host\":\"127.0.0.1\",\"port\":\"" + tcpPeer.port() + "\"}", await("st"));
        call("getStatusRawTCP", "st2", "unknown");
        assertEquals("OK done {\"uid\":\"unknown\",\"status\":false,\"host\":\"\",\"port\":\"\"}", await("st2"));
    }

    @Test
    public void closeEndsTheConnectionAndAnUnknownUidFails() throws Throwable {
        String uid = connectTcp("false");
        call("closeRawTCP", "x", uid);
        assertEquals("OK done {\"uid\":\"" + uid + "\"}", await("x"));
        // Closing also fires the connection's own callback with SOCKET_DISCONNECT_ACTIVE, and the
        // peer sees the end of the stream.
        assertEquals("ERROR keep {\"uid\":\"" + uid + "\",\"code\":\"SOCKET_DISCONNECT_ACTIVE\"}", await("c" + uid, "DISCONNECT"));
        waitFor(tcpPeer::sawEnd);
        call("closeRawTCP", "x2", uid);
        // The uid is forgotten after close, so a second close or a send fails with a not-exist
        // code, the send echoing seq "2".
        assertEquals("ERROR done {\"uid\":\"" + uid + "\",\"code\":\"SOCKET_CLOSE_FAIL_NOT_EXIST\"}", await("x2"));
        call("sendRawTCP", "s", uid, "2", "late");
        assertEquals("ERROR done {\"uid\":\"" + uid + "\",\"seq\":\"2\",\"code\":\"SOCKET_SEMDMESSAGE_NOT_EXIST\"}", await("s"));
    }

    @Test
    public void connectRulesAnswerWithTheirCodes() throws Throwable {
        String uid = connectTcp("false");
        // Connecting again with a uid already in use fails with SOCKET_CONNECT_FAIL_EXIST, as a
        // kept error on the new callback.
        call("connectRawTCP", "dup", uid, "127.0.0.1", String.valueOf(tcpPeer.port()), "false");
        assertEquals("ERROR keep {\"uid\":\"" + uid + "\",\"code\":\"SOCKET_CONNECT_FAIL_EXIST\"}", await("dup"));
        call("connectRawTCP", "bad", "b1", "127.0.0.1", "80x", "false");
        // A port that is not a number fails with a finished INVALID_PARAMETER reply.
        assertEquals("ERROR done {\"uid\":\"b1\",\"code\":\"INVALID_PARAMETER\"}", await("bad"));
        int closedPort;
        // Binding and then closing a server socket gives a loopback port with most likely no
        // listener, so a connect there is refused.
        try (ServerSocket gone = new ServerSocket(0, 1, LOOPBACK)) {
            closedPort = gone.getLocalPort();
        }
        call("connectRawTCP", "ref", "r1", "127.0.0.1", String.valueOf(closedPort), "false");
        // A refused connection reports SOCKET_CONNECT_FAIL as a kept error.
        assertEquals("ERROR keep {\"uid\":\"r1\",\"code\":\"SOCKET_CONNECT_FAIL\"}", await("ref"));
    }

    @Test
    public void udpDatagramsGoToThePeerAndItsAnswerReachesThePage() throws Throwable {
        try (DatagramSocket peer = new DatagramSocket(0, LOOPBACK)) {
            String uid = "udp" + (++uids);
            call("connectRawUDP", "u", uid, "false");
            // UDP connect success also comes as a kept error-path reply with
            // SOCKET_CONNECT_SUCCESS.
            assertEquals("ERROR keep {\"uid\":\"" + uid + "\",\"code\":\"SOCKET_CONNECT_SUCCESS\"}", await("u"));
            String port = String.valueOf(peer.getLocalPort());
            call("sendRawUDP", "s", uid, "127.0.0.1", port, "5", "ping");
            DatagramPacket in = new DatagramPacket(new byte[100], 100);
            peer.setSoTimeout(5000);
            peer.receive(in);
            assertEquals("ping", new String(in.getData(), 0, in.getLength()));
            // The send reply echoes host, port and seq, the port as a string.
            assertEquals("OK done {\"uid\":\"" + uid + "\",\"host\":\"127.0.0.1\",\"port\":\"" + port + "\",\"seq\":\"5\"}", await("s"));
            peer.send(new DatagramPacket("pong".getBytes(), 4, in.getSocketAddress()));
            // Received datagrams arrive on the connect callback "u", with the sender's port as a
            // JSON number, unlike the quoted port in the send reply.
            assertEquals("OK keep {\"uid\":\"" + uid + "\",\"host\":\"127.0.0.1\",\"port\":" + port + ",\"data\":\"pong\"}", await("u", "\"data\""));

            call("sendRawUDP", "bad", uid, "127.0.0.1", "x", "6", "ping");
            // A non-numeric port is refused with a finished INVALID_PARAMETER reply.
            assertEquals("ERROR done {\"uid\":\"" + uid + "\",\"code\":\"INVALID_PARAMETER\"}", await("bad"));
        }
    }

    @Test
    public void udpCloseForgetsTheUid() throws Throwable {
        String uid = "udp" + (++uids);
        call("connectRawUDP", "u", uid, "true");
        await("u");
        call("connectRawUDP", "dup", uid, "true");
        assertEquals("ERROR keep {\"uid\":\"" + uid + "\",\"code\":\"SOCKET_CONNECT_FAIL_EXIST\"}", await("dup"));
        call("closeRawUDP", "x", uid);
        assertEquals("OK done {\"uid\":\"" + uid + "\"}", await("x"));
        call("closeRawUDP", "x2", uid);
        assertEquals("ERROR done {\"uid\":\"" + uid + "\",\"code\":\"SOCKET_CLOSE_FAIL_NOT_EXIST\"}", await("x2"));
        call("sendRawUDP", "s", uid, "127.0.0.1", "9", "1", "AA==");
        // Sending on a closed UDP uid fails with the not-exist code and still echoes host, port
        // and seq.
        assertEquals("ERROR done {\"uid\":\"" + uid + "\",\"host\":\"127.0.0.1\",\"port\":\"9\",\"seq\":\"1\",\"code\":\"SOCKET_SEMDMESSAGE_NOT_EXIST\"}", await("s"));
    }

    @Test
    public void clearSocketClosesEveryConnection() throws Throwable {
        String tcp = connectTcp("false");
        String udp = "udp" + (++uids);
        call("connectRawUDP", "u", udp, "false");
        await("u");
        call("clearSocket");
        // clearSocket ends the TCP connection, so the peer's read loop finishes and marks the end.
        waitFor(tcpPeer::sawEnd);
        call("closeRawTCP", "x", tcp);
        // After clearSocket neither uid is known, so closing either fails with
        // SOCKET_CLOSE_FAIL_NOT_EXIST.
        assertTrue(await("x").contains("SOCKET_CLOSE_FAIL_NOT_EXIST"));
        call("closeRawUDP", "y", udp);
        assertTrue(await("y").contains("SOCKET_CLOSE_FAIL_NOT_EXIST"));
    }

    @Test
    public void wifiSsidAndBroadcastAddressComeFromTheWifi() throws Throwable {
        call("getWifiSSID", "w");
        assertEquals("OK done \"" + Device.SSID + "\"", await("w"));
        call("getBroadcastAddress", "b");
        // With the Device's wifi connected, the SSID is Device.SSID and the broadcast address
        // comes back as 127.255.255.255.
        assertEquals("OK done \"127.255.255.255\"", await("b"));

        ConnectivityManager cm = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the wifi network disconnected makes getBroadcastAddress fail with
        // WIFI_NO_CONNECT.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        call("getBroadcastAddress", "b2");
        assertEquals("ERROR done {\"code\":\"WIFI_NO_CONNECT\"}", await("b2"));
        ((WifiManager) device.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        call("getWifiSSID", "w2");
        // With wifi switched off, getWifiSSID fails with WIFI_NOT_START.
        assertEquals("ERROR done {\"code\":\"WIFI_NOT_START\"}", await("w2"));
    }

    /** Connects a new uid to the TCP peer; its connect callback id is "c" + uid. */
    private String connectTcp(String isBase64) throws Throwable {
        String uid = "tcp" + (++uids);
        // The last argument is the isBase64 flag, passed as a string like every other argument.
        call("connectRawTCP", "c" + uid, uid, "127.0.0.1", String.valueOf(tcpPeer.port()), isBase64);
        assertEquals("ERROR keep {\"uid\":\"" + uid + "\",\"code\":\"SOCKET_CONNECT_SUCCESS\"}", await("c" + uid));
        // Waits until the peer has accepted, so answer has a client socket to write to.
        waitFor(() -> tcpPeer.client != null);
        return uid;
    }

    private void call(String action, String... args) throws Throwable {
        // All arguments go over as strings, ports and seq numbers included.
        host.exec("SocketPluginService", action, new JSONArray(args));
    }

    private String await(String id) throws Exception {
        return await(id, "");
    }

    /** The first callback for id whose payload contains part, as "status keep payload". */
    private String await(String id, String part) throws Exception {
        // A one-element array lets the lambda hand the match back out.
        String[] found = new String[1];
        waitFor(() -> {
            synchronized (callbacks) {
                for (String[] c : callbacks) {
                    // An empty part matches every payload, so the one-argument await returns the
                    // first callback for the id.
                    if (c[0].equals(id) && c[3].contains(part)) {
                        found[0] = c[1] + " " + c[2] + " " + c[3];
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Five seconds, checked every 10 ms; on timeout an AssertionError fails the test.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** A TCP peer on loopback that takes one connection and keeps what it receives. */
    private static class TcpPeer {
        /**
         * Port 0 picks a free port, with a backlog of 5, bound to loopback only.
         */
        final ServerSocket server = new ServerSocket(0, 5, LOOPBACK);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * Set by the accepting thread and read by the test thread, hence volatile.
         */
        volatile Socket client;
        volatile boolean end;

        TcpPeer() throws Exception {
            Thread t = new Thread(() -> {
                try {
                    client = server.accept();
                    InputStream in = client.getInputStream();
                    byte[] buf = new byte[256];
                    int n;
                    // read returns -1 at end of stream, which ends the loop; bytes are appended
                    // under the same lock received takes.
                    while ((n = in.read(buf)) > 0) {
                        synchronized (bytes) {
                            bytes.write(buf, 0, n);
                        }
                    }
                } catch (Exception ignored) {
                }
                // Reached when the client closes, the read fails or the server socket is closed,
                // so sawEnd turns true in each case.
                end = true;
            });
            // A daemon thread, so a peer no one connects to does not keep the JVM alive.
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return server.getLocalPort();
        }

        String received() {
            synchronized (bytes) {
                return bytes.toString();
            }
        }

        boolean sawEnd() {
            return end;
        }

        void answer(byte[] data) throws Exception {
            // Needs an accepted client; connectTcp waits for one before a test can call this.
            OutputStream out = client.getOutputStream();
            out.write(data);
            out.flush();
        }

        void close() throws Exception {
            server.close();
            // client is still null when no connection was accepted.
            if (client != null) {
                client.close();
            }
        }
    }
}
