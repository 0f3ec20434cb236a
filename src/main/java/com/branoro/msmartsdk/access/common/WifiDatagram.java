/*
 * Builds and parses the LAN protocol frame: a 40-byte fixed header, an optional body and a 16-byte
 * signature trailer, so the total length is 56 plus the body length. buildDatagram fills the
 * fields from a request and can AES-encrypt the body. It then calls encodeToBytes to lay out the
 * frame and cache it. parseDataBytes goes the other way, splitting a received frame and decrypting
 * its body when the encrypt flag says so. toBytes hands out the cached frame, and MESSAGE_ID is a
 * process-wide counter for message IDs.
 */
package com.branoro.msmartsdk.access.common;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 协议消息包
 */

public final class WifiDatagram {

    public static final byte SING_TYPE_NONE = 0x0;
    public static final byte SING_TYPE_MD5 = 0x1;
    public static final byte ENCRYPT_TYPE_NONE = 0x0;
    public static final byte ENCRYPT_TYPE_AES128 = 0x1;
    /**
     * Shared by all instances and threads; it starts at 1, and the atomic increment in
     * createMessageID gives each caller a distinct value until the int wraps.
     */
    public static final AtomicInteger MESSAGE_ID = new AtomicInteger(1);
    private byte[] header = {0x5A, 0x5A}; // 0x5A5A 2个字节
    private byte version = 0x1; //版本号  1个字节
    /**
     * Packed with signType into byte 3 of the frame: the encrypt type sits in the low nibble and
     * the sign type in the high nibble.
     */
    private byte encryptType; //加密类型  低四位
    private byte signType; //指令签名   高四位
    /**
     * Set only by encodeToBytes or parseDataBytes; it is 0 until one of them runs.
     */
    private short length; //消息总长度  2个字节
    private short msgType; //指令type  2个字节
    private int msgID; //唯一标识  4个字节
    private byte[] timestamp; //时间戳 8个字节
    private byte[] devID; //设备ID   6个字节
    private byte[] respTimeout; //响应超时设置    2个字节
    private byte[] senderMac = new byte[6];  //发送者Mac  6个字节
    private byte[] receiverMac = new byte[6];  //接收者Mac  6个字节
    private byte[] body; //消息内容 不定长度
    private byte[] signature; //签名  16个字节
    /**
     * Holds the frame once it has been built or parsed; after that the setters no longer change
     * what toBytes returns.
     */
    private byte[] cachedBytes;

    public final byte getEncryptType() {
        return encryptType;
    }

    public final void setEncryptType(byte encryptType) {
        this.encryptType = encryptType;
    }

    public final byte getSignType() {
        return signType;
    }

    public final void setSignType(byte signType) {
        this.signType = signType;
    }

    public final short getLength() {
        return length;
    }

    public final short getMsgType() {
        return msgType;
    }

    public final void setMsgType(short msgType) {
        this.msgType = msgType;
    }

    public final int getMsgID() {
        return msgID;
    }

