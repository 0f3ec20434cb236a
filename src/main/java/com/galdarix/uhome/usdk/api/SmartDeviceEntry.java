/*
 * Key-value entry built on SmartEntity, used for the device and pair lists in this API.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.core.SmartEntity;

public class SmartDeviceEntry extends SmartEntity {
    public SmartDeviceEntry(String key, String value) {
        super(key, value);
    }
}
