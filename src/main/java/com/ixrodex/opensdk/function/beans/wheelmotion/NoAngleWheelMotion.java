package com.ixrodex.opensdk.function.beans.wheelmotion;

import com.ixrodex.opensdk.mcu.utils.ConvertUtils;

/**
 * Def of no_angle wheel motion
 */
public class NoAngleWheelMotion {

    public static byte ACTION_FORWARD_RUN=0x01;//move forward
    public static byte ACTION_BACK_RUN=0x02;//move backward
    public static byte ACTION_LEFT_RUN=0x03;//turn left
    public static byte ACTION_RIGHT_RUN=0x04;//turn right
    public static byte ACTION_LEFT_FORWARD_RUN=0x05;//forward left
    public static byte ACTION_RIGHT_FORWARD_RUN=0x06;//forward right
    public static byte ACTION_LEFT_BACK_RUN=0x07;//backward left
    public static byte ACTION_RIGHT_BACK_RUN=0x08;//backward right

    public static byte ACTION_LEFT_TRANSLATION=0x0A;//translate left
    public static byte ACTION_RIGHT_TRANSLATION=0x0B;//translate right
    public static byte ACTION_TURN_LEFT=0x0C;//rotate left
    public static byte ACTION_TURN_RIGHT=0x0D;//rotate right
    /**
     * The cast is required because 0xF0 (240) is outside the byte range; the stored value is -16,
     * with the same bit pattern.
     */
    public static byte ACTION_STOP_TURN=(byte) 0xf0;//stop rotate

    public static byte ACTION_STOP_RUN=0x00;//stop all

    //mode
    private byte mode=0x01;//bit 0-3: 0:stop,1:keep moving，bit 4-7:，0:duration invalid，1:continue duration
    private byte action;
    private byte speed;
    private byte durationMode;//0:invalid；1:effective
    private byte lsbDuration;//lsb of duration
    private byte msbDuration;//msb of duration

    /**
     * Both duration bytes stay at 0 and durationMode is 0, so the duration is disabled.
     */
    public NoAngleWheelMotion(byte action, byte speed){
        this.action=action;
        this.speed = speed;
        durationMode=0;
    }

    /**
     *
     * @param action
     * @param speed
     * @param duration duration of the motion; values of 0 or less disable it
     */
    public NoAngleWheelMotion(byte action, int speed, int duration){
        this.action=action;
        this.speed = (byte) speed;
        // A duration of 0 or less only clears durationMode; the duration bytes are not written.
        if (duration>0){
            byte[] array = ConvertUtils.integerToByteArray(duration, 2);
            lsbDuration=array[1];
            msbDuration=array[0];
            durationMode=0x01;
        }else {
            durationMode=0x00;
        }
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
    /**
     * Same rule as the constructor. A non-positive value keeps the previous lsb and msb bytes and
     * only sets durationMode to 0, so setDuration(500) followed by setDuration(0) still holds the
     * bytes for 500.
     */
    public void setDuration(int duration) {
        if (duration>0){
            byte[] array = ConvertUtils.integerToByteArray(duration, 2);
            lsbDuration=array[1];
            msbDuration=array[0];
            durationMode=0x01;
        }else {
            durationMode=0x00;
        }
    }

    public byte getLsbDuration() {
        return lsbDuration;
    }

    /**
     * Setting a raw duration byte does not change durationMode.
     */
    public void setLsbDuration(byte lsbDuration) {
        this.lsbDuration = lsbDuration;
    }

    public byte getMsbDuration() {
        return msbDuration;
    }

    public void setMsbDuration(byte msbDuration) {
        this.msbDuration = msbDuration;
    }

    public byte getMode() {
        return mode;
    }

    public byte getDurationMode() {
        return durationMode;
    }
}