    public final void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public final byte[] getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(byte[] timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The 6 stored bytes become a hex string and then a decimal string, the opposite direction of
     * the decimal-to-hex conversion in buildDatagram.
     */
    public final String getDevID() {
        return Util.hexToDecString(Util.bytesToHexString(devID));
    }

    public final void setDevID(byte[] devID) {
        this.devID = devID;
    }

    public final byte[] getRespTimeout() {
        return respTimeout;
    }

    public final void setRespTimeout(byte[] respTimeout) {
        this.respTimeout = respTimeout;
    }

    public final byte[] getBody() {
        return body;
    }

    public final void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Looks only at the argument, not at this datagram's msgType, and is true for type 68 alone.
     */
    public final boolean needResponse(short type) {

        if (type == 68) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Encodes at most once while a non-empty cache exists; for a parsed datagram it returns the
     * exact received bytes, with the body still encrypted.
     */
    public final byte[] toBytes() {
        if (cachedBytes == null || cachedBytes.length == 0) {
            cachedBytes = encodeToBytes();
        }
        return cachedBytes;
    }


    /**
     * Recomputes length and takes a fresh timestamp on every call, then replaces cachedBytes.
     * devID, respTimeout and msgType must be set first, because a null devID or respTimeout makes
     * its arraycopy throw. Worked size: a 10-byte body gives 40 + 10 + 16 = 66 bytes, with the
     * body at 40..49 and the signature at 50..65.
     */
    public final byte[] encodeToBytes() {
        int len = 40;
        len += (body == null) ? 0 : body.length;
        len += 16;
        this.length = (short) len; //带签名16个字节
        this.timestamp = getTimeStamp();
        byte[] data = new byte[length];
        System.arraycopy(header, 0, data, 0, 2); //帧头 2个字节
        data[2] = version; //版本号  1个字节
        // Example: MD5 signing with AES gives (1 << 4) | 1 = 0x11, and no signing with no
        // encryption gives 0x00.
        byte encryptAndSingType = (byte) (signType << 4 | encryptType);
        data[3] = encryptAndSingType; //指令签名  高四位
        System.arraycopy(Util.shortToByte(length), 0,
                data, 4, 2); //消息总长度  2个字节
        System.arraycopy(Util.shortToByte(msgType), 0,
                data, 6, 2); //指令type  2个字节
        System.arraycopy(Util.intToBytes(msgID), 0,
                data, 8, 4); //唯一标识  4个字节
        System.arraycopy(timestamp, 0,
                data, 12, 8); //时间戳 8个字节
        System.arraycopy(devID, 0, data, 20, 6); //设备ID   6个字节
        System.arraycopy(this.respTimeout, 0, data, 26, 2); //响应超时设置    2个字节
        System.arraycopy(senderMac, 0, data, 28, 6); //发送者Mac  6个字节
        System.arraycopy(receiverMac, 0, data, 34, 6); //接收者Mac  6个字节
        if (body != null && body.length > 0) {
            System.arraycopy(body, 0, data, 40, body.length); //消息内容  不定长度
        }
        //签名 16个字节
        this.signature = new byte[16];
        // The MD5 covers every byte before the trailer, header and body alike. A digest shorter
        // than 16 bytes leaves the rest of the trailer zero, and an unsigned frame carries 16 zero
        // bytes.
        if (SING_TYPE_MD5 == signType) {
            byte[] dts = Arrays.copyOfRange(data, 0, length - 16);
            byte[] signdata = EncodeAndDecodeUtils.getInstance().emd5WithoutKey(dts);
            int signLen = 16;
            if (signdata.length < 16) {
                signLen = signdata.length;
            }
            System.arraycopy(signdata, 0, signature, 0, signLen);
        }
        if (signature != null) {
            System.arraycopy(signature, 0, data, this.length - 16, 16); //签名 16个字节
        }
        this.cachedBytes = data;
        return data;
    }


    /**
     * @return 返回消息包
     */
    public static WifiDatagram parseDataBytes(byte[] bytes) {
        // Any input shorter than 46 bytes, or not starting with 0x5A 0x5A, yields null.
        if (bytes == null || bytes.length < 46) {
            return null;
        }
        if (!(0x5A == bytes[0] && 0x5A == bytes[1])){
            return null;
        }
        WifiDatagram dg = null;
        try {
            dg = new WifiDatagram();
            dg.header = new byte[]{bytes[0], bytes[1]};
            dg.version = bytes[2];
            // encryptType briefly holds the raw byte 3 so both nibbles can be split from it. The &
            // 0x0F mask also removes sign extension: a raw 0xF1 gives signType 15 and encryptType
            // 1.
            dg.encryptType = bytes[3];
            dg.signType = (byte) ((dg.encryptType >> 4) & 0x0F); //取高四位，
            dg.encryptType = (byte) (dg.encryptType & 0x0F); //取低四位
            byte[] len = new byte[]{bytes[4], bytes[5]};
            dg.length = Util.byteToShort(len);
            byte[] type = new byte[]{bytes[6], bytes[7]};
            dg.msgType = Util.byteToShort(type);
            byte[] msgIDByte = new byte[]{bytes[8], bytes[9], bytes[10], bytes[11]};
            dg.msgID = Util.bytesToInt(msgIDByte);
            //时间戳
            dg.timestamp = Arrays.copyOfRange(bytes, 12, 20);
            //devId
            dg.devID = Arrays.copyOfRange(bytes, 20, 26);
            //respTimeOut
            byte[] timeOutByte = new byte[]{bytes[26], bytes[27]};
            dg.respTimeout = timeOutByte;
            //senderMac
            dg.senderMac = Arrays.copyOfRange(bytes, 28, 34);
            // encodeToBytes always leaves the 16 signature bytes, signed or not
            int bodyLength = bytes.length - 40 - 16; // 消息头 40 个字节 + 签名 16 个字节
            byte[] body = new byte[bodyLength];
            System.arraycopy(bytes, 40, body, 0, body.length);
            if (body != null && body.length > 0) {
                // Only encrypt type 1 is decrypted; any other value keeps the body bytes as
                // received.
                if (dg.encryptType == ENCRYPT_TYPE_AES128){
                    dg.body = EncodeAndDecodeUtils.getInstance().daes32WithoutKey(body);
                }else{
                    dg.body = body;
                }
            } else {
                dg.body = null;
            }
            // For unsigned frames the signature stays null, and the trailer is not compared
            // against a digest here.
            if (dg.signType != SING_TYPE_NONE) {
                byte[] signature = new byte[16];
                System.arraycopy(bytes, bytes.length - 16, signature, 0, 16);
                dg.signature = signature;
            }
            // Caches the input array itself, so toBytes returns the caller's own array.
            dg.cachedBytes = bytes;
        } catch (Exception e) {
            e.printStackTrace();
            dg = null;
        }

        return dg;
    }

    /**
     * Returns null when deviceId is empty or when any step throws. When encryption is requested,
     * the stored body is ciphertext, so getBody gives encrypted bytes on a built datagram but
     * plain bytes on a parsed one.
     */
    public static WifiDatagram buildDatagram(byte[] data, short messageType, int messageId,
                                             String deviceId, boolean needSign, boolean needEncrypt) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        WifiDatagram dg = null;
        try {
            dg = new WifiDatagram();
            dg.encryptType = needEncrypt ? ENCRYPT_TYPE_AES128 : ENCRYPT_TYPE_NONE;
            dg.signType = needSign ? SING_TYPE_MD5 : SING_TYPE_NONE;
            dg.msgType = messageType;
            dg.msgID = messageId;
            //DevId
            String deviceIdStr = Util.decToHexString(deviceId);
            byte[] deviceIdByte = Util.hexStringToBytes(deviceIdStr);
            dg.devID = new byte[6];
            // The device ID bytes are copied left-aligned into 6 bytes. A 3-byte result fills
            // positions 0 to 2 and leaves 3 to 5 zero, and anything past 6 bytes is dropped.
            int length = deviceIdByte.length < dg.devID.length ? deviceIdByte.length : dg.devID.length;
            System.arraycopy(deviceIdByte, 0, dg.devID, 0, length);
            //RespTimeout
            dg.respTimeout = new byte[2];
            // A null or empty data array leaves body null, so the frame is only header plus
            // signature.
            if (data != null) {
                byte[] body = Arrays.copyOfRange(data, 0, data.length);
                if (body != null && body.length > 0) {
                    if (dg.encryptType == ENCRYPT_TYPE_AES128){
                        dg.body = EncodeAndDecodeUtils.getInstance().eaes32WithoutKey(body);
                    }else{
                        dg.body = body;
                    }
                }
            }
            // Encoding here fills length and cachedBytes, so the returned datagram is ready for
            // toBytes.
            dg.encodeToBytes();
        } catch (Exception e) {
            e.printStackTrace();
            dg = null;
        }
        return dg;
    }

    /**
     * Bytes are filled from the last one down: the first two digits of the four-digit year go in
     * byte 7 and the last two in byte 6. Bytes 5 to 0 then take the Calendar MONTH, DAY_OF_MONTH,
     * HOUR, MINUTE, SECOND and MILLISECOND values, each cast to a byte.
     */
    public static byte[] getTimeStamp() {
        byte[] result = new byte[8];
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        result[7] = (byte) Integer.parseInt(year.substring(0, 2));
        result[6] = (byte) Integer.parseInt(year.substring(2, 4));
        result[5] = (byte) (calendar.get(Calendar.MONTH));
        result[4] = (byte) (calendar.get(Calendar.DAY_OF_MONTH));
        result[3] = (byte) (calendar.get(Calendar.HOUR));
        result[2] = (byte) (calendar.get(Calendar.MINUTE));
        result[1] = (byte) (calendar.get(Calendar.SECOND));
        result[0] = (byte) (calendar.get(Calendar.MILLISECOND));
        return result;
    }

    /**
     * Returns the current counter value and then advances it, so the first call in a process
     * returns 1.
     */
    public static int createMessageID() {
        return MESSAGE_ID.getAndIncrement();
    }

}
