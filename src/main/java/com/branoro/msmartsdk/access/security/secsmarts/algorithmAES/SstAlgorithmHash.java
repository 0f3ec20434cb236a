/*
 * Computes and checks the SHA-256 digest that ends each frame: computeHash digests a byte array,
 * and checkHash splits a frame into its body and its trailing 32 bytes, then compares the body's
 * digest with them.
 */
package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The 32-byte SHA-256 that closes every SecureSmarts frame.
 */
public final class SstAlgorithmHash {
    public static final int HASH_LENGTH = 32;

    private SstAlgorithmHash() {
    }

    public static byte[] computeHash(byte[] data) throws SstException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256; the missing-algorithm case maps to code
            // 500.
            throw new SstException(500);
        }
    }

    /** Whether the last 32 bytes are the hash of everything before them. */
    public static boolean checkHash(byte[] frame) throws SstException {
        // A frame shorter than a hash gives false rather than an error; a frame of exactly 32
        // bytes is checked against the digest of an empty body.
        if (frame == null || frame.length < HASH_LENGTH) {
            return false;
        }
        byte[] body = Arrays.copyOfRange(frame, 0, frame.length - HASH_LENGTH);
        byte[] hash = Arrays.copyOfRange(frame, frame.length - HASH_LENGTH, frame.length);
        return Arrays.equals(computeHash(body), hash);
    }
}
