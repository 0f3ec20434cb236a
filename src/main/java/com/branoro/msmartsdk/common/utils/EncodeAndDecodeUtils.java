package com.branoro.msmartsdk.common.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) and MD5 of the SDK. Text is carried as lower-case hex. A key
 * string is used as its UTF-8 bytes, cut or zero-padded to 16. The "WithoutKey" family serves
 * the LAN datagrams with the SDK's fixed LAN key and signing salt.
 */
public final class EncodeAndDecodeUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Fixed key of the LAN datagram bodies. */
    private static final String LAN_KEY = "msmartsdk-lan-k1";
    /** Salt appended before the MD5 signature of a LAN datagram. */
    private static final String LAN_SIGN_SALT = "msmartsdk-lan-sign";
    private static final EncodeAndDecodeUtils INSTANCE = new EncodeAndDecodeUtils();

    private EncodeAndDecodeUtils() {
    }

    public static EncodeAndDecodeUtils getInstance() {
        return INSTANCE;
    }

    /** Decrypts hex data with the app key. */
    public String daesWithKey(String data, String key) {
        return new String(aes(Cipher.DECRYPT_MODE, Util.hexStringToBytes(data), keyBytes(key)), UTF8);
    }

    /** Encrypts text with the app key into hex. */
    public String eaesWithKey(String data, String key) {
        return Util.bytesToHexString(aes(Cipher.ENCRYPT_MODE, data.getBytes(UTF8), keyBytes(key)));
    }

    /** Decrypts hex data with the data key. */
    public String decodeAES(String data, String key) {
        return daesWithKey(data, key);
    }

    /** Encrypts text with the data key into hex. */
    public String encodeAES(String data, String key) {
        return eaesWithKey(data, key);
    }

    public byte[] encodeMD5(byte[] source) {
        return md5(source);
    }

    public byte[] eaes32WithoutKey(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data, keyBytes(LAN_KEY));
    }

    public byte[] daes32WithoutKey(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data, keyBytes(LAN_KEY));
    }

    /** The 16-byte signature of a LAN datagram: MD5 of the data and the fixed salt. */
    public byte[] emd5WithoutKey(byte[] data) {
        byte[] salt = LAN_SIGN_SALT.getBytes(UTF8);
        byte[] all = Arrays.copyOf(data, data.length + salt.length);
        System.arraycopy(salt, 0, all, data.length, salt.length);
        return md5(all);
    }

    static byte[] keyBytes(String key) {
        return Arrays.copyOf(key.getBytes(UTF8), 16);
    }

    static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES failed: " + e.getMessage(), e);
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
