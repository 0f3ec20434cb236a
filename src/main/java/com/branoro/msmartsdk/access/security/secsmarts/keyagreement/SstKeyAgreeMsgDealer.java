package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmAES;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAnalyze;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;

/**
 * Builds the key-agreement request and reads the device's answer. The request (command 0)
 * carries the token in plain text; the answer (command 1) carries the device's 16-byte random
 * R, AES with K1. The session key is K1 XOR R.
 */
public class SstKeyAgreeMsgDealer {

    /** A key-agreement request frame with the given token. */
    public byte[] kaTcpRequest(String token) throws SstException {
        byte[] tokenBytes = token == null || token.isEmpty() ? new byte[16] : SstUtil.hexStringToBytes(token);
        byte[] payload = SstAlgorithmAES.getInstance().BlockPaddingAES(tokenBytes);
        return frame(SstSetting.REQUEST_CMD, payload.length - tokenBytes.length, payload, payload);
    }

    /** R from the device's answer frame; the hash is checked over the decrypted frame. */
    public byte[] kaTcpAnalyze(byte[] ack, String k1Hex) throws SstException {
        SstAnalyze analyze = new SstAnalyze("tcp");
        if (ack == null || ack.length < SstAnalyze.HEAD_LENGTH + 16 + SstAlgorithmHash.HASH_LENGTH
                || (analyze.getCmd(analyze.getHead(ack))[0] != SstSetting.RESPONSE_CMD)) {
            throw new SstException(214);
        }
        byte[] random = SstAlgorithmAES.getInstance().msgDecryption(analyze.getCipherText(ack), k1Hex);
        byte[] plainFrame = SstUtil.mergeArray(SstUtil.mergeArray(analyze.getHead(ack), random), analyze.getHash(ack));
        if (!SstAlgorithmHash.checkHash(plainFrame)) {
            throw new SstException(331);
        }
        return random;
    }

    /** header(cmd, pad) + sent payload + hash(header + plain payload) */
    static byte[] frame(byte cmd, int pad, byte[] plain, byte[] sent) throws SstException {
        byte[] head = new byte[SstAnalyze.HEAD_LENGTH];
        head[0] = (byte) 0x83;
        head[1] = (byte) 0x70;
        int total = plain.length + 30;
        head[2] = (byte) (total >> 8);
        head[3] = (byte) total;
        head[4] = 32;
        head[5] = (byte) ((pad << 4) | cmd);
        byte[] hash = SstAlgorithmHash.computeHash(SstUtil.mergeArray(head, plain));
        return SstUtil.mergeArray(SstUtil.mergeArray(head, sent), hash);
    }
}
