/*
 * Wraps a TCP connection to a device and decides on each call whether to add the frame layer.
 * sstConnect connects, registers the device under its IP with the device manager, and runs the key
 * agreement on this socket only when isSecure holds. After that, send wraps data through the
 * packet analyzer, and receive reads one whole frame with receiveFrame and unwraps it. When
 * isSecure is false, both send and receive go straight to the socket streams. The socket itself is
 * handed to the key manager and the packet analyzer, and its counters are exposed through
 * accessors.
 */
package com.branoro.msmartsdk.access.security.secsmarts;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP socket to a device. For an authenticated SecureSmarts device (status 1, not legacy) it
 * agrees a session key on connect and then sends and receives whole AES frames; in AP mode and
 * for legacy devices the bytes pass as they are.
 */
public class SstSocket extends Socket {
    private final SstPacketAnalyze packetAnalyze = new SstPacketAnalyze();
    /**
     * Both counters start at -1 and change only through their setters; volatile so a value written
     * on one thread is seen on another.
     */
    private volatile int sendCount = -1;
    private volatile int recvCount = -1;
    /**
     * Stays null until sstConnect runs, and while it is null isSecure is false, so every call
     * passes bytes as they are.
     */
    private SstDevice device;

    /**
     * The TCP connect must come first, because the key agreement talks over this socket. Returns
     * true at once for an unsecured device; otherwise true only when a key came back. On a
     * key-agreement error the socket is closed and false is returned.
     */
    public boolean sstConnect(InetSocketAddress address, int timeout) throws IOException {
        connect(address, timeout);
        device = SstDeviceManager.getInstance().addDeviceByIp(address.getAddress().getHostAddress());
        if (!isSecure()) {
            return true;
        }
        try {
            String key = SstKeyManager.getInstance().getKeyByTcpSocket(this, address.getPort());
            SstKeyManager.getInstance().saveTcpKeyBySocket(this, key);
            return key != null;
        } catch (SstException e) {
            LogUtils.e("SstSocket", "key agreement failed: " + e.getMessage());
            close();
            return false;
        }
    }

    /**
     * Frames are used only for a known, non-legacy device whose status is not 0; status 0 (AP
     * mode) and legacy devices go plain.
     */
    private boolean isSecure() {
        return device != null && !device.isLegacy() && device.getStatus() != 0;
    }

    public void send(byte[] data) throws IOException {
        try {
            // A null frame from the analyzer sends nothing; SstException becomes IOException so
            // callers see a single error type.
            byte[] frame = isSecure() ? packetAnalyze.msg2TcpSst(this, data, device) : data;
            if (frame != null) {
                sendRaw(frame);
            }
        } catch (SstException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** Writes bytes as they are. */
    public void sendRaw(byte[] data) throws IOException {
        // Flushing after each write pushes the frame out at once instead of leaving it buffered.
        getOutputStream().write(data);
        getOutputStream().flush();
    }

    /** Reads into buffer: the plain bytes of the next frame; -1 at the end of the stream. */
    public int receive(byte[] buffer) throws IOException {
        if (!isSecure()) {
            return getInputStream().read(buffer);
        }
        byte[] frame = receiveFrame();
        if (frame == null) {
            return -1;
        }
        try {
            byte[] plain = packetAnalyze.tcpDataAnalyze(frame, device, this, null);
            // A frame the analyzer turns into null yields 0, not -1, so the caller can tell a
            // dropped frame from the end of the stream.
            if (plain == null) {
                return 0;
            }
            // Plain text longer than the buffer is cut: 40 plain bytes into a 32-byte buffer copy
            // 32 and return 32, and the last 8 are dropped.
            int length = Math.min(plain.length, buffer.length);
            System.arraycopy(plain, 0, buffer, 0, length);
            return length;
        } catch (SstException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** Reads one whole SecureSmarts frame; null at the end of the stream. */
    public byte[] receiveFrame() throws IOException {
        // The header is read first because its length field gives the size of the rest.
        DataInputStream in = new DataInputStream(getInputStream());
        byte[] head = new byte[SstAnalyze.HEAD_LENGTH];
        try {
            in.readFully(head);
        } catch (EOFException e) {
            return null;
        }
        // Example: a length field of 46 (16 padded payload bytes + 30) gives 46 − 30 + 6 + 0 + 32
        // = 54 bytes in all for a TCP frame.
        int length = new SstAnalyze("tcp").getFrameLength(head);
        // A length below the header size would make the body read negative, so it is refused.
        if (length < head.length) {
            throw new IOException("Bad SST frame length " + length);
        }
        // The header bytes become the start of the frame, and the body is read in right after
        // them.
        byte[] frame = Arrays.copyOf(head, length);
        in.readFully(frame, head.length, length - head.length);
        return frame;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getRecvCount() {
        return recvCount;
    }

    public void setRecvCount(int recvCount) {
        this.recvCount = recvCount;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return super.getInputStream();
    }
}
