/*
 * Serializes Wi-Fi credentials into a flat array: a 16-byte auth key, then four fields, each after
 * a one-byte length: UTF-8 SSID, password, 6-byte BSSID MAC and GBK SSID. Null or empty strings
 * get a zero length byte and no data. Returns null if an SSID charset is unsupported.
 */
package com.branoro.msmartsdk.access.local.request;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * 函数名：wifi配置请求
 * </p>
 */
public class WifiConfigRequest {

    private static final String TAG = WifiConfigRequest.class.getSimpleName();

    private String ssid;
    private String password;
    private String bssid;
    private byte[] authKey;

    public WifiConfigRequest(String ssid, String password, String bssid, byte[] authKey) {
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
        this.authKey = authKey;
    }

    /**
     * Example: SSID "Home", an 8-byte password and a BSSID give 16+4+8+6+4+4 = 42 bytes, with
     * length bytes at offsets 16, 21, 30 and 37.
     */
    public byte[] toBytes() {
        int utf8SsidLength = 0;
        byte[] utf8Ssid = null;
        if (!TextUtils.isEmpty(ssid)) {
            try {
                utf8Ssid = ssid.getBytes("UTF-8");
                utf8SsidLength = utf8Ssid.length;
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, e.getMessage());
                return null;
            }
        }

        int gbkSsidLength = 0;
        byte[] gbkSsid = null;
        if (!TextUtils.isEmpty(ssid)) {
            try {
                gbkSsid = ssid.getBytes("GBK");
                gbkSsidLength = gbkSsid.length;
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, e.getMessage());
                return null;
            }
        }
        // The password uses the platform default charset, not UTF-8.
        byte[] passwordBytes = TextUtils.isEmpty(password) ? null : password.getBytes();
        int passwordLength = passwordBytes == null ? 0 : passwordBytes.length;
        // A BSSID always takes exactly 6 bytes, produced by Util.getMacBytes.
        int macLength = TextUtils.isEmpty(bssid) ? 0 : 6;
        // 前16字节为authKey，其后每个字段前带1字节长度
        byte[] data = new byte[16 + utf8SsidLength + passwordLength + macLength + 4 + gbkSsidLength];
        // authKey must hold at least 16 bytes; only the first 16 are copied.
        System.arraycopy(authKey, 0, data, 0, 16);
        int offset = 16;
        // Each length is cast to a single byte.
        data[offset] = (byte) utf8SsidLength;
        offset++;
        if (utf8SsidLength > 0)
            System.arraycopy(utf8Ssid, 0, data, offset, utf8SsidLength);
        offset += utf8SsidLength;
        data[offset] = (byte) passwordLength;
        offset++;
        if (passwordLength > 0)
            System.arraycopy(passwordBytes, 0, data, offset, passwordLength);
        offset += passwordLength;
        data[offset] = (byte) macLength;
        offset++;
        if (macLength > 0)
            System.arraycopy(Util.getMacBytes(bssid), 0, data, offset, macLength);
        offset += macLength;
        // The last field, so the offset is not advanced after it.
        data[offset] = (byte) gbkSsidLength;
        offset++;
        if (gbkSsidLength > 0)
            System.arraycopy(gbkSsid, 0, data, offset, gbkSsidLength);

        return data;
    }

}
