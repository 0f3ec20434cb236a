package com.galdarix.uhome.usdk.api.interfaces;

/** A transport election policy (see IControlDeviceSorter). */
public interface ControlDeviceSorter extends IControlDeviceSorter {
}
