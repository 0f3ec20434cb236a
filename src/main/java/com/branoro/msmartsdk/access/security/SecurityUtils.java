package com.branoro.msmartsdk.access.security;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

/**
 * AES-128 of the cloud fields that travel encrypted with the data key (SNs, transparent data).
 */
public final class SecurityUtils {
    private SecurityUtils() {
    }

    public static String encodeAES128(String data, String key) {
        return EncodeAndDecodeUtils.getInstance().encodeAES(data, key);
    }

    public static String decodeAES128(String data, String key) {
        return EncodeAndDecodeUtils.getInstance().decodeAES(data, key);
    }
}
