package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import java.util.Arrays;

/**
 * Reads the fields of a SecureSmarts frame: 6-byte header (mark 0x8370, length, reserved, and in
 * byte 5 the pad count above the command), for "udp" frames the 16-byte UDP key id, then the
 * payload (cipher text, or plain text for command 0x0F) and the 32-byte hash. The length field
 * holds the padded payload length + 30.
 */
public class SstAnalyze {
    public static final int HEAD_LENGTH = 6;
    public static final int UDP_ID_LENGTH = 16;
    private final int idLength;

    public SstAnalyze(String type) {
        idLength = "udp".equals(type) ? UDP_ID_LENGTH : 0;
    }

    public byte[] getHead(byte[] frame) {
        return Arrays.copyOfRange(frame, 0, HEAD_LENGTH);
    }

    /** The command byte of a header (low nibble). */
    public byte[] getCmd(byte[] head) {
        return new byte[]{(byte) (head[5] & 0x0F)};
    }

    public byte[] getUdpID(byte[] frame) {
        return Arrays.copyOfRange(frame, HEAD_LENGTH, HEAD_LENGTH + idLength);
    }

    public byte[] getHash(byte[] frame) {
        return Arrays.copyOfRange(frame, frame.length - SstAlgorithmHash.HASH_LENGTH, frame.length);
    }

    public byte[] getCipherText(byte[] frame) {
        return Arrays.copyOfRange(frame, HEAD_LENGTH + idLength, frame.length - SstAlgorithmHash.HASH_LENGTH);
    }

    public byte[] getPlainText(byte[] frame) {
        return getCipherText(frame);
    }

    /** The frame counter: the first two bytes of the decrypted payload. */
    public int getCount(byte[] plain) {
        return ((plain[0] & 0xff) << 8) | (plain[1] & 0xff);
    }

    /** Number of padding bytes at the end of the payload (high nibble of header byte 5). */
    public int getAddNum(byte[] frame) {
        return (frame[5] >> 4) & 0x0F;
    }

    /** Writes the length field for a frame made of header, payload and hash. */
    public void setLength(byte[] frame) {
        int total = frame.length - HEAD_LENGTH - SstAlgorithmHash.HASH_LENGTH + 30;
        frame[2] = (byte) (total >> 8);
        frame[3] = (byte) total;
    }

    /** Total bytes of a frame whose header is given. */
    public int getFrameLength(byte[] head) {
        int total = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
        return total - 30 + HEAD_LENGTH + idLength + SstAlgorithmHash.HASH_LENGTH;
    }
}
