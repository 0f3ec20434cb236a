package com.ixrodex.opensdk.function.beans.wheelmotion;

import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

/**
 * Def of relative angle wheel motion: turn by the given angle at the given speed
 */
public class RelativeAngleWheelMotion {

    public static byte ACTION_TURN_LEFT = 0x0C;//rotate left
    public static byte ACTION_TURN_RIGHT = 0x0D;//rotate right

    private byte mode = 0x02;
    private byte action;
    private byte speed;
    private byte lsbAngle;//lsb of angle
    private byte msbAngle;//msb of angle

    public RelativeAngleWheelMotion(byte action, int speed, int angle) {
        this.action = action;
        this.speed = (byte) speed;
        byte[] array = ConvertUtils.integerToByteArray(angle, 2);
        lsbAngle = array[1];
        msbAngle = array[0];
    }
}
