// Stand-in for a smart-home appliance of the msmart SDK on the LAN (a device): it answers the scan
// broadcast (UDP 6445 on the loopback Wi-Fi's broadcast address 127.255.255.255) and serves the
// device channel on TCP at its own loopback address, in the SDK's own frames (WifiDatagram with
// UartDatagram payloads). Its state (id, last control body, firmware version) changes with what it
// is told; told to update (0x88) it fetches its firmware from the phone's TFTP server (UDP 6999).
// Unconfigured, it opens its hotspot to the phone's Wi-Fi (DeviceWifi) and takes an AP-mode
// configuration: device ID (0x43), A0 info, the router's Wi-Fi (0x68, or 0x70 with a random code),
// then AP-to-STA (0x81, or by itself after 0x70): it reboots and is on the LAN again only if that
// router is Device's (with a random code: online in MSmartCloud with it, under the cloud's id).
// Waiting for a multicast configuration, it is off the LAN until the lengths of the phone's
// datagrams (MLCManager) carry the loopback Wi-Fi's SSID and password: then it joins, comes online
// in MSmartCloud with the random code it heard, and answers the scan with that code (as with a 0x70).
package devicehost;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.business.internal.config.MLCManager;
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
    public static final int TFTP_PORT = 6999;
    /** Where it tells the LAN it is up. */
    public static final int ANNOUNCE_PORT = 7083;
    /** The firmware file it asks the phone's TFTP server for. */
    public static final String FIRMWARE_FILE = "wifi-module.bin";

    private final String sn;
    private final byte type;
    private final InetAddress address;
    private volatile String deviceId = "0";
    private volatile String ssid;
    private volatile byte[] state = new byte[0];
    /** Version header (BCD: function code, hardware and protocol (2), version, year, week). */
    private volatile byte[] firmware = {0x01, 0x01, 0x00, 0x10, 0x26, 0x01};
    /** A fetched firmware's header, running from the next reboot. */
    private volatile byte[] flashed;
    /** While it boots (until this time) it answers no scan and takes no channel. */
    private volatile long upAt;
    /** Off the LAN (its hotspot gone and no router joined): answers no scan. */
    private volatile boolean offline;
    /** The router it was told (SSID, key) and the random code of a 0x70 or a multicast configuration. */
    private volatile String routerSsid;
    private volatile String routerKey;
    private volatile byte[] randomCode;
    /** The UDP version its scan reply gives (2: it takes 0x70 with a random code). */
    private volatile int udpVersion;
    /** The cloud it reports to when its router keeps it off the phone's LAN. */
    private volatile MSmartCloud cloud;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private DatagramSocket scanSocket;
    private DatagramSocket replySocket;
    private DatagramSocket mlcSocket;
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
        DeviceWifi.removeHotspot(ssid);
        if (mlcSocket != null) {
            mlcSocket.close();
        }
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

    /** Waits for its AP-mode configuration: its hotspot (SSID its own) is in reach with this key. */
    public MSmartAppliance hotspot(String key) {
        DeviceWifi.addHotspot(ssid, getMac().replaceAll("(..)(?!$)", "$1:"), key);
        return this;
    }

    /** Gives this UDP version in its scan reply (2: configured with 0x70 and a random code). */
    public MSmartAppliance udpVersion(int version) {
        udpVersion = version;
        return this;
    }

    /**
     * Joins a router that keeps its clients apart: once configured it is not on the phone's LAN
     * and reports to this cloud (with the random code of its 0x70) instead.
     */
    public MSmartAppliance isolated(MSmartCloud cloud) {
        this.cloud = cloud;
        return this;
    }

    /** The router it joined after its configuration, null if none. */
    public String getRouter() {
        return offline || routerSsid == null ? null : routerSsid;
    }

    /** The random code of the last 0x70 or multicast configuration (hex), null if none. */
    public String getRandomCode() {
        return randomCode == null ? null : Util.bytesToHexString(randomCode);
    }

    public byte[] getState() {
        return state;
    }

    /** Its firmware version (the BCD byte as a number, e.g. 0x10 is 10). */
    public int getVersion() {
        return ((firmware[3] & 0xF0) >> 4) * 10 + (firmware[3] & 0x0F);
    }

    /** Its Wi-Fi module's MAC as the cloud knows it (12 hex digits). */
    public String getMac() {
        return Util.bytesToHexString(mac());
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
                // told a random code, it answers once it is online in the cloud with it (under the cloud's id)
                if (request == null || request.getMsgType() != (short) 0x92 || !packet.getAddress().isLoopbackAddress()
                        || System.currentTimeMillis() < upAt || offline || randomCode != null && "0".equals(deviceId)) {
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
        o += 1 + 3;              // identification, reserve
        if (randomCode != null) {
            body[o + 3] = 2;     // udp version 2: the whole random code
            System.arraycopy(randomCode, 0, body, body.length - 20, 16);
        }
        o += 4;
        body[o] = 1;             // protocol code
        o += 1 + 3 + 2;          // reserve, manufacturer
        body[o] = type;
        o += 2 + 6;              // type, subtype
        System.arraycopy(mac(), 0, body, o, 6);
        o += 6 + 6;              // mac, protocol version (BCD zero)
        body[o] = 1;             // server connected
        body[o + 1] = 4;
        body[o + 2] = (byte) getConnections();
        return configBody(body, ssidBytes.length);
    }

    /** The scan reply's UDP version when one was given (version 2, unconfigured: it takes 0x70). */
    private byte[] configBody(byte[] body, int ssidLength) {
        if (udpVersion != 0) {
            System.arraycopy(Util.intToBytes(udpVersion), 0, body, 4 + 4 + 32 + 1 + ssidLength + 1 + 3, 4);
        }
        return body;
    }

    /**
     * Waits off the LAN for a multicast configuration: it hears the datagrams that MLCManager sends
     * to the Wi-Fi's broadcast address on its port (the setting MLCManager.PORT_SETTING), by their
     * lengths.
     */
    public MSmartAppliance listenMulticast() throws IOException {
        offline = true;
        mlcSocket = new DatagramSocket(null);
        mlcSocket.setReuseAddress(true);
        mlcSocket.bind(new InetSocketAddress(InetAddress.getByName(BROADCAST), Integer.getInteger(MLCManager.PORT_SETTING, MLCManager.PORT)));
        daemon("msmart-appliance-mlc", this::serveMulticast);
        return this;
    }

    /**
     * A datagram of length INDEX_BASE + i names payload byte i, the next one of length DATA_BASE + b
     * from the same sender gives its value b; shorter ones (the preamble) name nothing. Each
     * sender's bytes are kept apart (slot 256: the index it named last, -1 none).
     */
    private void serveMulticast() {
        java.util.Map<java.net.SocketAddress, int[]> senders = new java.util.HashMap<>();
        byte[] buf = new byte[2048];
        while (!mlcSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                mlcSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            int length = packet.getLength();
            if (!packet.getAddress().isLoopbackAddress()) {
                continue;
            }
            int[] heard = senders.get(packet.getSocketAddress());
            if (heard == null) {
                heard = new int[257];
                Arrays.fill(heard, -1);
                senders.put(packet.getSocketAddress(), heard);
            }
            if (length >= MLCManager.INDEX_BASE) {
                heard[256] = Math.min(length - MLCManager.INDEX_BASE, 256);
            } else if (length >= MLCManager.DATA_BASE && heard[256] >= 0 && heard[256] < 256) {
                heard[heard[256]] = length - MLCManager.DATA_BASE;
                heard[256] = -1;
                joinHeard(heard);
            } else {
                heard[256] = -1;
            }
        }
    }

    /**
     * Once the payload is whole (SSID length, SSID, key length, key, 16-byte random code) it joins
     * if that is the loopback Wi-Fi, else forgets it and listens on.
     */
    private void joinHeard(int[] heard) {
        if (heard[0] < 0 || 1 + heard[0] >= 256 || heard[1 + heard[0]] < 0) {
            return;
        }
        int keyAt = 1 + heard[0];
        int end = keyAt + 1 + heard[keyAt] + 16;
        byte[] bytes = new byte[end];
        for (int i = 0; i < end; i++) {
            if (i >= 256 || heard[i] < 0) {
                return;
            }
            bytes[i] = (byte) heard[i];
        }
        Arrays.fill(heard, -1);
        String ssid = new String(bytes, 1, keyAt - 1, StandardCharsets.UTF_8);
        String key = new String(bytes, keyAt + 1, end - 16 - keyAt - 1, StandardCharsets.UTF_8);
        if (!Device.SSID.equals(ssid) || !Device.WIFI_PASSWORD.equals(key)) {
            log.add("mlc " + ssid + " refused");
            return;
        }
        try {
            randomCode = Arrays.copyOfRange(bytes, end - 16, end);
            comeOnline();
        } catch (Exception e) {
            return;
        }
        log.add("mlc " + ssid);
        routerSsid = ssid;
        routerKey = key;
        offline = false;
        mlcSocket.close();
    }

    /** On the router with a random code: online in the cloud with it, under the id the cloud gives. */
    private void comeOnline() throws Exception {
        deviceId = MSmartCloud.shared().registerApplianceCode(getRandomCode(), sn,
                "0x" + Util.byteToHexString(type).toUpperCase(), getMac() + Util.byteToHexString(type) + "0001");
    }

    private byte[] mac() {
        byte[] hash = Util.intToBytes(sn.hashCode());
        return new byte[]{0x02, 0x00, hash[0], hash[1], hash[2], hash[3]};
    }

    private void serveChannels() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                if (System.currentTimeMillis() < upAt) {
                    s.close();
                    continue;
                }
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
                if (request.getMsgType() == 0x88) {
                    // the download runs beside the channel, which goes on answering heartbeats
                    final WifiDatagram update = request;
                    daemon("msmart-appliance-ota", () -> {
                        try {
                            reply(out, update, answer(update, s.getInetAddress()));
                        } catch (IOException ignored) {
                        }
                    });
                    continue;
                }
                reply(out, request, answer(request, s.getInetAddress()));
                // the SDK sends no 0x81 after a 0x70: the random code's Wi-Fi switches it by itself
                if (request.getMsgType() == 0x81 || request.getMsgType() == 0x70) {
                    daemon("msmart-appliance-sta", this::switchToRouter);
                }
                if (request.getMsgType() == 0x82) {
                    // it restarts a little after its answer, as a module does once it has sent it
                    daemon("msmart-appliance-reboot", () -> {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                        reboot();
                    });
                }
            }
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void reply(OutputStream out, WifiDatagram request, byte[] body) throws IOException {
        WifiDatagram reply = WifiDatagram.buildDatagram(body, (short) (request.getMsgType() | 0x8000),
                request.getMsgID(), deviceId, true, false);
        synchronized (out) {
            out.write(reply.toBytes());
            out.flush();
        }
    }

    /** The reply body to one request. */
    private byte[] answer(WifiDatagram request, InetAddress phone) {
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
            if (frame.getMsgType() == (byte) 0xA0) {
                return a0Info(frame);
            }
            if (frame.getMsgType() == UartDatagram.MSG_TYPE_DEV_CONTROL) {
                state = frame.getBody();
            }
            return UartDatagram.encodeDataBytes(state, frame.getMsgType(), type, frame.getMsgID()).getRawDataBytes();
        }
        if (msgType == 0x87) {
            return Arrays.copyOf(firmware, 20);
        }
        if (msgType == 0x88) {
            return new byte[]{fetchFirmware(phone)};
        }
        if (msgType == 0x82) {
            return new byte[]{0x00};
        }
        return answerConfig(msgType, body);
    }

    /** The AP-mode configuration messages: 0x43, 0x68, 0x70, 0x81. */
    private byte[] answerConfig(short msgType, byte[] body) {
        if (msgType == 0x43) {
            // the new id (6 bytes) and its SN; it answers the id it keeps
            deviceId = Util.hexToDecString(Util.bytesToHexString(Arrays.copyOf(body, 6)));
            return Arrays.copyOf(body, 6);
        }
        if (msgType == 0x68) {
            // security, SSID length, key length, SSID, key
            routerSsid = new String(body, 3, body[1] & 0xff, StandardCharsets.UTF_8);
            routerKey = new String(body, 3 + (body[1] & 0xff), body[2] & 0xff, StandardCharsets.UTF_8);
            return new byte[]{0x00, 0x00};
        }
        if (msgType == 0x70) {
            // random code (16), then length-prefixed SSID, key, BSSID (6) and GBK SSID
            randomCode = Arrays.copyOf(body, 16);
            int at = 16;
            routerSsid = new String(body, at + 1, body[at] & 0xff, StandardCharsets.UTF_8);
            at += 1 + (body[at] & 0xff);
            routerKey = new String(body, at + 1, body[at] & 0xff, StandardCharsets.UTF_8);
            return new byte[]{0x00};
        }
        if (msgType == 0x81) {
            return new byte[]{0x01};
        }
        return new byte[0];
    }

    /** Off the phone's LAN (no scan answers, no channel), it tells the cloud its random code. */
    private void reportToCloud() {
        upAt = Long.MAX_VALUE;
        String hexType = Util.byteToHexString(type);
        try {
            cloud.registerApplianceCode(getRandomCode(), sn, "0x" + hexType, "000000000000" + hexType + "0001");
        } catch (Exception e) {
            log.add("cloud " + e);
        }
    }

    /** Its A0 answer: the command, its type and subtype (1). */
    private byte[] a0Info(UartDatagram frame) {
        byte[] info = new byte[19];
        info[0] = (byte) 0xA0;
        info[1] = type;
        info[2] = 1;
        return UartDatagram.encodeDataBytes(info, (byte) 0xA0, type, frame.getMsgID()).getRawDataBytes();
    }

    /** After 0x81 (or 0x70): its hotspot goes, it reboots, and it is on the LAN if the router it was told is Device's. */
    private void switchToRouter() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
        DeviceWifi.removeHotspot(ssid);
        offline = !Device.SSID.equals(routerSsid) || !Device.WIFI_PASSWORD.equals(routerKey);
        reboot();
        if (cloud != null && !offline) {
            reportToCloud();
            return;
        }
        try {
            Thread.sleep(Math.max(0, upAt - System.currentTimeMillis()));
            if (!offline) {
                if (randomCode != null) {
                    deviceId = MSmartCloud.shared().applianceOnline(sn, "0x" + Util.byteToHexString(type).toUpperCase());
                }
                // up on the router, it tells the LAN (the phone listens on UDP 7083)
                byte[] hello = WifiDatagram.buildDatagram(scanBody(), (short) 0x8092, 0, deviceId, true, false).toBytes();
                replySocket.setBroadcast(true);
                replySocket.send(new DatagramPacket(hello, hello.length, InetAddress.getByName(BROADCAST), ANNOUNCE_PORT));
                if (randomCode != null) {
                    Thread.sleep(2000); // its random code reaches the cloud after the LAN has heard it
                    comeOnline();
                }
            }
        } catch (Exception e) {
            log.add("router " + e);
        }
    }

    /** Restarts: the channels drop, it boots for a second, and a flashed firmware runs from now on. */
    private void reboot() {
        upAt = System.currentTimeMillis() + 1000;
        if (flashed != null) {
            firmware = flashed;
            flashed = null;
        }
        for (Socket s : clients) {
            try {
                // an orderly end (a close with unread input would reset what the phone has not read yet)
                s.shutdownOutput();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    /**
     * Reads FIRMWARE_FILE from the phone's TFTP server (octet read request, acknowledged 512-byte
     * blocks); the image starts with its version header. Answers the OTA status byte of 0x88.
     */
    private byte fetchFirmware(InetAddress phone) {
        byte[] name = FIRMWARE_FILE.getBytes(StandardCharsets.US_ASCII);
        byte[] rrq = new byte[2 + name.length + 1 + 5 + 1];
        rrq[1] = 1;
        System.arraycopy(name, 0, rrq, 2, name.length);
        System.arraycopy("octet".getBytes(StandardCharsets.US_ASCII), 0, rrq, 3 + name.length, 5);
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0))) {
            socket.setSoTimeout(300);
            java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
            int expected = 1;
            int tries = 0;
            // the server may not listen yet when the request comes: ask again until a block comes
            socket.send(new DatagramPacket(rrq, rrq.length, phone, TFTP_PORT));
            while (true) {
                byte[] buf = new byte[516];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (java.net.SocketTimeoutException e) {
                    if (++tries == 15) {
                        return 0x68;     // TFTP timeout
                    }
                    if (expected == 1) {
                        socket.send(new DatagramPacket(rrq, rrq.length, phone, TFTP_PORT));
                    }
                    continue;
                }
                if (buf[1] == 5) {
                    return 0x65;         // file not found
                }
                int block = ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
                if (buf[1] != 3 || packet.getLength() < 4) {
                    return 0x66;         // download error
                }
                tries = 0;
                if (block == expected) {
                    image.write(buf, 4, packet.getLength() - 4);
                    expected++;
                }
                byte[] ack = {0, 4, buf[2], buf[3]};
                socket.send(new DatagramPacket(ack, ack.length, packet.getAddress(), packet.getPort()));
                if (block == expected - 1 && packet.getLength() < 516) {
                    break;
                }
            }
            byte[] bytes = image.toByteArray();
            if (bytes.length < firmware.length) {
                return 0x6C;             // image header error
            }
            flashed = Arrays.copyOf(bytes, firmware.length);
            log.add("tftp " + FIRMWARE_FILE + " " + bytes.length);
            return 0x00;
        } catch (IOException e) {
            return 0x66;
        }
    }
}
