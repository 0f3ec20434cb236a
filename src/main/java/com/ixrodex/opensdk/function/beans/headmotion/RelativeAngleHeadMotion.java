/*
 * Holds the fields of a relative-angle head command: a fixed mode of 0x02, a direction code (stop,
 * four axis moves or four diagonals, 0x00 to 0x08) and an angle kept as low and high bytes. Unlike
 * the no-angle head command it carries no speed.
 */
package com.ixrodex.opensdk.function.beans.headmotion;

import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

/**
 * 相对度数
 *
 */

public class RelativeAngleHeadMotion {

    //字节0 mode
    private byte mode = 0x02;

    //停止
    public static byte ACTION_STOP = 0x00;
    //上
    public static byte ACTION_UP = 0x01;
    //下
    public static byte ACTION_DOWN = 0x02;
    //左
    public static byte ACTION_LEFT = 0x03;
    //右
    public static byte ACTION_RIGHT = 0x04;
    //左上
    public static byte ACTION_LEFTUP = 0x05;
    //右上
    public static byte ACTION_RIGHTUP = 0x06;
    //左下
    public static byte ACTION_LEFTDOWN = 0x07;
    //右下
    public static byte ACTION_RIGHTDOWN = 0x08;

    //字节1 动作
    private byte action;

    //字节3 取低八位
    private byte lsbAngle;

    //字节4,取高八位
    private byte msbAngle;

    public RelativeAngleHeadMotion(byte action, int angle) {
        this.action = action;

        // ConvertUtils turns the angle into a byte array; element 1 is kept as lsbAngle and
        // element 0 as msbAngle, matching setAngle.
        byte[] angleArr = ConvertUtils.integerToByteArray(angle, 2);
        lsbAngle = angleArr[1];
        msbAngle = angleArr[0];
    }

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    /**
     * Use this rather than the single-byte setters to replace both halves of the angle together.
     */
    public void setAngle(int angle) {
        byte[] angleArr = ConvertUtils.integerToByteArray(angle, 2);
        lsbAngle = angleArr[1];
        msbAngle = angleArr[0];
    }

    public byte getMsbAngle() {
        return msbAngle;
    }

    public void setMsbAngle(byte msbAngle) {
        this.msbAngle = msbAngle;
    }

    public byte getLsbAngle() {
        return lsbAngle;
    }

    public void setLsbAngle(byte lsbAngle) {
        this.lsbAngle = lsbAngle;
    }

    public byte getMode() {
        return mode;
    }
}
