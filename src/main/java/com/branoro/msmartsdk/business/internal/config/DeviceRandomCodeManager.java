/*
 * Makes 16-value random codes for device configuration: two random bytes followed by the first 14
 * bytes of an MD5 digest of the router's 6 MAC bytes joined with the UTF-8 password. Every code
 * issued is stored in a static map with its creation time, and a new code that matches one issued
 * within the last two minutes is thrown away and made again. Hex helpers turn a code into the
 * string form used as the map key and by callers.
 */
package com.branoro.msmartsdk.business.internal.config;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class DeviceRandomCodeManager {


    private DeviceRandomCodeManager() {
    }

    private static final String logTag = DeviceRandomCodeManager.class.getSimpleName();
    /**
     * 120000 ms; a code counts as in use for this long after it is issued.
     */
    private static final int REFRESH_INTERVAL = 1000 * 60 * 2;


    // 随机码及其生成时间由Map统一管理
    private static Map<String, Long> codeTimestamps = new HashMap();
    private static DeviceRandomCodeManager instance;


    public static DeviceRandomCodeManager getInstance() {
        if (instance == null) {
            synchronized (DeviceRandomCodeManager.class) {
                instance = new DeviceRandomCodeManager();
            }
        }
        return instance;
    }


    /**
     * 是否需要刷新（为空或已超过有效期）
     */
    public boolean isNeedToRefresh(int[] randomArray) {
        // A null array becomes the key "", so containsKey cannot throw; the result is true for
        // null, for an unknown code, or for one older than two minutes.
        String key = convertRandomArrayToString(randomArray);
        return randomArray == null || !codeTimestamps.containsKey(key) ||
                (System.currentTimeMillis() - codeTimestamps.get(key) > REFRESH_INTERVAL);

    }

    /**
     * 随机码创建管理 <br/>
     * 方法会间接调用到自身（如果新生成的随机码重复）<br/>
     * 需要自己避免调用此方法不会死循环
     *
     * @param bssid    作为头部原始数据
     * @param wifiPass 作为尾部原始数据
     * @return randomCode
     */
    public int[] getRandomCode(String bssid, String wifiPass) {

        int[] randomCode = new int[16];
        // With either input null, sixteen zeros are returned and nothing is recorded in the map.
        if (null == bssid || null == wifiPass) return randomCode;

        // Util.getMacBytes must give at least 6 bytes, or the copy below throws.
        byte[] headArrayOriginal = Util.getMacBytes(bssid);
        byte[] endArrayOriginal = new byte[0];
        try {
            // If this ever fails, the password part stays empty and only the 6 MAC bytes are
            // hashed.
            endArrayOriginal = wifiPass.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(logTag, "create random code failed : " + e.getMessage());
        }

        // concat
        byte[] newSource = new byte[endArrayOriginal.length + 6];
        // The buffer is 6 MAC bytes plus the password bytes; for example, an 8-character ASCII
        // password gives 14 bytes.
        System.arraycopy(headArrayOriginal, 0, newSource, 0, 6);
        System.arraycopy(endArrayOriginal, 0, newSource, 6, endArrayOriginal.length);
        // 原始数据含密码，只输出长度
        LogUtils.i(logTag, "newSource length: " + newSource.length);

        // 对拼接数据做MD5
        byte[] md5Array = EncodeAndDecodeUtils.getInstance().encodeMD5(newSource);
        LogUtils.i(logTag, "md5Array length: " + md5Array.length);
        // Two random leading bytes make repeat calls with the same BSSID and password give
        // different codes, allowing 65536 variants of the same digest.
        Random random = new Random();
        byte[] bytes = new byte[2];
        random.nextBytes(bytes);

        //前两个byte为随机数，后14个为md5 的前14个字节（16进制数）
        for (int i = 0; i < 16; i++) {
            // Values 0 and 1 come from the random bytes, and values 2 to 15 from digest bytes 0 to
            // 13, each widened to 0..255.
            if (i < 2) {
                randomCode[i] = toUnsignedInt(bytes[i]);
            } else {
                randomCode[i] = toUnsignedInt(md5Array[i - 2]);
            }
        }

        String codeKey = convertRandomArrayToString(randomCode);
        long now = System.currentTimeMillis();
        // Expired entries are pruned first, so the map only holds codes younger than two minutes
        // before the repeat check.
        Iterator<Map.Entry<String, Long>> it = codeTimestamps.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue() > REFRESH_INTERVAL) it.remove();
        }
        if (codeTimestamps.containsKey(codeKey)) {
            if (System.currentTimeMillis() - codeTimestamps.get(codeKey) <= REFRESH_INTERVAL) {
                LogUtils.w(logTag, "repeat:0");
                // On a repeat within the window, the method calls itself, which draws new random
                // bytes and tries again.
                return getRandomCode(bssid, wifiPass);
            } else {
                codeTimestamps.remove(codeKey);
                codeTimestamps.put(codeKey, System.currentTimeMillis());
            }
        } else {
            codeTimestamps.put(codeKey, System.currentTimeMillis());
        }
        LogUtils.i(logTag, "put into mapping table");
        return randomCode;
    }

    /**
     * Narrowing back to byte keeps the same bit pattern, so 255 becomes -1.
     */
    public byte[] getRandomCodeByte(String bssid, String wifiPass) {
        int[] randomCode = getRandomCode(bssid, wifiPass);
        byte[] randomCodeByte = new byte[randomCode.length];
        for (int i = 0; i < randomCodeByte.length; i++) {
            randomCodeByte[i] = (byte) randomCode[i];
        }
        return randomCodeByte;
    }

    /**
     * Writes two lowercase hex digits per value, so 10 gives "0a" and 171 gives "ab"; a 16-value
     * code gives 32 characters, the form used as map keys.
     */
    public String convertRandomArrayToString(int[] randomArray) {

        if (null == randomArray) return "";

        StringBuilder sb = new StringBuilder();
        for (int item : randomArray) {
            if (item < 16) {
                sb.append("0" + Integer.toHexString(item));
            } else {
                sb.append(Integer.toHexString(item));
            }
        }
        return sb.toString();
    }

    public String convertRandomArrayToString(byte[] randomArray) {
        if (null == randomArray) return "";
        StringBuilder sb = new StringBuilder();
        for (byte item : randomArray) {
            // Masking with 0xFF turns -1 into 255, so this gives the same string as the int
            // version for the same code.
            int value = item & 0xFF;
            if (value < 16) {
                sb.append("0" + Integer.toHexString(value));
            } else {
                sb.append(Integer.toHexString(value));
            }
        }
        return sb.toString();
    }


    private static int toUnsignedInt(byte data) {
        // For example, -128 becomes 128 and -1 becomes 255; non-negative bytes are unchanged.
        if (data < 0) return data + 256;
        else return data;
    }

    public byte[] initRandomCode() {
        byte[] bytes = new byte[16];
        String src = "012456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random rand = new Random();
        // 随机产生16位字符
        for (int i = 0; i < 16; i++) {
            // Each of the 16 bytes is one character picked uniformly from src, so the result is
            // plain ASCII.
            bytes[i] = (byte) src.charAt(rand.nextInt(src.length()));
        }
        return bytes;
    }

}
