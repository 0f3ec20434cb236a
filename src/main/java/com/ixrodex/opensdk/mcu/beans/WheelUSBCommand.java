/*
 * Builds wheel-motion commands. A constructor stores mode and direction plus mode-specific bytes,
 * getCommandBytes picks which fields go into the payload by mode, and getMessageCommand wraps that
 * payload in a USBCommand frame using ack_flag and appends tag byte 0x02. Fields left at 0xFF mean
 * unset and are dropped from the payload.
 */
package com.ixrodex.opensdk.mcu.beans;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class WheelUSBCommand {
    private static final byte commandMode = 0x01;

    public byte moveWheelMode = (byte) 0xFF;
    public byte moveWheelDirection = (byte) 0xFF;
    public byte moveWheelSpeed = (byte) 0xFF;
    public byte moveWheelLSBDegree = (byte) 0xFF;
    public byte moveWheelMSBDegree = (byte) 0xFF;
    public byte moveWheelLSBTime = (byte) 0xFF;//时间(LSB)
    public byte moveWheelMSBTime = (byte) 0xFF;
    public byte moveWheelDegree = (byte) 0xFF;
    public byte moveWheelLSBDistance = (byte) 0xFF;
    public byte moveWheelMSBDistance = (byte) 0xFF;

    public byte isCircle = (byte) 0xFF;
    public byte ack_flag =0x01;
    private byte point_tag = (byte) 0xFF;

    /**
     * Fields are chosen by direction first and then by mode, while getCommandBytes chooses by mode
     * only. For example, mode 16 with direction 2 fills speed and the degree pair, which mode 16
     * does not serialize, so only 01, mode and direction are sent.
     */
    public WheelUSBCommand(byte d1, byte d2, byte d3, byte d4, byte d5) {

        moveWheelMode = d1;
        moveWheelDirection = d2;

        if (d2 == 2 || d2 == 3) {
            //moveWheelSpeed是用来读取要左右转的角度
            this.moveWheelSpeed = d3;
            this.moveWheelLSBDegree = d4;
            this.moveWheelMSBDegree = d5;
        } else if (d1 == 16) {
            this.moveWheelLSBTime = d3;
            this.moveWheelMSBTime = d4;
            this.moveWheelDegree = d5;
        }
        //目标距离获取
        else if (d1 == 17) {

            this.moveWheelSpeed = d3;//速度
            //特殊这个地方需要传距离
            this.moveWheelLSBDistance = d4;
            this.moveWheelMSBDistance = d5;
        }
    }

    /**
     * Uses the same selection as the five-argument form with one byte fewer, so moveWheelMSBDegree
     * and moveWheelDegree stay 0xFF and are not sent.
     */
    public WheelUSBCommand(byte d1, byte d2, byte d3, byte d4) {

        moveWheelMode = d1;
        moveWheelDirection = d2;

        if (d2 == 2 || d2 == 3) {
            //moveWheelSpeed是用来读取要左右转的角度
            this.moveWheelSpeed = d3;
            this.moveWheelLSBDegree = d4;
        } else if (d1 == 16) {
            this.moveWheelLSBTime = d3;
            this.moveWheelMSBTime = d4;
        }
    }

    public WheelUSBCommand(byte d1, byte d2) {
        moveWheelMode = d1;
        moveWheelDirection = d2;
    }

    /**
     * Sets exactly the fields that mode 1 serializes: speed, the time LSB and MSB, and isCircle.
     */
    public WheelUSBCommand(byte d1, byte d2, byte d3, byte d4, byte d5, byte d6) {
        moveWheelMode = d1;
        moveWheelDirection = d2;
        moveWheelSpeed = d3;
        moveWheelLSBTime = d4;
        moveWheelMSBTime = d5;
        isCircle = d6;
    }

    public WheelUSBCommand() {

    }

    public byte[] getMessageCommand() {
        byte[] command = getCommandBytes();
        USBCommand UsbCommand = new USBCommand();
        UsbCommand.ack_flg = ack_flag;
        UsbCommand.setMessageContent(command);
        byte[] message = UsbCommand.getMessage();

        ByteBuffer bf = ByteBuffer.allocate(message.length + 1);

        bf.put(message);

        //add the identify tag;
        point_tag = 0x02;
        // The tag 0x02 differs from the 0x01 used by the voice and light commands, and it sits
        // after the checksum, outside the length that msg_size counts.
        bf.put(point_tag);

        return bf.array();
    }

    private byte[] getCommandBytes() {
        ArrayList<Byte> list = new ArrayList<>();
        list.add(commandMode);
        list.add(moveWheelMode);
        list.add(moveWheelDirection);

        // Mode 17, direction 0, speed 0x32 and distance bytes 10 00 give the payload 01 11 00 32
        // 10 00. A mode other than 1, 2, 3, 16 or 17 sends only the first three bytes.
        if (moveWheelMode == 16) {
            list.add(moveWheelLSBTime);
            list.add(moveWheelMSBTime);
            list.add(moveWheelDegree);
        } else if (moveWheelMode == 2 || moveWheelMode == 3) {
            list.add(moveWheelSpeed);
            list.add(moveWheelLSBDegree);
            list.add(moveWheelMSBDegree);
        } else if (moveWheelMode == 1) {
            list.add(moveWheelSpeed);
            list.add(moveWheelLSBTime);
            list.add(moveWheelMSBTime);
            list.add(isCircle);
        } else if (moveWheelMode == 17) {
            list.add(moveWheelSpeed);
            list.add(moveWheelLSBDistance);
            list.add(moveWheelMSBDistance);
        }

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
