/*
 * Frames and unframes packets of the secure-smart protocol over UDP and TCP. On send, msg2UdpSst
 * and msg2TcpSst put a two-byte counter before the payload, pad it and add a six-byte header from
 * buildHeader. They then hash header plus padded plaintext, AES-encrypt the padded block and emit
 * header|ciphertext|hash. On receive, udpPacketAnalyze and tcpDataAnalyze split frames with
 * SstAnalyze, decrypt, rebuild that same plaintext layout to verify the hash, check the counter
 * and strip counter and padding. Device state lives in the shared SstDeviceManager singleton and
 * TCP counters in SstSocket, so both directions must use the same device and socket objects.
 */
package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import android.annotation.SuppressLint;
import android.util.Log;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstKeyAgreeMsgDealer;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstSetting;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.net.DatagramPacket;
import java.util.Arrays;

/**
 * 
 * @Description 安全产品线算法
 *
 */
public class SstPacketAnalyze {
    
    
    /**
     * Process-wide singleton shared with other code: clearing a device here removes the state
     * every caller sees.
     */
    private SstDeviceManager deviceManager = SstDeviceManager.getInstance();
    /**
     * Two-byte mark that starts every framed packet; buildHeader copies it into header bytes 0–1
     * and the receive paths test for it.
     */
    public final byte [] MARK = new byte[]{(byte)(0x83),(byte)(0x70)};
    //判断是否Securesmart包
    public boolean isSstPackage(byte[] sstBuf){
        // Null and one-byte buffers are rejected first, so compareBytes only ever sees at least
        // two bytes.
        if (sstBuf != null && sstBuf.length >= 2 && SstUtil.compareBytes(MARK, sstBuf)){
           return true;
        }else {
            return false;
        }
    }
    
