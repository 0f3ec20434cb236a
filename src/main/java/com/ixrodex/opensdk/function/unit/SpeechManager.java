/*
 * Sends speech commands through a BindBaseInterface and routes speech events to registered
 * listeners. setOnSpeechListener files at most one listener per kind in a shared map under the
 * keys "waken", "speak" and "recognize". The @Keep callbacks read that map to forward wake,
 * progress, finish and recognition events. An event that arrives before its listener is registered
 * is dropped, and a recognition event then returns false.
 */
package com.ixrodex.opensdk.function.unit;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;

import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.beans.RecognizeReply;
import com.ixrodex.opensdk.function.unit.interfaces.speech.RecognizeListener;
import com.ixrodex.opensdk.function.unit.interfaces.speech.SpeakListener;
import com.ixrodex.opensdk.function.unit.interfaces.speech.SpeechListener;
import com.ixrodex.opensdk.function.unit.interfaces.speech.WakenListener;

public class SpeechManager implements BaseManager {

    /**
     * Language codes meant for the lag argument of startSpeak(String, int); the one-argument
     * startSpeak sends 0 instead.
     */
    public static int LAG_CHINESE = 1;
    public static int LAG_ENGLISH_US = 2;
    BindBaseInterface listener;
    /**
     * Holds one listener per key; registering another listener of the same kind replaces the
     * earlier one.
     */
    ArrayMap<String, SpeechListener> listenerMap = new ArrayMap<>();


    public SpeechManager(BindBaseInterface listener) {
        this.listener = listener;
    }

    /**
     * start speak
     *
     * @param str speak content
     * @return
     */
    public OperationResult startSpeak(String str) {
        return listener.sendCommand(103,0, str);
    }

    /**
     * start speak
     * @param str content
     * @param lag  language 1.chinese 2.english
     * @return
     */
    public OperationResult startSpeak(String str,int lag){
        return listener.sendCommand(103,lag, str);
    }

    /**
     * implements speech recognition
     *
     * @param recognizeReply
     */
    @Keep
    protected boolean onRecognizeResult(RecognizeReply recognizeReply) {
        // The cast matches setOnSpeechListener, which only stores RecognizeListener instances
        // under "recognize"; with none registered the result is false.
        RecognizeListener recognizeListener = (RecognizeListener) listenerMap.get("recognize");
        if (recognizeListener != null) {
            return recognizeListener.onRecognizeResult(recognizeReply.getTextCmd().getText());
        }
        return false;
    }

    /**
     * enter sleep mode
     *
     * @return
     */
    public OperationResult doSleep() {
        // Blocks the calling thread for 50 ms before the sleep command is sent.
        SystemClock.sleep(50);
        return listener.sendCommand(273, 0, "");
    }

    /**
     * set callback
     *
     * @param speechListener
     */
    public void setOnSpeechListener(SpeechListener speechListener) {
        // Checks run in this order, so a listener implementing several sub-interfaces is stored
        // only under the first match. For example, one that is both a WakenListener and a
        // SpeakListener lands under "waken" only, and a plain SpeechListener is not stored at all.
        if (speechListener instanceof WakenListener) {
            listenerMap.put("waken", speechListener);
        } else if (speechListener instanceof SpeakListener) {
            listenerMap.put("speak", speechListener);
        } else if (speechListener instanceof RecognizeListener) {
            listenerMap.put("recognize", speechListener);
        }
    }

    /**
     * implements wake function
     *
     * @param status
     */
    @Keep
    protected void onWakeStatus(String status) {
        WakenListener wakenListener = (WakenListener) listenerMap.get("waken");
        if (wakenListener != null) {
            // Only the exact string "1" means wake; any other value, such as "0", calls onSleep.
            if (status.equals("1")) {
                wakenListener.onWakeUp();
            } else {
                wakenListener.onSleep();
            }
        }
    }

    /**
     * implements speak finish
     */
    @Keep
    protected void onSpeakFinish() {
        SpeakListener speakListener = (SpeakListener) listenerMap.get("speak");
        if (speakListener != null) {
            speakListener.onSpeakFinish();
        }
    }

    /**
     * implements speak progress
     *
     * @param percentage
     */
    @Keep
    protected void onSpeakProgress(Integer percentage) {
        SpeakListener speakListener = (SpeakListener) listenerMap.get("speak");
        if (speakListener != null) {
            // percentage is unboxed here, so a null Integer throws once a speak listener is
            // registered.
            speakListener.onSpeakProgress(percentage);
        }
    }
}
