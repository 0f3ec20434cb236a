/*
 * Receives one transport's changes; ControlDevice calls it with no lock held, passing copies of
 * its lists and only the attributes that changed.
 */
package com.galdarix.uhome.control.base.model;

import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.api.DeviceStatus;

import java.util.HashMap;
import java.util.List;

/** Events of one transport to a device. */
public interface ControlDeviceListener {
    void onSubDeviceListChange(List<ControlDevice> list);

    void onStatusChange(DeviceStatus status, int errorId);

    void onAlarmsChange(List<Alarm> alarms);

    void onAttributesChange(HashMap<String, Attribute> attributes);
}
