/*
 * Builds one outgoing frame. setMessageContent takes the payload and computes the lengths and
 * checksum, then getMessage writes a 16-byte header followed by frame head, ack flag, mmnn,
 * payload and checksum. setMessageContent must run first, because getMessage reads the datas,
 * content_len and msg_size values it sets.
 */
package com.ixrodex.opensdk.mcu.beans;

import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

import java.nio.ByteBuffer;

public class USBCommand {
    public short frame_head = (short) 0xFFA5;
    private byte checkSum = 0x00;
    private int data_sum = 0;
    public byte ack_flg;
    public final int MSG_HEAD_LEN = 16;
    public short mmnn;
    private byte[] datas;
    private int content_len;
    public short type = (short) 0xA403;
    public short subtype = 0x0000;
    public byte[] msg_size = new byte[4];
    public byte[] unuse = new byte[7];

    public byte[] getMessage() {

        // The 16 header bytes are type, subtype, msg_size, ack_flg and unuse (2+2+4+1+7), and the
        // rest is exactly content_len bytes.
        ByteBuffer bf = ByteBuffer.allocate(content_len + 16);
        bf.put(ConvertUtils.shortToByteArray(type));
        bf.put(ConvertUtils.shortToByteArray(subtype));
        bf.put(msg_size);
        bf.put(ack_flg);
        bf.put(unuse);
        bf.put(ConvertUtils.shortToByteArray(frame_head));
        bf.put(ack_flg);
        bf.put(ConvertUtils.shortToByteArray(mmnn));
        bf.put(datas);//content
        bf.put(checkSum);//checksum
        return bf.array();
    }

    public void setMessageContent(byte[] command) {
        content_len = 0;
        checkSum = 0;
        data_sum = 0;
        datas = command;
        content_len = command.length + 5 + 1;//加1是checksum的长度
        mmnn = (short) (command.length + 1);//数据长度加checksum
        byte[] framehead = ConvertUtils.shortToByteArray(frame_head);

        byte[] contentLen = ConvertUtils.integerToByteArray(content_len);
        msg_size[3] = contentLen[3];
        msg_size[2] = contentLen[2];
        msg_size[1] = contentLen[1];
        msg_size[0] = contentLen[0];

        // Bytes are added as signed values and only the low byte is kept: frame head FF A5, ack 1,
        // mmnn 4 and payload 04 01 00 add up to 0x1AE, so checkSum is 0xAE.
        data_sum = data_sum + framehead[0] + framehead[1];
        data_sum = data_sum + ack_flg;
        data_sum = data_sum + mmnn;
        for (int i = 0; i < command.length; ++i) {
            data_sum = data_sum + command[i];
        }
        checkSum = (byte) data_sum;
    }

}
