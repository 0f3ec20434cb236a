/*
 * Runs one TFTP transfer for an OTA update on whatever thread runs it. It binds UDP port 6999 and
 * blocks until a single request packet arrives. It then hands that packet and the helper's file
 * path to a TftpServer, whose status events go back to the helper through TftpStatusListener.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.TftpServer;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class TftpServerRunnable implements Runnable {

    final OTAUpdateHelper helper;

    public TftpServerRunnable(OTAUpdateHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {

        // try-with-resources closes the socket once the transfer ends or any exception is thrown.
        try (DatagramSocket socket = new DatagramSocket(6999))
        {
            byte[] abyteServer = new byte[516];
            DatagramPacket packet = new DatagramPacket(abyteServer, abyteServer.length);
            // Blocks with no timeout until a packet arrives, since no socket timeout is set.
            socket.receive(packet);
            packet.getData();
            TftpServer server = new TftpServer(packet, OTAUpdateHelper.getFilePath(helper), new TftpStatusListener(this));
            server.run();
        }
        catch (Exception e) {
            // Every failure, including the port already being bound, is only printed.
            e.printStackTrace();
        }

    }


}
