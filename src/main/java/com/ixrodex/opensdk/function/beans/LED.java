package com.ixrodex.opensdk.function.beans;

/**
 * LED setting sent to the main service (HardWareManager.setLED, cmd 276) as JSON. The codes are
 * those of the MCU's LED command (mcu.beans.LEDLightCommand): which light, switch mode, rate and
 * random seed.
 */
public class LED {
    private byte whichLight;
    private byte switchMode;
    private byte rate;
    private byte randomNumber;

    public LED(byte whichLight, byte switchMode, byte rate, byte randomNumber) {
        this.whichLight = whichLight;
        this.switchMode = switchMode;
        this.rate = rate;
        this.randomNumber = randomNumber;
    }
}
