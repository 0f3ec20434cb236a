/*
 * Wraps a DatagramSocket so the SecureSmarts layer sits between the SDK and the network. When
 * needEncrypt is set, send turns the payload into a frame through SstPacketAnalyze.msg2UdpSst.
 * receive loops until udpPacketAnalyze accepts a packet. The flag is volatile, so a change made on
 * one thread is seen by another thread's next send.
 */
package com.branoro.msmartsdk.access.security.secsmarts;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstPacketAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * UDP socket of the LAN: when told to encrypt it sends SecureSmarts UDP frames; every packet
 * received is unwrapped (plain packets of legacy devices pass as they are).
 */
public class SstDatagramSocket extends DatagramSocket {
    private final SstPacketAnalyze packetAnalyze = new SstPacketAnalyze();
    private volatile boolean needEncrypt;

    public SstDatagramSocket() throws SocketException {
        super();
    }

    public SstDatagramSocket(int port) throws SocketException {
        super(port);
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    @Override
    public void send(DatagramPacket packet) throws IOException {
        if (needEncrypt) {
            try {
                // Only the packet's own slice of its buffer is framed, using its offset and
                // length.
                byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
                byte[] frame = packetAnalyze.msg2UdpSst(data, packet.getAddress().getHostAddress(), packet.getPort());
                // A null frame drops the packet silently: nothing is sent and the caller gets no
                // error.
                if (frame == null) {
                    return;
                }
                packet = new DatagramPacket(frame, frame.length, packet.getAddress(), packet.getPort());
            } catch (SstException e) {
                // The SstException is rethrown as an IOException carrying only its message,
                // matching the exception type of the socket's send.
                throw new IOException(e.getMessage());
            }
        }
        super.send(packet);
    }

    @Override
    public synchronized void receive(DatagramPacket packet) throws IOException {
        while (true) {
            super.receive(packet);
            try {
                // Packets the analyzer rejects are discarded, and the loop waits for the next one.
                // receive therefore returns only an accepted packet, or throws when the socket's
                // timeout runs out.
                if (packetAnalyze.udpPacketAnalyze(packet)) {
                    return;
                }
            } catch (SstException e) {
                throw new IOException(e.getMessage());
            }
        }
    }
}
