/*
 * Holds the fields of an absolute-angle arm command: a fixed mode of 0x03, the side chosen by
 * PART_LEFT or PART_RIGHT, a one-byte speed, and an angle kept as separate low and high bytes.
 */
package com.ixrodex.opensdk.function.beans.handmotion;

import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

/**
 * 绝对角度控制
 *
 */

public class AbsoluteAngleHandMotion {

    //字节0 mode
    private byte mode = 0x03;

    public static byte PART_LEFT = 0x01;

    public static byte PART_RIGHT = 0x02;

    //字节1 关节部分
    private byte part;

    //字节2 速度
    private byte speed;

    //字节5 取低八位
    private byte lsbAngle;

    //字节6,取高八位
    private byte msbAngle;

    /**
     * speed keeps only its low eight bits, so 300 becomes 44 and 200 is stored as -56 (0xC8);
     * ConvertUtils returns an array whose element 1 is kept as lsbAngle and element 0 as msbAngle,
     * the same split setAngle uses.
     */
    public AbsoluteAngleHandMotion(byte part, int speed, int angle) {
        this.part = part;
        this.speed = (byte) speed;
        byte[] angleArr = ConvertUtils.integerToByteArray(angle, 2);
        lsbAngle = angleArr[1];
        msbAngle = angleArr[0];
    }

    public byte getPart() {
        return part;
    }

    public void setPart(byte part) {
        this.part = part;
    }

    public byte getSpeed() {
        return speed;
    }

    public void setSpeed(byte speed) {
        this.speed = speed;
    }

    public byte getLsbAngle() {
        return lsbAngle;
    }

    public void setLsbAngle(byte lsbAngle) {
        this.lsbAngle = lsbAngle;
    }

    public byte getMsbAngle() {
        return msbAngle;
    }

    public void setMsbAngle(byte msbAngle) {
        this.msbAngle = msbAngle;
    }

    public void setAngle(int angle) {
        byte[] angleArr = ConvertUtils.integerToByteArray(angle, 2);
        lsbAngle = angleArr[1];
        msbAngle = angleArr[0];
    }

    public byte getMode() {
        return mode;
    }
}
