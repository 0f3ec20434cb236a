// Stand-in for an ESP8266/ESP32 device waiting for smart-config (EspTouch), on loopback: it joins
// the Wi-Fi whose SSID and password it is sent, and answers with its MAC and address. Its port is
// the EspTouch setting com.espressif.iot.esptouch.port.
package devicehost;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class EspDevice {
    public static final String PORT_PROPERTY = "com.espressif.iot.esptouch.port";
    public static final byte[] MAC = {0x18, (byte) 0xfe, 0x34, 0x12, 0x34, 0x56};

    private final String apSsid;
    private final String apPassword;
    private final AtomicInteger received = new AtomicInteger();
    private DatagramSocket socket;

    /** A device in reach of the access point with this SSID and password. */
    public EspDevice(String apSsid, String apPassword) {
        this.apSsid = apSsid;
        this.apPassword = apPassword;
    }

    /** Listens on 127.0.0.1 at port (0: a free one) and points the EspTouch setting at it. */
    public EspDevice start(int port) throws IOException {
        final DatagramSocket s = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        socket = s;
        System.setProperty(PORT_PROPERTY, String.valueOf(s.getLocalPort()));
        Thread thread = new Thread(() -> serve(s), "esp-device");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Configuration packets received so far. */
    public int getReceived() {
        return received.get();
    }

    public void stop() {
        if (socket != null) {
            socket.close();
        }
    }

    private void serve(DatagramSocket s) {
        byte[] buf = new byte[256];
        while (!s.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                s.receive(packet);
                received.incrementAndGet();
                int at = 0;
                int ssidLength = buf[at++] & 0xff;
                String ssid = new String(buf, at, ssidLength, StandardCharsets.UTF_8);
                at += ssidLength;
                int pwdLength = buf[at++] & 0xff;
                String pwd = new String(buf, at, pwdLength, StandardCharsets.UTF_8);
                if (!ssid.equals(apSsid) || !pwd.equals(apPassword)) {
                    continue; // can't join that Wi-Fi: stays silent
                }
                byte[] reply = new byte[11];
                reply[0] = (byte) (ssidLength + pwdLength);
                System.arraycopy(MAC, 0, reply, 1, 6);
                System.arraycopy(s.getLocalAddress().getAddress(), 0, reply, 7, 4);
                s.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                // closed, or a packet it can't read
            }
        }
    }
}
