/*
 * Holds the fields of a head command that sets horizontal and vertical angles together under mode
 * 0x21, which LocateRelativeAngleHeadMotion also uses, plus an action code that picks which axes
 * to lock: none, horizontal, vertical or both, 0x00 to 0x03. Each angle is kept as a separate low
 * and high byte.
 */
package com.ixrodex.opensdk.function.beans.headmotion;

import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

/**
 * @Description: 定位绝对角度控制
 */

public class LocateAbsoluteAngleHeadMotion {

    //字节0 mode
    private byte mode = 0x21;

    public static byte ACTION_NO_LOCK = 0x00;

    public static byte ACTION_HORIZONTAL_LOCK = 0x01;

    public static byte ACTION_VERTICAL_LOCK = 0x02;

    public static byte ACTION_BOTH_LOCK = 0x03;
    //字节1 动作
    private byte action;

    //字节2 取低八位
    private byte lsbHAngle;

    //字节3,取高八位
    private byte msbHAngle;

    //字节4 取低八位
    private byte lsbVAngle;

    //字节5,取高八位
    private byte msbVAngle;

    /**
     * 角度绝对值
     *
     * @param action
     */
    public LocateAbsoluteAngleHeadMotion(byte action, int hAngle, int vAngle) {
        this.action = action;
        // Both angles are split the same way: element 1 of the ConvertUtils result is stored as
        // the low byte and element 0 as the high byte; hAngle is converted first, then the array
        // variable is reassigned for vAngle.
        byte[] angleArr = ConvertUtils.integerToByteArray(hAngle, 2);
        lsbHAngle = angleArr[1];
        msbHAngle = angleArr[0];
        angleArr = ConvertUtils.integerToByteArray(vAngle, 2);
        lsbVAngle = angleArr[1];
        msbVAngle = angleArr[0];
    }

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    /**
     * Replaces all four angle bytes at once with the constructor's split; the per-byte setters
     * change one half of one angle only.
     */
    public void setAngle(int hAngle, int vAngle) {
        byte[] angleArr = ConvertUtils.integerToByteArray(hAngle, 2);
        lsbHAngle = angleArr[1];
        msbHAngle = angleArr[0];
        angleArr = ConvertUtils.integerToByteArray(vAngle, 2);
        lsbVAngle = angleArr[1];
        msbVAngle = angleArr[0];
    }

    public byte getMsbHAngle() {
        return msbHAngle;
    }

    public void setMsbHAngle(byte msbHAngle) {
        this.msbHAngle = msbHAngle;
    }

    public byte getLsbHAngle() {
        return lsbHAngle;
    }

    public void setLsbHAngle(byte lsbHAngle) {
        this.lsbHAngle = lsbHAngle;
    }

    public byte getMsbVAngle() {
        return msbVAngle;
    }

    public void setMsbVAngle(byte msbVAngle) {
        this.msbVAngle = msbVAngle;
    }

    public byte getLsbVAngle() {
        return lsbVAngle;
    }

    public void setLsbVAngle(byte lsbVAngle) {
        this.lsbVAngle = lsbVAngle;
    }

    public byte getMode() {
        return mode;
    }
}
