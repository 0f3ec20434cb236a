/*
 * Holds the fields of a relative-angle arm command: a fixed mode of 0x02, a side, a one-byte
 * speed, a direction from ACTION_UP or ACTION_DOWN, and an angle kept as separate low and high
 * bytes.
 */
package com.ixrodex.opensdk.function.beans.handmotion;

import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

/**
 * 相对角度控制
 *
 */

public class RelativeAngleHandMotion {

    //字节0 mode
    private byte mode = 0x02;

    public static byte PART_LEFT = 0x01;

    public static byte PART_RIGHT = 0x02;

    //字节1 关节部分
    private byte part;

    //字节2 速度
    private byte speed;

    public static byte ACTION_UP = 0x01;

    public static byte ACTION_DOWN = 0x02;
    //字节3 角度动作
    private byte action;

    //字节4 取低八位
    private byte lsbAngle;

    //字节5,取高八位
    private byte msbAngle;

    /**
     * speed keeps only its low eight bits, so 256 becomes 0; the angle goes through ConvertUtils,
     * and element 1 of the result is stored as lsbAngle and element 0 as msbAngle.
     */
    public RelativeAngleHandMotion(byte part, int speed, byte action, int angle) {
        this.part = part;
        this.speed = (byte) speed;
        this.action = action;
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

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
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

    /**
     * Repeats the constructor's split, so both angle bytes are replaced at once; the single-byte
     * setters change only one half.
     */
    public void setAngle(int angle) {
        byte[] angleArr = ConvertUtils.integerToByteArray(angle, 2);
        lsbAngle = angleArr[1];
        msbAngle = angleArr[0];
    }

    public byte getMode() {
        return mode;
    }
}
