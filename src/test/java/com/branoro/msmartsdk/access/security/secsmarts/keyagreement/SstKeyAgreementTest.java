/*
 * Runs the phone's half of the TCP key agreement against a device half written in the test itself.
 * token() reads the token back out of a request frame, and response() builds the device's answer
 * by encrypting R under K1. The first test calls SstKeyAgreeMsgDealer directly. The second runs
 * SstTcpKeyAgreement.doKeyAgree over a loopback socket against a thread that reads one whole
 * request before writing one answer.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmAES;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** SecureSmarts TCP key agreement, the phone's side against a device's side. */
@RunWith(RobolectricTestRunner.class)
public class SstKeyAgreementTest {
    /**
     * The device's 16-byte random value: the plaintext inside every answer frame, and one half of
     * the expected agreed key.
     */
    private static final byte[] R = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    @Test
    public void requestCarriesTheTokenAndTheAnswerGivesRBackOnlyUnderK1() throws Exception {
        SstKeyAgreeMsgDealer dealer = new SstKeyAgreeMsgDealer();
        String token = "00112233445566778899aabbccddeeff0011";
        // The device side must recover exactly the 18 bytes of the 36-digit token.
        assertArrayEquals(SstUtil.hexStringToBytes(token), token(dealer.kaTcpRequest(token)));

        String k1 = "000102030405060708090a0b0c0d0e0f";
        byte[] answer = response(R, k1);
        assertArrayEquals(R, dealer.kaTcpAnalyze(answer, k1));
        try {
            // Only the first byte differs from k1, yet analysing under it must fail with code 331.
            dealer.kaTcpAnalyze(answer, "ff0102030405060708090a0b0c0d0e0f");
            fail("another K1");
        } catch (SstException expected) {
            assertEquals(331, expected.getCode());
        }
        try {
            // A frame built by kaTcpRequest is not an answer, so analysing it is refused with code
            // 214.
            dealer.kaTcpAnalyze(dealer.kaTcpRequest(token), k1);
            fail("a request is no answer");
        } catch (SstException expected) {
            assertEquals(214, expected.getCode());
        }
    }

    @Test
    public void phoneAndDeviceAgreeOnK1XorROverTheSocket() throws Exception {
        final SstWifiInfo wifi = new SstWifiInfo("loopback-wifi", "loopback-pass");
        final SstDevice device = new SstDevice();
        // The device thread answers with the K1 that defaultK1 gives for this Wi-Fi and device, so
        // the agreement only matches if doKeyAgree reaches the same K1.
        final String k1 = SstUdpKeyAgreement.defaultK1(wifi, device);
        // Port 0 lets the system pick a free port, with a backlog of one, bound to loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread deviceSide = new Thread(() -> {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] head = new byte[6];
                    in.readFully(head);
                    // The rest of the request is sized from the big-endian 16-bit value in header
                    // bytes 2 and 3, minus 30 plus 32; a value of 100 means 102 more bytes.
                    byte[] rest = new byte[(((head[2] & 0xff) << 8) | (head[3] & 0xff)) - 30 + 32];
                    in.readFully(rest);
                    s.getOutputStream().write(response(R, k1));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            deviceSide.start();
            try (SstSocket socket = new SstSocket()) {
                socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()), 3000);
                // The returned key is hex text, expected to equal SstUtil.oR of K1's bytes and R.
                String key = new SstTcpKeyAgreement().doKeyAgree(wifi, device, socket);
                assertEquals(SstUtil.bytesToHexString(SstUtil.oR(SstUtil.hexStringToBytes(k1), R)), key);
            }
            // The wait is bounded, so a stuck device thread cannot hang the test.
            deviceSide.join(5000);
        }
        // another router password gives another K1
        assertEquals(false, Arrays.equals(SstUtil.hexStringToBytes(k1),
                SstUtil.hexStringToBytes(SstUdpKeyAgreement.defaultK1(new SstWifiInfo("loopback-wifi", "other"), device))));
    }

    /** The device's side: the token a request frame carries. */
    private static byte[] token(byte[] request) {
        SstAnalyze analyze = new SstAnalyze("tcp");
        // The count getAddNum reports for this frame is cut from the end of the payload, leaving
        // the token.
        byte[] payload = analyze.getPlainText(request);
        return Arrays.copyOfRange(payload, 0, payload.length - analyze.getAddNum(request));
    }

    /** The device's side: its answer frame to a request, R encrypted with K1. */
    private static byte[] response(byte[] random, String k1Hex) throws SstException {
        byte[] cipher = SstAlgorithmAES.getInstance().encryptAES(random, SstUtil.hexStringToBytes(k1Hex));
        // Frames the answer as the device would: the response command, a zero, R, then R encrypted
        // under K1.
        return SstKeyAgreeMsgDealer.frame(SstSetting.RESPONSE_CMD, 0, random, cipher);
    }
}
