/*
 * Holds the fields of an absolute-angle head command: a fixed mode of 0x03, an axis code
 * (ACTION_VERTICAL or ACTION_HORIZONTAL) and an angle kept as low and high bytes; unlike the arm
 * commands it has no speed.
 */
package com.ixrodex.opensdk.function.beans.headmotion;

import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

/**
 * 绝对角度控制
 *
 */

public class AbsoluteAngleHeadMotion {

    //字节0 mode
    private byte mode = 0x03;

    public static byte ACTION_VERTICAL = 0x01;

    public static byte ACTION_HORIZONTAL = 0x02;
    //字节1 动作
    private byte action;

    //字节3 取低八位
    private byte lsbAngle;

    //字节4,取高八位
    private byte msbAngle;

    /**
     * 角度绝对值
     *
     * @param action
     */
    public AbsoluteAngleHeadMotion(byte action, int angle) {
        this.action = action;
        // ConvertUtils turns the angle into a byte array; element 1 becomes lsbAngle and element 0
        // msbAngle, the same order setAngle uses, so both paths yield identical fields for the
        // same angle.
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
