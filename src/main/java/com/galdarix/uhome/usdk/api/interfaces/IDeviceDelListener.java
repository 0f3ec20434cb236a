/*
 * Gives the DeviceDelListener contract a second name and adds no members of its own.
 */
package com.galdarix.uhome.usdk.api.interfaces;

public interface IDeviceDelListener extends DeviceDelListener {
}
