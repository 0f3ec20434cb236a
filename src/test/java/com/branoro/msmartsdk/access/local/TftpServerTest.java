/*
 * Checks the TFTP read path end to end over loopback by writing a firmware file into a temporary
 * root, sending the server a read request that names it and acting as the client. The client takes
 * each data packet, checks its block number, acknowledges it and stops at the first short packet.
 * The server's callback must then have reported the whole file size. Two further requests check
 * the error replies for a path outside the root and for an unsupported mode.
 */
package com.branoro.msmartsdk.access.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's TFTP server hands firmware to a device in 512-byte blocks, each acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class TftpServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds opcode, name, zero, mode, zero; the zeroes are the array's defaults, so "fw.bin" and
     * "octet" give 2+6+1+5+1 = 15 bytes. The packet is addressed to the client socket itself, so
     * the server's replies land there.
     */
    private static DatagramPacket request(int opcode, String name, String mode, DatagramSocket client) {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] m = mode.getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[2 + n.length + 1 + m.length + 1];
        data[1] = (byte) opcode;
        System.arraycopy(n, 0, data, 2, n.length);
        System.arraycopy(m, 0, data, 3 + n.length, m.length);
        return new DatagramPacket(data, data.length, client.getLocalAddress(), client.getLocalPort());
    }

    @Test
    public void readRequestGetsTheFileInAcknowledgedBlocks() throws Exception {
        // 1100 bytes split as 512 + 512 + 76, which is why exactly three blocks are expected.
        byte[] firmware = new byte[1100];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "fw.bin"))) {
            out.write(firmware);
        }
        final AtomicInteger lastBytes = new AtomicInteger();
        try (DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            client.setSoTimeout(5000);
            final TftpServer server = new TftpServer(request(1, "fw.bin", "octet", client), folder.getRoot().getPath(),
                    (status, bytes) -> lastBytes.set(bytes));
            Thread serving = new Thread(server::run);
            serving.start();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            int blocks = 0;
            while (true) {
                byte[] buf = new byte[516];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                client.receive(p);
                assertEquals(3, buf[1]);
                // The block number is big-endian in bytes 2 and 3.
                int block = ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
                assertEquals(++blocks, block);
                got.write(buf, 4, p.getLength() - 4);
                // An acknowledgement (opcode 4) echoes the block number back to the sender.
                byte[] ack = {0, 4, buf[2], buf[3]};
                client.send(new DatagramPacket(ack, 4, p.getAddress(), p.getPort()));
                // 516 is the 4-byte header plus 512 data bytes, so a shorter packet is the last
                // one.
                if (p.getLength() < 516) {
                    break;
                }
            }
            serving.join(5000);
            assertEquals(3, blocks);
            assertArrayEquals(firmware, got.toByteArray());
            assertEquals(1100, lastBytes.get());

            // outside the root, and another mode: error packets (opcode 5) with their codes
            new TftpServer(request(1, "../fw.bin", "octet", client), folder.getRoot().getPath(), null).run();
            byte[] buf = new byte[516];
            client.receive(new DatagramPacket(buf, buf.length));
            assertEquals(5, buf[1]);
            // The low byte of the error code is 2 for a path outside the root.
            assertEquals(2, buf[3]);
            new TftpServer(request(1, "fw.bin", "netascii", client), folder.getRoot().getPath(), null).run();
            client.receive(new DatagramPacket(buf, buf.length));
            assertEquals(5, buf[1]);
            // The code is 0 for a mode other than octet.
            assertEquals(0, buf[3]);
        }
    }
}