    //UDP的解包
    @SuppressLint("NewApi")
    public boolean udpPacketAnalyze(DatagramPacket packet) throws SstException {
        // Trims to the received length, since the packet's backing buffer can be larger than the
        // datagram.
        byte[] ackData =Arrays.copyOfRange(packet.getData(),0, packet.getLength());
        
        // copyOfRange zero-fills past the end, so a 0- or 1-byte datagram yields a mark of 00 00
        // and goes to the legacy branch instead of throwing.
        byte[] mark =Arrays.copyOfRange(ackData, 0, 2);
        //ACK data's IP
        String ip = packet.getAddress().getHostAddress();
        //根据ip获得设备
        SstDevice mSstDevice = deviceManager.getDeviceByIp(ip);
        // An unknown IP gets a device record on first contact, so the later lookup by the same IP
        // in the encrypted branch finds it.
        if (mSstDevice == null) {
            //第一次则添加新设置
            mSstDevice = deviceManager.addDeviceByIp(ip);
        }

        if (Arrays.equals(mark, SstUtil.hexStringToBytes("8370"))){
            //SST协议
            mSstDevice.setLegacy(false);
            // Error 214 for frames of 8 bytes or fewer, or without the mark, before any header
            // parsing.
            if (ackData.length <= (2+6) || 
                    !isSstPackage(ackData)) {
                throw new SstException(214);
            }

            SstAnalyze sstAnalyze = new SstAnalyze("udp");
            //获取头部
            byte[] head = sstAnalyze.getHead(ackData);
            //获取命令
            byte[] cmd = sstAnalyze.getCmd(head);
            
            //获得keyId
            byte[] keyId = sstAnalyze.getUdpID(ackData);
            
            byte topfour = 0x0F;
            // bool is true when the command is missing or its low nibble is 0x0F, which marks a
            // plaintext frame; e.g. command 0x3F takes the plaintext branch, 0x33 the decrypting
            // one.
            boolean bool = !(cmd != null && cmd.length > 0 && ((cmd[0] & topfour) != (byte)0x0f));
            if (bool) {
                //key_id未确认
                byte[] plainText = sstAnalyze.getPlainText(ackData);
                // A plaintext "ERROR" reply discards the device's state and raises 114.
                if ("ERROR".equals(new String(plainText))) {
                    deviceManager.clearDevice(mSstDevice);
                    throw new SstException(114);
                } else {
                    //设置UDP回包keyId
                    deviceManager.setDeviceUdpKeyId(mSstDevice, keyId);
                    // The frame's key id is stored for the device, and the packet now carries only
                    // the plaintext body.
                    packet.setData(plainText);
                }
            } else {
                // Without a UDP key on the device nothing can be decrypted, so error 213 is
                // raised.
                String udpKey = deviceManager.getDeviceByIp(ip).getUdpKey();
                if (udpKey == null) {
                    throw new SstException(213);
                } else {
                    byte[] cipherText = sstAnalyze.getCipherText(ackData);
                    
                    SstAlgorithmAES mSstAlgorithmAES = SstAlgorithmAES.getInstance();
                    byte[] msgDec = mSstAlgorithmAES.msgDecryption(cipherText, udpKey);

                    // The counter is taken from the decrypted body and stored on the device before
                    // checkIsUdpRepeat judges it.
                    int count = sstAnalyze.getCount(msgDec);
                    //设置数据
                    mSstDevice.setUdpCount(count);


                    // 进行hash校验
                    byte[] hash = sstAnalyze.getHash(ackData);
                    // 明文分包
                    byte[] sstBuf = new byte[head.length + msgDec.length + hash.length];
                    // The sender hashed header plus padded plaintext, so the same layout is
                    // rebuilt from the decrypted body for checkHash.
                    System.arraycopy(head, 0, sstBuf, 0, head.length);
                    System.arraycopy(msgDec, 0, sstBuf, head.length, msgDec.length);
                    System.arraycopy(hash, 0, sstBuf, head.length + msgDec.length, hash.length);
                    sstAnalyze.setLength(sstBuf);
                    // Integrity is checked first (331 on mismatch), and only then the counter (35,
                    // with the device cleared, when checkIsUdpRepeat rejects it).
                    if (SstAlgorithmHash.checkHash(sstBuf)) {
                        if (!mSstDevice.checkIsUdpRepeat(count)) {
                            deviceManager.clearDevice(mSstDevice);
                            LogUtils.e("Attention：UdpData's count is wrong!!!");
                            throw new SstException(35);
                        }
                    } else {
                        LogUtils.e("Attention：UdpData is modified!!!");
                        throw new SstException(331);
                    }

                    int appendNum = sstAnalyze.getAddNum(ackData);
                    // appendNum is the trailing padding length; the guard keeps the slice bounds
                    // valid. Example: a 16-byte body with appendNum 4 yields bytes 2..11, a
                    // 10-byte payload without the 2 counter bytes.
                    if (appendNum < 0 || msgDec.length < 2 + appendNum) {
                        throw new SstException(214);
                    }

                    byte[] plain = Arrays.copyOfRange(msgDec, 2, msgDec.length - (appendNum));
                    LogUtils.d("udpPacketAnalyze Ip " + ip + " plainText:" + Util.bytesToHexString2(plain));
                    packet.setData(plain);
                }
            }
            return true;
        } else {
            // Unmarked datagrams are passed through whole and the device flagged legacy only when
            // legacy support is on; otherwise false tells the caller to drop them.
            if (SstSetting.SUPPORT_LEGACY){
                mSstDevice.setLegacy(true);
                packet.setData(ackData);
                return true;
            } else {
                return false;
            }
        }
    }


    
    /*
     * 解析tcp数据包
     */
    @SuppressLint("NewApi")
    public byte[] tcpDataAnalyze(byte[] ackData,SstDevice mSstDevice,SstSocket mSstSocket,byte[] preK1Key) throws SstException{
        //ackdata的ip
        String ip = mSstDevice.getIp();

        
        if (!mSstDevice.isLegacy()) {
            //设备协议安全产品线协议
            SstSocket socket = mSstSocket;
            
            if (mSstDevice.getStatus() == 0) {
                //在ap模式下，直接返回不解析
                LogUtils.d("socket = "+socket.hashCode()+"device: " + ip + "is DEVICE_STATUS_AP");
                return ackData;
            }
            // At least 6 bytes are required so that byte 5, the padding/command byte, can be read
            // below.
            if (!isSstPackage(ackData) || ackData.length < 6) {
                throw new SstException(214);
            } else {
                //获取每一个tcp包的片段
                int count = 0;
                
                //根据tcp包判断是回包还是密文
                if ((ackData[5] & (byte)0x0F) == (byte) (0x0F)) {
                    //明文
                    byte[] sstResplayBuf = new SstAnalyze("tcp").getPlainText(ackData);
                    //报文是ERROR,服务器发向客户端，说明在服务器发生未知情况
                    String errorTag = new String(sstResplayBuf);
                    // "ERROR" from the peer drops both device and socket state and raises 114; any
                    // other plaintext is returned as is.
                    if ("ERROR".equals(errorTag)) {
                        //清除缓存
                        LogUtils.e("socket: "+socket.hashCode()+" ERROR");
                        deviceManager.clearDevice(mSstDevice, mSstSocket);
                        throw new SstException(114);
                    } else {
                        ackData = sstResplayBuf;
                    }

                } else {
                    //判断是否发送密钥协商还是正常数据
                    if (ackData.length > 8) {
                        // The command is the low nibble of header byte 5; frames of 8 bytes or
                        // fewer never get here and raise 500 instead.
                        switch ((byte)(ackData[5]&(byte)0x0F)) {
                        case 1://RESPONSE_CMD，密钥协商回包
                            LogUtils.e("socket: "+socket.hashCode()+" SstSetting.RESPONSE_CMD");
                            byte[] ackDataResult = null;
                            // Without the pending local key the key-agreement reply cannot be
                            // processed, so the method returns null.
                            if (preK1Key == null) {
                                LogUtils.i("k1 is null, ip: "+ip+"socket hashCode: = "+socket.hashCode());
                                ackData = ackDataResult;
                                break;
                            }
                                
                            SstKeyAgreeMsgDealer mSstKeyAgreeMsgDealer = new SstKeyAgreeMsgDealer();
                            // The local key goes in as a hex string; the result, combined with
                            // preK1Key by SstUtil.oR, is returned in place of the frame.
                            byte[] cloudPublicKey = mSstKeyAgreeMsgDealer.kaTcpAnalyze(ackData,SstUtil.bytesToHexString(preK1Key));
                            ackDataResult = SstUtil.oR(preK1Key, cloudPublicKey);
                            ackData = ackDataResult;
                            break;
                        case (byte) (0x03)://正常数据，服务器返回的数据需要采取解密措施
                            //获取key
                            String key = SstKeyManager.getInstance().getKeyByTcpSocket(socket, 2);
                            if (key == null) {
                                LogUtils.i("key is null, ip: "+ip+"socket hashCode: = "+socket.hashCode());
                                ackData = null;
                                break;
                            } else {
                                SstAnalyze sstAnalyze = new SstAnalyze("tcp");
                                //获取密文
                                byte[] cipherText = sstAnalyze.getCipherText(ackData);
                                SstAlgorithmAES mSstAlgorithmAES = SstAlgorithmAES.getInstance();
                                //获取明文
                                byte[] plainText = mSstAlgorithmAES.msgDecryption(cipherText, key);

                                byte[] tcpSstBuf = sstAnalyze.getHead(ackData);
                                byte[] hash = sstAnalyze.getHash(ackData);
                                
                                byte[] baseBuf = new byte[tcpSstBuf.length + plainText.length + hash.length];
                                System.arraycopy(tcpSstBuf, 0, baseBuf, 0, tcpSstBuf.length);
                                System.arraycopy(plainText, 0, baseBuf, tcpSstBuf.length, plainText.length);
                                System.arraycopy(hash, 0, baseBuf, tcpSstBuf.length + plainText.length, hash.length);
                                // The counter is read from the decrypted body, which keeps the
                                // sender's two-byte counter in front.
                                count = sstAnalyze.getCount(plainText);
                                
                                if (SstAlgorithmHash.checkHash(baseBuf)) {
                                    // The expected count is advanced before comparing. Example:
                                    // stored 10 becomes 11; an incoming 11 or more passes, an
                                    // incoming 10 is a replay and raises 34.
                                    socket.setRecvCount((socket.getRecvCount() + 1));

                                    // Wrap-around: when the advanced count is 65534, an incoming 0
                                    // is also accepted, since the sender's counter is cut to 16
                                    // bits by intToBytes.
                                    if (!(((socket.getRecvCount() == 65534) && (count == 0))
                                            || (count >= socket.getRecvCount()))) {
                                        deviceManager.clearDevice(mSstDevice, mSstSocket);
                                        LogUtils.e("Attention:TcpData occur replay attack!!!, recvCount = "+count+" socket getRecvCount() = "+socket.getRecvCount());
                                        throw new SstException(34);
                                    } else {
                                        // Adopting the received count lets the next frame be
                                        // judged against the sender's actual position, even after
                                        // a gap.
                                        socket.setRecvCount(count);
                                        
                                        int appendNum = sstAnalyze.getAddNum(ackData);
                                        if (appendNum < 0 || plainText.length < 2 + appendNum) {
                                            throw new SstException(214);
                                        }
                                        
                                        // Drops the two counter bytes and the appendNum padding
                                        // bytes, the same slice as in the UDP path.
                                        byte[] plain = Arrays.copyOfRange(plainText, 2,plainText.length - (appendNum));					 
                                        
                                        ackData = plain;
                                        break;
                                    }
                                    
                                } else {
                                    //数据被篡改
                                    LogUtils.e("socket: "+socket.hashCode()+"Attention:TcpData is modified!!!");
                                    deviceManager.clearDevice(mSstDevice, mSstSocket);
                                    throw new SstException(332);
                                }
                                
                            }
                        // Any other command yields null; case 3 always breaks or throws before
                        // reaching this label.
                        default:
                            ackData = null;
                            break;
                        }
                    } else {
                        LogUtils.e("socket: "+socket.hashCode()+" 数据包长度问题, sstBuf.length="+ackData.length);
                        throw new SstException(500);
                    }
                }
            }
        } else {
            
            // Legacy devices get the raw bytes only when legacy support is on, otherwise null.
            if (SstSetting.SUPPORT_LEGACY){
                return ackData;
            } else {
                return null;
            }
            
        }
        
        return ackData;
    }
    

  
    
