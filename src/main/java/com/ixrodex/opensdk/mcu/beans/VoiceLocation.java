/*
 * Builds a voice-location command. The fixed mode and gyroscope bytes plus the four angle bytes
 * form the payload, which is wrapped in a USBCommand frame with ack flag 1 and followed by one tag
 * byte 0x01. Angle fields still at 0xFF are left out of the payload.
 */
package com.ixrodex.opensdk.mcu.beans;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class VoiceLocation {
    private static final byte commandMode = (byte) 0x82;
    private static final byte gyroscope = (byte) 0x02;
    public byte horizontalLSBAngle = (byte) 0xFF;
    public byte horizontalMSBAngle = (byte) 0xFF;
    public byte verticalLSBAngle = (byte) 0xFF;
    public byte verticalMSBAngle = (byte) 0xFF;

    private byte point_tag = (byte) 0xFF;


    public byte[] getMessageCommand() {
        byte[] command = getCommandBytes();
        USBCommand UsbCommand = new USBCommand();
        UsbCommand.ack_flg = 0x01;
        UsbCommand.setMessageContent(command);
        byte[] message = UsbCommand.getMessage();
        ByteBuffer bf = ByteBuffer.allocate(message.length + 1);
        bf.put(message);
        point_tag = 0x01;
        bf.put(point_tag);
        return bf.array();
    }

    private byte[] getCommandBytes() {
        ArrayList<Byte> list = new ArrayList<>();
        list.add(commandMode);
        list.add(gyroscope);
        list.add(horizontalLSBAngle);
        list.add(horizontalMSBAngle);
        list.add(verticalLSBAngle);
        list.add(verticalMSBAngle);
        // Every byte equal to 0xFF is removed, so 0xFF means not set and a real angle byte of 0xFF
        // cannot be sent. With all four angles set the payload is 6 bytes and the result is 29
        // bytes (16 header, 12 body, 1 tag).
        for (Iterator<Byte> it = list.iterator(); it.hasNext(); ) {
            Byte b = it.next();
            if (b == (byte) 0xFF) {
                it.remove();
            }
        }
        byte[] command = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            command[i] = list.get(i);
        }
        return command;
    }
}
