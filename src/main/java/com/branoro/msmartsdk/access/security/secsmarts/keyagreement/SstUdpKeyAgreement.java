package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * UDP key of a device: both sides derive it, without an exchange, as the first 16 bytes of
 * SHA-256(K1 + token) (K1 and token from the cloud, or the default K1 and no token). The key
 * is kept on the device.
 */
public class SstUdpKeyAgreement {

    public String doKeyAgree(SstDevice device, int port) throws SstException {
        return derive(device, device.getK1(), device.getToken());
    }

    public String doKeyAgree(SstWifiInfo wifi, SstDevice device, int port) throws SstException {
        return derive(device, defaultK1(wifi, device), null);
    }

    private static String derive(SstDevice device, String k1Hex, String token) throws SstException {
        if (k1Hex == null) {
            throw new SstException(11);
        }
        byte[] source = SstUtil.hexStringToBytes(k1Hex);
        if (token != null && !token.isEmpty()) {
            source = SstUtil.mergeArray(source, SstUtil.hexStringToBytes(token));
        }
        String key = SstUtil.bytesToHexString(Arrays.copyOf(SstAlgorithmHash.computeHash(source), 16));
        device.setUdpKey(key);
        return key;
    }

    /** K1 without the cloud: 16 bytes of SHA-256 of the router's SSID and password (else the SN). */
    static String defaultK1(SstWifiInfo wifi, SstDevice device) throws SstException {
        String seed = wifi != null ? wifi.getSsid() + wifi.getPassword() : device.getSn();
        if (seed == null) {
            return null;
        }
        byte[] hash = SstAlgorithmHash.computeHash(seed.getBytes(Charset.forName("UTF-8")));
        return SstUtil.bytesToHexString(Arrays.copyOf(hash, 16));
    }
}
