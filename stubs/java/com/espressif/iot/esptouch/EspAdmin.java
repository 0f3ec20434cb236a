// Stand-in for Espressif's EspTouch smart-config (EsptouchTask and its EspAdmin wrapper; not served):
// sends SSID, password and the AP's BSSID to a device on loopback only (port: system property
// com.espressif.iot.esptouch.port, default 7001), resending until the device answers with its MAC
// and address, or cancel, timeout, or no device there (port unreachable).
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class EspAdmin {
    private static final long TIMEOUT_MS = 60000;
    private static final int RESEND_MS = 500;

    private volatile DatagramSocket running;

    public void configWifi(Context context, final String ssid, final String pwd, final Callback<IEsptouchResult> callback) {
        cancelConfig();
        final byte[] request = request(ssid, pwd, apBssid(context));
        final DatagramSocket socket;
        try {
            // Unlike the real EsptouchTask, which spreads the credentials over the lengths of UDP
            // packets it broadcasts and multicasts on the Wi-Fi, this sends them as one plain
            // datagram to a local port.
            socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            socket.connect(InetAddress.getLoopbackAddress(), Integer.getInteger("com.espressif.iot.esptouch.port", 7001));
            socket.setSoTimeout(RESEND_MS);
        } catch (IOException e) {
            callback.onFailure(String.valueOf(e));
            return;
        }
        running = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IEsptouchResult result = null;
                String error = "timeout";
                long end = System.currentTimeMillis() + TIMEOUT_MS;
                try {
                    while (result == null && System.currentTimeMillis() < end) {
                        socket.send(new DatagramPacket(request, request.length));
                        result = awaitReply(socket, ssid, pwd);
                    }
                } catch (IOException e) {
                    error = socket.isClosed() ? "cancelled" : String.valueOf(e);
                }
                socket.close();
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(error);
                }
            }
        }, "esptouch").start();
    }

    public void cancelConfig() {
        DatagramSocket socket = running;
        if (socket != null) {
            socket.close();
        }
    }

    private static String apBssid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getBSSID() == null ? "00:00:00:00:00:00" : info.getBSSID();
    }

    /** [ssid length][ssid][password length][password][AP BSSID, 6 bytes] */
    private static byte[] request(String ssid, String pwd, String bssid) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] p = pwd.getBytes(StandardCharsets.UTF_8);
        out.write(s.length);
        out.write(s, 0, s.length);
        out.write(p.length);
        out.write(p, 0, p.length);
        for (String part : bssid.split(":")) {
            out.write(Integer.parseInt(part, 16));
        }
        return out.toByteArray();
    }

    /** Reply: [ssid length + password length][device MAC, 6 bytes][device IPv4, 4 bytes]; null if none came. */
    private static IEsptouchResult awaitReply(DatagramSocket socket, String ssid, String pwd) throws IOException {
        byte[] buf = new byte[11];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        int expected = ssid.getBytes(StandardCharsets.UTF_8).length + pwd.getBytes(StandardCharsets.UTF_8).length;
        if (packet.getLength() != 11 || (buf[0] & 0xff) != expected) {
            return null;
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 1; i < 7; i++) {
            mac.append(String.format("%02x", buf[i] & 0xff));
        }
        final String bssid = mac.toString();
        final InetAddress address = InetAddress.getByAddress(new byte[]{buf[7], buf[8], buf[9], buf[10]});
        return new IEsptouchResult() {
            @Override
            public InetAddress getInetAddress() {
                return address;
            }

            @Override
            public String getBssid() {
                return bssid;
            }
        };
    }
}
