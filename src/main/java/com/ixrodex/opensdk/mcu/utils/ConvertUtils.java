/*
 * Byte and string helpers for the frame format. They give big-endian conversions between integers
 * and byte arrays, a checksum test for a received frame, and splitters that cut a buffer of
 * back-to-back frames apart using the 16-byte header and its length field in bytes 4 to 7.
 */
package com.ixrodex.opensdk.mcu.utils;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtils {
    public static byte[] shortToByteArray(short s) {
        byte[] shortBuf = new byte[2];
        for (int i = 0; i < 2; i++) {
            // i = 0 takes the high byte, so 0xFFA5 becomes {0xFF, 0xA5}.
            int offset = (shortBuf.length - 1 - i) * 8;
            shortBuf[i] = (byte) ((s >> offset) & 0xff);
        }
        return shortBuf;
    }

    public static short byteArrayToShort(byte[] b) {
        return (short) (b[1] & 0xff | (b[0] << 8 & 0xff00));
    }

    public static byte[] integerToByteArray(int s) {
        byte[] shortBuf = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (shortBuf.length - 1 - i) * 8;
            shortBuf[i] = (byte) ((s >> offset) & 0xff);
        }
        return shortBuf;
    }

    /**
     * Writes the low length bytes of s big-endian, so 300 with length 2 gives {0x01, 0x2C}.
     */
    public static byte[] integerToByteArray(int s, int length) {
        byte[] shortBuf = new byte[length];
        for (int i = 0; i < length; i++) {
            int offset = (shortBuf.length - 1 - i) * 8;
            shortBuf[i] = (byte) ((s >> offset) & 0xff);
        }
        return shortBuf;
    }

    public static int byteArrayToInteger(byte[] b) {
        // Reads only b[0] and b[1], and the result is unsigned, from 0 to 65535; {0x01, 0x2C}
        // gives 300.
        return b[1] & 0xFF | (b[0] << 8) & 0xFF00;
    }

    /**
     * Returns null for null, empty input or a length that is not a multiple of 8. Each 4-character
     * group becomes one lowercase hex digit, so "10101110" gives "ae".
     */
    public static String binaryString2hexString(String bString) {
        if (bString == null || bString.equals("") || bString.length() % 8 != 0)
            return null;
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }

    /**
     * Sums as signed values every byte after the 16-byte header except the last, keeps the low 8
     * bits by way of the binary and hex strings, and compares that with the last byte. For the
     * frame with payload 04 01 00 the sum is 0x1AE, which matches checksum 0xAE. Input shorter
     * than 16 bytes makes the array allocation throw.
     */
    public static boolean isComplete(byte[] command) {
        int data_sum = 0;
        byte[] temp_command = new byte[command.length - 16];
        System.arraycopy(command, 16, temp_command, 0, temp_command.length);
        for (int i = 0; i < temp_command.length - 1; ++i) {
            data_sum = data_sum + temp_command[i];
        }
        String temps = Integer.toBinaryString(data_sum);
        if (temps.length() < 9) {
            StringBuffer sb = new StringBuffer(temps);
            int len = 9 - temps.length();
            for (int i = 0; i < len; i++) {
                sb.insert(0, "0");
            }
            temps = sb.toString();
        }
        String temp = temps.substring(temps.length() - 8, temps.length());
        String temp2 = ConvertUtils.binaryString2hexString(temp);
        int temp3 = Integer.valueOf(temp2, 16);
        byte checkSum = (byte) temp3;

        return checkSum == command[command.length - 1];
    }

    /**
     * Repeats until fewer than 21 bytes remain, the next bytes are not A4 03, or the length field
     * is negative, and leftover bytes at that point are not returned. 21 is the 16-byte header
     * plus the 5 bytes of frame head, ack flag and mmnn.
     */
    public static List<Byte[]> returnListByte(byte[] totalMessage) {
        List<Byte[]> lists = new ArrayList<>();

        boolean flag = true;
        while (flag) {
            if (totalMessage.length < 21) {
                flag = false;
                continue;
            }
            if (!(totalMessage[0] == (byte) 0xA4 && totalMessage[1] == (byte) 0x03)) {
                flag = false;
                continue;
            }

            int messageLength = (totalMessage[7] & 0xFF) | (totalMessage[6] & 0xFF) << 8 |
                    (totalMessage[5] & 0xFF) << 16 | (totalMessage[4] & 0xFF) << 24;

            if (messageLength < 0) {
                flag = false;
                continue;
            }
            byte[] message;
            // A declared length larger than what remains adds the whole remainder as one frame and
            // ends the scan.
            if (messageLength > totalMessage.length - 16) {
                flag = false;
                message = totalMessage;
            } else {
                // Two 25-byte frames back to back each declare length 9, so each copy takes 25
                // bytes and the list holds two frames.
                message = new byte[messageLength + 16];
                System.arraycopy(totalMessage, 0, message, 0, message.length);
                byte[] temp = new byte[totalMessage.length - message.length];
                System.arraycopy(totalMessage, message.length, temp, 0, temp.length);
                totalMessage = temp;
            }

            Byte[] bytes = new Byte[message.length];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = message[i];
            }

            lists.add(bytes);
        }
        return lists;
    }

    /**
     * Splits frames the same way as returnListByte, except that it accepts buffers down to 16
     * bytes, a bare header.
     */
    public static List<Byte[]> returnBytes(byte[] totalMessage) {

        List<Byte[]> lists = new ArrayList<>();
        boolean flag = true;
        while (flag) {
            if (totalMessage.length < 16) {
                flag = false;
                continue;
            }

            //校验A4和03
            if (!(totalMessage[0] == (byte) 0xA4 && totalMessage[1] == 0x03)) {

                flag = false;
                continue;
            }
            //获取了数据段的数据
            int messageLength = (totalMessage[7] & 0xFF) | (totalMessage[6] & 0xFF) << 8 |
                    (totalMessage[5] & 0xFF) << 16 | (totalMessage[4] & 0xFF) << 24;

            if (messageLength < 0) {
                flag = false;
                continue;
            }
            byte[] message;
            if (messageLength > totalMessage.length - 16) {
                flag = false;
                message = totalMessage;
            } else {
                message = new byte[messageLength + 16];
                System.arraycopy(totalMessage, 0, message, 0, message.length);
                byte[] temp = new byte[totalMessage.length - message.length];
                System.arraycopy(totalMessage, message.length, temp, 0, temp.length);
                totalMessage = temp;
            }

            Byte[] bytes = new Byte[message.length];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = message[i];
            }

            lists.add(bytes);
        }
        return lists;
    }
}
