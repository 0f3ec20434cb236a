/*
 * Holds the fields of a head command without an angle: a fixed mode of 0x01, a one-byte speed, and
 * an action code for a direction, stop (0x00) or a reset (0x09 to 0x0b).
 */
package com.ixrodex.opensdk.function.beans.headmotion;

/**
 * 没有角度控制
 *
 */

public class NoAngleHeadMotion {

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
    //垂直复位
    public static byte ACTION_VERTICAL_RESET = 0x09;
    //水平复位
    public static byte ACTION_HORIZONTAL_RESET = 0x0a;
    //全部复位
    public static byte ACTION_CENTER_RESET = 0x0b;

    /**
     * The constructor overwrites the stop-at-speed-1 defaults for action and speed, so only mode
     * keeps its initial value.
     */
    private byte action = 0x00;
    private byte speed = 0x01;
    private byte mode = 0x01;

    /**
     * speed keeps its low eight bits, so 257 is stored as 1.
     */
    public NoAngleHeadMotion(byte action, int speed) {
        this.action = action;
        this.speed = (byte) speed;
    }

    public byte getMode() {
        return mode;
    }

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    public byte getSpeed() {
        return speed;
    }

    public void setSpeed(byte speed) {
        this.speed = speed;
    }
}
