/*
 * Runs the receiving half of a TFTP write. The caller has already answered the request and passes
 * the peer, the socket, the output stream and the first expected block number. receive writes DATA
 * payloads to the stream in order and acknowledges every DATA packet it gets. It returns after the
 * last short block, and the stream is closed on every exit.
 */
package com.branoro.msmartsdk.access.local;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Receives a file a TFTP client writes (WRQ, already acknowledged with block 0): writes each
 * DATA block in order and acknowledges it, until a block shorter than 512 bytes.
 */
public class TftpReceiver {
    private static final String TAG = "TftpReceiver";
    private static final int TIMEOUT = 5000;
    private final InetAddress address;
    private final int port;
    private final DataOutputStream out;
    private final DatagramSocket socket;
    private int expectedBlock;

    public TftpReceiver(InetAddress address, int port, DataOutputStream out, DatagramSocket socket, int firstBlock) {
        this.address = address;
        this.port = port;
        this.out = out;
        this.socket = socket;
        this.expectedBlock = firstBlock;
    }

    public void receive() throws IOException {
        try {
            socket.setSoTimeout(TIMEOUT);
            // 516 is the 4-byte header plus a full 512-byte data block.
            byte[] buffer = new byte[516];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // Five seconds without any packet abort the transfer; the timeout is rethrown
                    // to the caller.
                    LogUtils.w(TAG, "transfer timed out at block " + expectedBlock);
                    throw e;
                }
                // Skips anything whose opcode is not 3 (DATA), or that is too short to hold a
                // block number.
                if (buffer[1] != 3 || packet.getLength() < 4) {
                    continue;
                }
                int block = ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
                // A duplicate block is not written again but is still acknowledged below, so a
                // sender whose ACK was lost can move on.
                if (block == expectedBlock) {
                    out.write(buffer, 4, packet.getLength() - 4);
                    // Block numbers wrap at 16 bits: 65535 is followed by 0.
                    expectedBlock = (expectedBlock + 1) & 0xffff;
                }
                byte[] ack = {0, 4, buffer[2], buffer[3]};
                socket.send(new DatagramPacket(ack, 4, address, port));
                // Ends only when the short block is the one just accepted. Example: a 700-byte
                // file starting at block 1 sends 512 bytes and then 188 bytes; block 2 is 192
                // bytes long, under 516, so the loop returns.
                if (block == ((expectedBlock - 1) & 0xffff) && packet.getLength() < 516) {
                    return;
                }
            }
        } finally {
            // Closes the caller's stream even after a timeout or socket error.
            out.close();
        }
    }
}
