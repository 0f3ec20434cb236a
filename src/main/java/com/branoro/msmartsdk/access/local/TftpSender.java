/*
 * Serves one TFTP read request over the given socket. send reads the file in 512-byte chunks and
 * frames each chunk as a DATA packet. sendBlock transmits it and waits for the matching ACK. After
 * each acknowledged block the listener gets STATUS_ING with the running byte total. A failed block
 * reports STATUS_SEND_OUTTIME with the bytes acknowledged so far and ends the transfer without an
 * exception.
 */
package com.branoro.msmartsdk.access.local;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Sends a file to a TFTP client that asked for it (RRQ): 512-byte DATA blocks numbered from 1,
 * each resent until its ACK arrives (5 tries of 5 s); a block shorter than 512 bytes ends the
 * transfer. Progress and the end go to the listener.
 */
public class TftpSender {
    private static final String TAG = "TftpSender";
    private static final int BLOCK_SIZE = 512;
    private static final int TIMEOUT = 5000;
    private static final int RETRIES = 5;
    private final TftpServer.TftpListener listener;
    private final InetAddress address;
    private final int port;
    private final String fileName;
    private final DatagramSocket socket;

    public TftpSender(TftpServer.TftpListener listener, InetAddress address, int port, String fileName, DatagramSocket socket) {
        this.listener = listener;
        this.address = address;
        this.port = port;
        this.fileName = fileName;
        this.socket = socket;
    }

    public void send() throws IOException {
        FileInputStream in = new FileInputStream(fileName);
        int sent = 0;
        int block = 1;
        try {
            socket.setSoTimeout(TIMEOUT);
            byte[] data = new byte[BLOCK_SIZE];
            while (true) {
                // read returns -1 at end of file; clamping to 0 turns that into an empty final
                // block. This ends a file whose size is a multiple of 512: for 1024 bytes, blocks
                // 1 and 2 are full and block 3 is empty.
                int n = Math.max(in.read(data), 0);
                byte[] packet = new byte[4 + n];
                // Byte 0 stays zero, so the two opcode bytes read 3 (DATA); bytes 2 and 3 carry
                // the block number, high byte first.
                packet[1] = 3;
                packet[2] = (byte) (block >> 8);
                packet[3] = (byte) block;
                System.arraycopy(data, 0, packet, 4, n);
                // An ERROR reply or five unanswered tries ends the transfer; the notice carries
                // only the bytes already acknowledged.
                if (!sendBlock(packet, block)) {
                    notify(TftpServer.STATUS_SEND_OUTTIME, sent);
                    return;
                }
                sent += n;
                notify(TftpServer.STATUS_ING, sent);
                if (n < BLOCK_SIZE) {
                    LogUtils.i(TAG, "sent " + fileName + ", " + sent + " bytes");
                    return;
                }
                // Block numbers wrap at 16 bits to fit the two header bytes.
                block = (block + 1) & 0xffff;
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns true once an ACK for this block arrives. It returns false on an ERROR packet (opcode
     * 5) or after RETRIES timeouts; for example, five tries of 5 s each give up after about 25 s
     * of silence.
     */
    private boolean sendBlock(byte[] packet, int block) throws IOException {
        byte[] ack = new byte[4];
        for (int i = 0; i < RETRIES; i++) {
            socket.send(new DatagramPacket(packet, packet.length, address, port));
            try {
                // ACKs for other blocks are ignored without resending, so a duplicate ACK never
                // causes a duplicate DATA packet; only a timeout triggers a resend.
                while (true) {
                    DatagramPacket ackPacket = new DatagramPacket(ack, ack.length);
                    socket.receive(ackPacket);
                    int ackBlock = ((ack[2] & 0xff) << 8) | (ack[3] & 0xff);
                    if (ack[1] == 4 && ackBlock == block) {
                        return true;
                    }
                    if (ack[1] == 5) {
                        return false;
                    }
                }
            } catch (SocketTimeoutException e) {
                LogUtils.w(TAG, "no ack for block " + block);
            }
        }
        return false;
    }

    /**
     * The listener is optional; when it is null, progress is not reported.
     */
    private void notify(int status, int bytes) {
        if (listener != null) {
            listener.onTftpStatus(status, bytes);
        }
    }
}
