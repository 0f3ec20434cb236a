package com.ixrodex.opensdk.function.unit;

/**
 * This class manage functional API,
 * this interface provide the basic inherent for the class.
 *
 */
public interface BaseManager {
}
