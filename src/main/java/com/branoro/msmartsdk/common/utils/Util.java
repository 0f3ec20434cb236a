/*
 * Static helpers for SHA-256 to hex, JSON to map, big-endian int and short packing, hex, decimal
 * and BCD text, and the rules tying hotspot SSIDs, serial numbers, device ids and QR codes
 * together. Hex conversion is delegated to SstUtil and several JSON and decimal helpers to
 * Utility, so their exact output is set there. SSIDs have the form prefix, two hex digits of the
 * type, "_", last four SN characters.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.b2blibs.viewmodel.Utility;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * General helpers of the SDK: request signing, byte and hex conversion, device ids and SSIDs
 * from SNs and QR codes.
 */
public final class Util {
    /** SSIDs of the devices' hotspots: prefix, two hex digits of the type, "_", last 4 of the SN. */
    private static final String SSID_PREFIX = "vendor_";
    /**
     * Mode suffixes recognised only at the very end of a QR code; getQRCodeWithoutMode tries them
     * in this order and strips the first that matches.
     */
    private static final String MODE_MSC = "&mode=1";
    private static final String MODE_ON_TYPE_AP = "&mode=2";
    private static final String MODE_ON_TYPE_MSC = "&mode=3";

    private Util() {
    }

    public static String encodeSHA256(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The source is hashed as UTF-8 bytes; the checked exception is rethrown unchecked
            // since SHA-256 is a standard algorithm of every Java platform.
            return bytesToHexString(digest.digest(source.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, Object> jsonToMap(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        // Only top-level keys are copied; nested objects and arrays stay as org.json values, and
        // malformed text throws JSONException from the constructor.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.get(key));
        }
        return map;
    }

    public static String jsonObjectToAppendString(JSONObject jsonObject) throws JSONException {
        return Utility.jsonObjectToAppendString(jsonObject);
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int bytesToInt(byte[] bytes) {
        // Each byte is masked with 0xff so a negative byte does not sign-extend over the others;
        // {0xff, 0, 0, 0} gives 0xff000000, i.e. -16777216.
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    public static byte[] shortToByte(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static short byteToShort(byte[] bytes) {
        return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
    }

    public static short intToShort(Integer value) {
        // Keeps only the low 16 bits, so 70000 becomes 4464; a null value throws on unboxing.
        return value.shortValue();
    }

    public static int shortToInt(short value) {
        return value & 0xffff;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return SstUtil.bytesToHexString(bytes);
    }

    /** Upper-case hex without separators. */
    public static String bytesToHexString2(byte[] bytes) {
        String hex = bytesToHexString(bytes);
        return hex == null ? null : hex.toUpperCase();
    }

    public static String bytesToSpaceHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A space goes before every byte but the first, so {0x0a, 0xff} gives "0a ff" and an
            // empty array gives "".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(byteToHexString(b));
        }
        return sb.toString();
    }

    public static String bytesToDecString(byte[] bytes) {
        return Utility.bytesToDecString(bytes);
    }

    public static byte[] decStringToBytes(String str) {
        return Utility.decStringToBytes(str);
    }

    public static String byteToHexString(byte b) {
        return String.format("%02x", b & 0xff);
    }

    public static byte[] hexStringToBytes(String hex) {
        return SstUtil.hexStringToBytes(hex);
    }

    public static byte hexStringToByte(String hex) {
        // Removes any 0x or 0X; other non-hex text throws NumberFormatException, and values above
        // ff are cut to their low byte.
        return (byte) Integer.parseInt(hex.replace("0x", "").replace("0X", ""), 16);
    }

    public static String hexToDecString(String hex) {
        return new BigInteger(hex, 16).toString();
    }

    /** Decimal id to the 12 hex digits (6 bytes) of the datagram's device id. */
    public static String decToHexString(String dec) {
        return String.format("%012x", new BigInteger(dec));
    }

    public static String intArrayToHexString(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int value : values) {
            sb.append(String.format("%02x", value & 0xff));
        }
        return sb.toString();
    }

    public static String bcd2Str(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte gives its high nibble then its low nibble as decimal numbers, so {0x12,
            // 0x34} gives "1234".
            sb.append((b & 0xf0) >>> 4).append(b & 0x0f);
        }
        return sb.toString();
    }

    /** "aa:bb:cc:dd:ee:ff" (or without separators) to its 6 bytes. */
    public static byte[] getMacBytes(String mac) {
        return hexStringToBytes(mac.replace(":", "").replace("-", ""));
    }

    /** Decimal device id made from the hotspot SSID and the SN, for a device seen only on the WAN. */
    public static String getDeviceId(String ssid, String sn) {
        byte[] id = new byte[6];
        // The 6 bytes are the big-endian hash of the SN followed by the low 16 bits of the SSID's
        // hash, a null string counting as hash 0; their hex is then read as one unsigned number
        // and written in decimal.
        System.arraycopy(intToBytes(sn == null ? 0 : sn.hashCode()), 0, id, 0, 4);
        System.arraycopy(shortToByte((short) (ssid == null ? 0 : ssid.hashCode())), 0, id, 4, 2);
        return hexToDecString(bytesToHexString(id));
    }

    public static byte getDeviceTypeFromSSID(String ssid) {
        // Needs the prefix and at least two characters after it; anything else, or two non-hex
        // characters, yields 0, e.g. vendor_ac_1234 gives (byte) 0xac.
        if (ssid == null || !ssid.startsWith(SSID_PREFIX) || ssid.length() < SSID_PREFIX.length() + 2) {
            return 0;
        }
        try {
            return hexStringToByte(ssid.substring(SSID_PREFIX.length(), SSID_PREFIX.length() + 2));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getSSIDFromSN(String sn, byte type) {
        if (sn == null || sn.length() < 4) {
            return null;
        }
        // An SN ending in 1234 with type 0x0a gives vendor_0a_1234; SNs shorter than 4 characters
        // yield null.
        return SSID_PREFIX + byteToHexString(type) + "_" + sn.substring(sn.length() - 4);
    }

    public static String getSNFromQRCode(String qrCode) {
        String code = getQRCodeWithoutMode(qrCode);
        // After the mode suffix is removed, a 22-character code is returned as it is, a code
        // longer than 32 gives its last 32 (a 40-character code gives characters 9 to 40), and any
        // other length is returned whole.
        if (code.length() == 22) {
            return code;
        }
        return code.length() > 32 ? code.substring(code.length() - 32) : code;
    }

    public static String getQRCodeWithoutMode(String qrCode) {
        for (String mode : new String[]{MODE_MSC, MODE_ON_TYPE_AP, MODE_ON_TYPE_MSC}) {
            if (qrCode.endsWith(mode)) {
                return qrCode.substring(0, qrCode.length() - mode.length());
            }
        }
        return qrCode;
    }

    public static boolean isQRCodeValid(String qrCode) {
        return qrCode != null && Utility.getSSIDFromQRCode(qrCode).length() > 0;
    }

    public static boolean isQRCodeMSC(String qrCode) {
        // Checks only the suffix, unlike the two checks below, which also require the code without
        // its suffix to pass isQRCodeValid.
        return qrCode != null && qrCode.endsWith(MODE_MSC);
    }

    public static boolean isOnTypeApQRCode(String qrCode) {
        return qrCode != null && qrCode.endsWith(MODE_ON_TYPE_AP) && isQRCodeValid(getQRCodeWithoutMode(qrCode));
    }

    public static boolean isOnTypeMSCQRCode(String qrCode) {
        return qrCode != null && qrCode.endsWith(MODE_ON_TYPE_MSC) && isQRCodeValid(getQRCodeWithoutMode(qrCode));
    }
}
