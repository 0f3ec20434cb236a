package com.ixrodex.opensdk.function.unit.interfaces.hardware;

/**
 * HardWare base listener
 */
public interface HardWareListener {
}
