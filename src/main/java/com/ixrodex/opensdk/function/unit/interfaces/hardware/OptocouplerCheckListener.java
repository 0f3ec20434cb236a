package com.ixrodex.opensdk.function.unit.interfaces.hardware;

/**
 * Direction and speed arrive as plain ints; direction codes run 1 to 4.
 */
public interface OptocouplerCheckListener extends HardWareListener {
    /**
     * 光流返回结果
     * @param optocoupler_direction 1为前，2为后，3为左，4为右
     * @param speed
     */
    void optocouplerCheckResult(int optocoupler_direction,int speed);
}