    //将数据用安全产品线的包进行封装
    public byte[] msg2UdpSst(byte[] buff, String ip,int port) throws SstException {

        byte[] dhead = null;

        // Broadcast datagrams go out unframed, with no device lookup and no counter change.
        if ("255.255.255.255".equals(ip))
            return buff;
        SstDevice mSstDevice = deviceManager.getDeviceByIp(ip);
        // Framing needs a device known by this IP that has a UDP key id; otherwise error 22224.
        if (mSstDevice == null || mSstDevice.getUpdKeyID() == null) {
            throw new SstException(22224);
        } else {
            int packetLen = buff.length;
            //下面是对packet的操作
            byte[] sstBuf = new byte[packetLen + 2];
            
            
            // The counter advances before the legacy check, so even a legacy send consumes a
            // value.
            mSstDevice.setUdpCount(mSstDevice.getUdpCount() + 1);
            // Only the low 16 bits go on the wire, e.g. count 258 becomes 01 02.
            byte[] countData = intToBytes(mSstDevice.getUdpCount());
            LogUtils.d("Sstcount", ""+mSstDevice.getUdpCount());
            //填充count
            System.arraycopy(countData, 0, sstBuf, 0, 2);
            //填充data
            System.arraycopy(buff, 0, sstBuf, 2, packetLen);
            dhead = buildHeader(buff);
            
            // Legacy devices get the plain payload when legacy support is on, otherwise null, so
            // the framed buffer is discarded.
            if (mSstDevice.isLegacy()) {
                if (SstSetting.SUPPORT_LEGACY){
                    return buff;
                } else {
                    return null;
                }
            } else {
                // The encryption key is chosen by destination IP and port; none found raises error
                // 11.
                String key = SstKeyManager.getInstance().getKeyByUdpIpAndPort(ip, port);
                if (key == null) {
                    throw new SstException(11);
                } else {
                    SstAlgorithmAES msstAlgorithmAES = SstAlgorithmAES.getInstance();
                    byte[] gt = msstAlgorithmAES.BlockPaddingAES(sstBuf);

                    

                    // The hash covers header plus padded plaintext, not ciphertext, which is what
                    // the receive paths reconstruct after decrypting.
                    byte[] fromGT2 = new byte[gt.length + dhead.length];

                    System.arraycopy(dhead, 0, fromGT2, 0, dhead.length);
                    System.arraycopy(gt, 0, fromGT2, dhead.length, gt.length);

                    //进行hash计算
                    byte[] fromGT3 = SstAlgorithmHash.computeHash(fromGT2);

                    //进行加密
                    byte[] fromGT1 = msstAlgorithmAES.encryptAES(gt, SstUtil.hexStringToBytes(key));

                    //再进行组包操作
                    byte[] sstBuffer = new byte[fromGT1.length + dhead.length + fromGT3.length];
                    // Wire layout is header, then ciphertext, then hash, which SstAnalyze splits
                    // on receipt.
                    System.arraycopy(dhead, 0, sstBuffer, 0, dhead.length);
                    System.arraycopy(fromGT1, 0, sstBuffer, dhead.length, fromGT1.length);
                    System.arraycopy(fromGT3, 0, sstBuffer, fromGT1.length + dhead.length, fromGT3.length);
                    
                    return sstBuffer;	
                }
            }
        }
    }
    
