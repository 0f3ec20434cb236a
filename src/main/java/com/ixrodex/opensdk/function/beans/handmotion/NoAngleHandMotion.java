/*
 * Holds the fields of an arm command that carries no angle: a fixed mode of 0x01, a side (left,
 * right or both), a one-byte speed and an action code from the ACTION_ constants.
 */
package com.ixrodex.opensdk.function.beans.handmotion;

/**
 * 无角度控制
 *
 */

public class NoAngleHandMotion {

    //字节0 mode
    private byte mode = 0x01;

    public static byte PART_LEFT = 0x01;

    public static byte PART_RIGHT = 0x02;

    public static byte PART_BOTH = 0x03;

    //字节1 关节部分
    private byte part;

    //字节2 速度
    private byte speed;

    //字节3 动作
    public static byte ACTION_UP = 0x01;

    public static byte ACTION_DOWN = 0x02;

    public static byte ACTION_STOP = 0x03;

    public static byte ACTION_RESET = 0x04;

    private byte action;

    /**
     * speed is narrowed to its low eight bits, so 260 is stored as 4; part and action are stored
     * without checking them against the constants.
     */
    public NoAngleHandMotion(byte part, int speed, byte action) {
        this.part = part;
        this.speed = (byte) speed;
        this.action = action;
    }

    public byte getMode() {
        return mode;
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
}
