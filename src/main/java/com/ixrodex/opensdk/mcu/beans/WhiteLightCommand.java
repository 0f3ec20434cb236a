/*
 * Builds the white-light switch command: the fixed payload 04 01 switchMode goes into a USBCommand
 * frame with ack_flag, followed by tag byte 0x01.
 */
package com.ixrodex.opensdk.mcu.beans;

import java.nio.ByteBuffer;

public class WhiteLightCommand {
    private static final byte commandMode = (byte) 0x04;
    private static final byte whiteLight = (byte) 0x01;
    public byte switchMode = (byte) 0x00;
    public byte ack_flag = 0x01;
    private byte point_tag = (byte) 0xFF;


    public byte[] getMessageCommand() {
        // No 0xFF filtering happens here, so all three bytes are always sent and the result is 26
        // bytes.
        byte[] command = new byte[]{commandMode, whiteLight, switchMode};

        USBCommand UsbCommand = new USBCommand();
        UsbCommand.ack_flg = ack_flag;
        UsbCommand.setMessageContent(command);
        byte[] message = UsbCommand.getMessage();
        ByteBuffer bf = ByteBuffer.allocate(message.length + 1);
        bf.put(message);
        point_tag = 0x01;
        bf.put(point_tag);
        return bf.array();
    }


}
