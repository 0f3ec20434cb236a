// Stand-in for a smart-home appliance of the msmart SDK on the LAN (a device): it answers the scan
// broadcast (UDP 6445 on the loopback Wi-Fi's broadcast address 127.255.255.255) and serves the
// device channel on TCP at its own loopback address, in the SDK's own frames (WifiDatagram with
// UartDatagram payloads). Its state (id, last control body) changes with what it is told.
package devicehost;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MSmartAppliance {
    public static final int SCAN_PORT = 6445;
    public static final String BROADCAST = "127.255.255.255";

    private final String sn;
    private final byte type;
    private final InetAddress address;
    private volatile String deviceId = "0";
    private volatile String ssid;
    private volatile byte[] state = new byte[0];
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private DatagramSocket scanSocket;
    private DatagramSocket replySocket;
    private ServerSocket server;

    /** An appliance with this SN (32 chars), type byte (e.g. 0xAC) and loopback address (127.x.y.z). */
    public MSmartAppliance(String sn, byte type, String ssid, String address) throws IOException {
        this.sn = sn;
        this.type = type;
        this.ssid = ssid;
        this.address = InetAddress.getByName(address);
    }

    public MSmartAppliance start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(address, 0));
        scanSocket = new DatagramSocket(null);
        scanSocket.setReuseAddress(true);
        scanSocket.bind(new InetSocketAddress(InetAddress.getByName(BROADCAST), SCAN_PORT));
        replySocket = new DatagramSocket(new InetSocketAddress(address, 0));
        daemon("msmart-appliance-scan", this::serveScan);
        daemon("msmart-appliance-tcp", this::serveChannels);
        return this;
    }

    public void stop() {
        if (scanSocket != null) {
            scanSocket.close();
            replySocket.close();
        }
        try {
            if (server != null) {
                server.close();
            }
            for (Socket s : clients) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    public String getSn() {
        return sn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** The id the cloud gave it (as a configuration writes it). */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSsid() {
        return ssid;
    }

    public byte[] getState() {
        return state;
    }

    /** Device channels open now. */
    public int getConnections() {
        int open = 0;
        for (Socket s : clients) {
            open += s.isClosed() ? 0 : 1;
        }
        return open;
    }

    /** What it was told, one line each ("0x20 <hex>" ...). */
    public List<String> getLog() {
        return log;
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void serveScan() {
        byte[] buf = new byte[1024];
        while (!scanSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                scanSocket.receive(packet);
                WifiDatagram request = WifiDatagram.parseDataBytes(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (request == null || request.getMsgType() != (short) 0x92 || !packet.getAddress().isLoopbackAddress()) {
                    continue;
                }
                byte[] reply = WifiDatagram.buildDatagram(scanBody(), (short) 0x8092, request.getMsgID(), deviceId, true, false).toBytes();
                replySocket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), packet.getPort()));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The scan reply's body, in the order DeviceScanResult reads it. */
    byte[] scanBody() {
        byte[] ip = address.getAddress();
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.US_ASCII);
        byte[] body = new byte[4 + 4 + 32 + 1 + ssidBytes.length + 1 + 3 + 4 + 1 + 3 + 2 + 2 + 6 + 6 + 6 + 1 + 2 + 16 + 4];
        int o = 0;
        for (int k = 3; k >= 0; k--) {
            body[o++] = ip[k];
        }
        System.arraycopy(Util.intToBytes(server.getLocalPort()), 0, body, o, 4);
        o += 4;
        System.arraycopy(Arrays.copyOf(sn.getBytes(StandardCharsets.US_ASCII), 32), 0, body, o, 32);
        o += 32;
        body[o++] = (byte) ssidBytes.length;
        System.arraycopy(ssidBytes, 0, body, o, ssidBytes.length);
        o += ssidBytes.length;
        o += 1 + 3 + 4;          // identification, reserve, udp version 0
        body[o] = 1;             // protocol code
        o += 1 + 3 + 2;          // reserve, manufacturer
        body[o] = type;
        o += 2 + 6;              // type, subtype
        System.arraycopy(mac(), 0, body, o, 6);
        o += 6 + 6;              // mac, protocol version (BCD zero)
        body[o] = 1;             // server connected
        body[o + 1] = 4;
        body[o + 2] = (byte) getConnections();
        return body;
    }

    private byte[] mac() {
        byte[] hash = Util.intToBytes(sn.hashCode());
        return new byte[]{0x02, 0x00, hash[0], hash[1], hash[2], hash[3]};
    }

    private void serveChannels() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                clients.add(s);
                daemon("msmart-appliance-channel", () -> serveChannel(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveChannel(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                int length = ((head[4] & 0xff) << 8) | (head[5] & 0xff);
                byte[] frame = Arrays.copyOf(head, length);
                in.readFully(frame, 6, length - 6);
                WifiDatagram request = WifiDatagram.parseDataBytes(frame);
                if (request == null) {
                    continue;
                }
                byte[] body = answer(request);
                WifiDatagram reply = WifiDatagram.buildDatagram(body, (short) (request.getMsgType() | 0x8000),
                        request.getMsgID(), deviceId, true, false);
                synchronized (out) {
                    out.write(reply.toBytes());
                    out.flush();
                }
            }
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The reply body to one request. */
    private byte[] answer(WifiDatagram request) {
        short msgType = request.getMsgType();
        byte[] body = request.getBody() == null ? new byte[0] : request.getBody();
        if (msgType != 0x7B) {
            log.add(String.format("0x%02X %s", msgType, Util.bytesToHexString(body)));
        }
        if (msgType == 0x20) {
            // a UART frame: control (0x02) sets the state; control and query answer it
            UartDatagram frame = UartDatagram.fromDataBytes(body);
            if (frame == null) {
                return new byte[0];
            }
            if (frame.getMsgType() == UartDatagram.MSG_TYPE_DEV_CONTROL) {
                state = frame.getBody();
            }
            return UartDatagram.encodeDataBytes(state, frame.getMsgType(), type, frame.getMsgID()).getRawDataBytes();
        }
        return new byte[0];
    }
}