    /**
     * Frames a TCP payload like msg2UdpSst, but the counter lives on the socket and a missing key
     * returns null instead of throwing.
     */
    public byte[] msg2TcpSst(SstSocket socket, byte[] buff, SstDevice device) throws SstException {
        if (device.isLegacy()) {
            if (SstSetting.SUPPORT_LEGACY){
                return buff;
            } else {
                return null;
            }
        } else {
            // Status 0 sends unframed, matching tcpDataAnalyze, which returns status-0 data
            // unparsed.
            if (device.getStatus() == 0) {
                return buff;
            } else {
                int packetLen = buff.length;
                //下面是对packet的操作
                byte[] sstBuf = new byte[packetLen + 2];
                // The send count advances before the key lookup, so a call that returns null for a
                // missing key still uses up a counter value.
                socket.setSendCount(socket.getSendCount() + 1);
                int count = socket.getSendCount();
                Log.d("sstSocket send count = "+Integer.toString(count), "socket = "+socket.hashCode());
                byte[] countData = intToBytes(count);
                //填充count
                System.arraycopy(countData, 0, sstBuf, 0, 2);
                //填充data
                System.arraycopy(buff, 0, sstBuf, 2, packetLen);
                //build数据包
                byte[] dhead = buildHeader(buff);

                SstAlgorithmAES msstAlgorithmAES = SstAlgorithmAES.getInstance();
                
                byte[] gt = msstAlgorithmAES.BlockPaddingAES(sstBuf);
                
                byte[] fromGT2 = new byte[gt.length + dhead.length];
                
                System.arraycopy(dhead, 0, fromGT2, 0, dhead.length);
                System.arraycopy(gt, 0, fromGT2, dhead.length, gt.length);
                
                //进行hash计算
                byte[] fromGT3 = SstAlgorithmHash.computeHash(fromGT2);
        
                // Selector 0 picks the sending key for this socket; without it nothing is
                // encrypted and null is returned.
                String key = SstKeyManager.getInstance().getKeyByTcpSocket(socket, 0);
                if (key == null) {
                    LogUtils.e("key is null, 无法进行秘钥协商");
                    return null;
                } else {
                    //进行加密
                    byte[] fromGT1 = msstAlgorithmAES.encryptAES(gt, SstUtil.hexStringToBytes(key));
                    //再进行组包操作
                    byte[] sstBuffer = new byte[fromGT1.length + dhead.length + fromGT3.length];
                    System.arraycopy(dhead, 0, sstBuffer, 0, dhead.length);
                    System.arraycopy(fromGT1, 0, sstBuffer, dhead.length, fromGT1.length);
    
                    System.arraycopy(fromGT3, 0, sstBuffer, fromGT1.length + dhead.length, fromGT3.length);
                    
                    return sstBuffer;
                }
            }
        }
    }

