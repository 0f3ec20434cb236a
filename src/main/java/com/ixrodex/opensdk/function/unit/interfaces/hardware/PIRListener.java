/*
 * Callback for a PIR check result: a person flag plus an int who value.
 */
package com.ixrodex.opensdk.function.unit.interfaces.hardware;

public interface PIRListener extends HardWareListener {
    void onPIRCheckResult(boolean person,int who);
}
