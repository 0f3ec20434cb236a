/*
 * Copies a name and a value out of a control-layer Attribute into a fixed pair that the app reads
 * through two equivalent pairs of getters.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.model.Attribute;

/** An attribute value of a device, as the app sees it. */
public class uSDKDeviceAttribute {

    private final String name;

    private final String value;

    public uSDKDeviceAttribute(Attribute attribute) {
        this.name = attribute.getName();
        this.value = attribute.getValue();
    }

    /**
     * getAttrName and getName return the same field, and getAttrValue and getValue do too.
     */
    public String getAttrName() {
        return name;
    }

    public String getAttrValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Renders as name=value, for example temp=25; a null value prints as the text null.
        return name + "=" + value;
    }
}
