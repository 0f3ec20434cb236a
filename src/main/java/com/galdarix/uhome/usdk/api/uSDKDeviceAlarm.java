package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.model.Alarm;

/** An alarm of a device, as the app sees it. */
public class uSDKDeviceAlarm {

    private final Alarm alarm;

    public uSDKDeviceAlarm(Alarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public String toString() {
        return alarm.toString();
    }
}