    //构造6字节包头：标识、总长度、保留字段、填充数与命令
    private byte[] buildHeader(byte[] data) {
        byte[] reserved = new byte[2];
        // This 32 lands in header byte 4; reserved[1] is copied to byte 5 and then overwritten.
        reserved[0] = 32;
        byte[] header = new byte[6];
        int totalLen;
        // The total is the padded length of counter plus payload plus 30. Example: 10 bytes gives
        // 12, rounded up to 16, total 46; 14 bytes gives exactly 16, total 46.
        if ((data.length + 2) % 16 == 0) {
            totalLen = data.length + 32;
        } else {
            totalLen = ((data.length + 2) / 16 + 1) * 16 + 30;
        }

        // The total length is written big-endian in bytes 2–3, e.g. 46 gives 00 2E.
        byte[] lenBytes = new byte[]{(byte)(totalLen >> 8 & 255), (byte)totalLen};
        System.arraycopy(this.MARK, 0, header, 0, this.MARK.length);
        System.arraycopy(lenBytes, 0, header, 2, 2);
        System.arraycopy(reserved, 0, header, 4, 2);
        // The low nibble is command 6 and the high nibble the padding count 16 - (len+2)%16.
        // Example: 10 bytes gives padding 4 and 0x46; with 14 bytes padding is 16, 256 overflows
        // the byte and it becomes 0x06.
        header[5] = (byte)(6 + ((16 - (data.length + 2) % 16 & 255) << 4));
        return header;
    }
    
    /**
     * Big-endian low 16 bits of s, e.g. 258 gives 01 02 and 65536 gives 00 00.
     */
    private static byte[] intToBytes(int s) {        
        byte[] buf = new byte[2];        
        for (int i = 0; i < buf.length; i++) {            
            buf[i] = (byte) ((s >> 8 * (buf.length - i - 1)) & 0xff);        
        }        
        return buf;
        
    }
}
