/*
 * Empty base type accepted by SpeechManager.setOnSpeechListener; only its sub-interfaces are
 * actually stored.
 */
package com.ixrodex.opensdk.function.unit.interfaces.speech;

public interface SpeechListener {

}
