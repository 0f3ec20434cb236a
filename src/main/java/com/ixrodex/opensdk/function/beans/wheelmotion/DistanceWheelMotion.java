/*
 * Holds one wheel-motion request with a travel distance: an action code, a speed and a distance
 * split into two bytes, plus a mode byte. The constructor packs all values once; setters can
 * change each byte later, but mode has no setter and stays 0x11 for every instance.
 */
package com.ixrodex.opensdk.function.beans.wheelmotion;

import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

/**
 * 带码盘的设置
 */
public class DistanceWheelMotion {
    //动作
    public static byte ACTION_FORWARD_RUN=0x01;//前进
    public static byte ACTION_BACK_RUN=0x02;//后退
    public static byte ACTION_LEFT_RUN=0x03;//左转
    public static byte ACTION_RIGHT_RUN=0x04;//右转
    public static byte ACTION_LEFT_FORWARD_RUN=0x05;//左前进
    public static byte ACTION_RIGHT_FORWARD_RUN=0x06;//右前进
    public static byte ACTION_LEFT_BACK_RUN=0x07;//左后退
    public static byte ACTION_RIGHT_BACK_RUN=0x08;//右后退
    public static byte ACTION_STOP_RUN=0x00;//停止

    //模式
    private byte mode=0x11;//高四位0:停止,1:角度，2:无角度  ，低四位 1:带码盘，2：不带码盘
    private byte action;//动作
    private byte speed;//速度
    private byte lsbDistance;//距离低字节
    private byte msbDistance;//距离高字节

    /**
     * The distance goes through ConvertUtils.integerToByteArray with length 2; element 1 becomes
     * the low byte and element 0 the high byte. Speed is narrowed by a byte cast, so 200 is stored
     * as -56.
     */
    public DistanceWheelMotion(byte action, int speed, int distance){
        this.action=action;
        this.speed = (byte) speed;
        byte[] array = ConvertUtils.integerToByteArray(distance, 2);
        lsbDistance=array[1];
        msbDistance=array[0];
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

    public byte getLsbDistance() {
        return lsbDistance;
    }

    public void setLsbDistance(byte lsbDistance) {
        this.lsbDistance = lsbDistance;
    }

    public byte getMsbDistance() {
        return msbDistance;
    }

    public void setMsbDistance(byte msbDistance) {
        this.msbDistance = msbDistance;
    }

    public byte getMode() {
        return mode;
    }

}
