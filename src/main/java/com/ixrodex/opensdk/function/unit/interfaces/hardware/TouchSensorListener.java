package com.ixrodex.opensdk.function.unit.interfaces.hardware;

/**
 * callback when touch sensor detected
 */
public interface TouchSensorListener extends HardWareListener {

    /**
     * @param touchType
     */
    void onTouch(int touchType);
}
