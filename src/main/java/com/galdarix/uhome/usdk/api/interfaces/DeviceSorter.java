package com.galdarix.uhome.usdk.api.interfaces;

/** A transport election policy (see IControlDeviceSorter). */
public interface DeviceSorter extends IControlDeviceSorter {
}
