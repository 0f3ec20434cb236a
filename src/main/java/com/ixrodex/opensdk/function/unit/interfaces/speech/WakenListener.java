package com.ixrodex.opensdk.function.unit.interfaces.speech;

/**
 * Waken listener
 */
public interface WakenListener extends SpeechListener {


    /**
     * wake
     */
    void onWakeUp();

    /**
     * sleep
     */
    void onSleep();

}
