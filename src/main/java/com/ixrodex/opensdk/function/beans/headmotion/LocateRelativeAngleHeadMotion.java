/*
 * Holds the fields of a head command under mode 0x21, the same mode as
 * LocateAbsoluteAngleHeadMotion, that moves both axes by relative amounts. Unlike the other angle
 * classes, each axis angle is a single byte paired with its own direction byte, and the action
 * code picks which axes to lock.
 */
package com.ixrodex.opensdk.function.beans.headmotion;

/**
 * @Description: 定位相对角度控制
 */

public class LocateRelativeAngleHeadMotion {
    //mode
    private byte mode = 0x21;

    public static byte ACTION_NO_LOCK = 0x00;

    public static byte ACTION_HORIZONTAL_LOCK = 0x01;

    public static byte ACTION_VERTICAL_LOCK = 0x02;

    public static byte ACTION_BOTH_LOCK = 0x03;

    public static byte DIRECTION_LEFT = 0x01;

    public static byte DIRECTION_RIGHT = 0x02;

    public static byte DIRECTION_UP = 0x03;

    public static byte DIRECTION_DOWN = 0x04;

    //动作字节
    private byte action;
    //水平角度
    private byte horizontalAngle;
    //垂直角度
    private byte verticalAngle;
    //水平方向
    private byte horizontalDirection;
    //垂直方向
    private byte verticalDirection;

    /**
     * Every value is taken as a byte and stored unchanged, so the caller must narrow angles
     * itself; a byte holds -128 to 127, and an int such as 200 cast to byte arrives as -56.
     * Nothing checks that a direction matches its axis.
     */
    public LocateRelativeAngleHeadMotion(byte action, byte horizontalAngle, byte verticalAngle, byte horizontalDirection, byte verticalDirection) {
        this.action = action;
        this.horizontalAngle = horizontalAngle;
        this.verticalAngle = verticalAngle;
        this.horizontalDirection = horizontalDirection;
        this.verticalDirection = verticalDirection;
    }

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    public byte getHorizontalAngle() {
        return horizontalAngle;
    }

    public void setHorizontalAngle(byte horizontalAngle) {
        this.horizontalAngle = horizontalAngle;
    }

    public byte getVerticalAngle() {
        return verticalAngle;
    }

    public void setVerticalAngle(byte verticalAngle) {
        this.verticalAngle = verticalAngle;
    }

    public byte getHorizontalDirection() {
        return horizontalDirection;
    }

    public void setHorizontalDirection(byte horizontalDirection) {
        this.horizontalDirection = horizontalDirection;
    }

    public byte getVerticalDirection() {
        return verticalDirection;
    }

    public void setVerticalDirection(byte verticalDirection) {
        this.verticalDirection = verticalDirection;
    }

    public byte getMode() {
        return mode;
    }
}
