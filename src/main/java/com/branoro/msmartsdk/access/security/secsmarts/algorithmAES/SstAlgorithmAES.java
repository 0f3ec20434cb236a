package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 of the SecureSmarts frames: blocks zero-padded by BlockPaddingAES (the header carries
 * the pad count), no further padding in the cipher; keys are 16 bytes (32 hex digits).
 */
public final class SstAlgorithmAES {
    private static final SstAlgorithmAES INSTANCE = new SstAlgorithmAES();

    private SstAlgorithmAES() {
    }

    public static SstAlgorithmAES getInstance() {
        return INSTANCE;
    }

    /** Zero-pads to a whole number of 16-byte blocks (nothing added when already whole). */
    public byte[] BlockPaddingAES(byte[] data) {
        int rest = data.length % 16;
        return rest == 0 ? data : Arrays.copyOf(data, data.length + 16 - rest);
    }

    public byte[] encryptAES(byte[] data, byte[] key) throws SstException {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public byte[] msgDecryption(byte[] data, String keyHex) throws SstException {
        return run(Cipher.DECRYPT_MODE, data, SstUtil.hexStringToBytes(keyHex));
    }

    private static byte[] run(int mode, byte[] data, byte[] key) throws SstException {
        if (data == null || key == null || data.length % 16 != 0) {
            throw new SstException(214);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SstException(214);
        }
    }
}
