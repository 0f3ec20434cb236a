/*
 * Speech callback that SpeechManager stores under "speak"; it receives progress as an int
 * percentage and then a finish event.
 */
package com.ixrodex.opensdk.function.unit.interfaces.speech;

/**
 * speak listener
 */
public interface SpeakListener extends SpeechListener {

    void onSpeakFinish();

    /**
     * @param percentage
     */
    void onSpeakProgress(int percentage);

}
