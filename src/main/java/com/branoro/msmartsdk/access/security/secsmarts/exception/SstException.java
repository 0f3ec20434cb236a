package com.branoro.msmartsdk.access.security.secsmarts.exception;

/**
 * A failure of the SecureSmarts LAN security, with its code (e.g. 214 bad packet, 331/332 hash
 * mismatch, 34/35 replayed count, 11 no UDP key).
 */
public class SstException extends Exception {
    private final int code;

    public SstException(int code) {
        super("SST error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
