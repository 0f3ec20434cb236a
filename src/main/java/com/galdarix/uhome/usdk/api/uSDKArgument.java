package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceAttribute;

/** An argument of a device operation. */
public class uSDKArgument extends DeviceAttribute {

    public uSDKArgument(String name, String value) {
        super(name, value);
    }
}
