/*
 * A fixed head command, mode 0x20 and action 0x01; with no constructor arguments or setters, every
 * instance carries the same two bytes.
 */
package com.ixrodex.opensdk.function.beans.headmotion;

/**
 * 中心对正
 *
 */

public class CenterLockHeadMotion {
    //字段0 mode
    private byte mode = 0x20;

    //字段1 动作
    private byte action = 0x01;


    public byte getMode() {
        return mode;
    }

    public byte getAction() {
        return action;
    }
}
