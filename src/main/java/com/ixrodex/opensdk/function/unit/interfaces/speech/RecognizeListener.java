package com.ixrodex.opensdk.function.unit.interfaces.speech;

/**
 * recognize listener
 */
public interface RecognizeListener extends SpeechListener {

    /**
     * @param text text
     */
    boolean onRecognizeResult(String text);

}
