/*
 * Callback receiving a voice location result as one int direction.
 */
package com.ixrodex.opensdk.function.unit.interfaces.hardware;

public interface VoiceLocateListener extends HardWareListener {
    void voiceLocateResult(int direction);
}
