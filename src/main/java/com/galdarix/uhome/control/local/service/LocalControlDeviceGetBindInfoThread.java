package com.galdarix.uhome.control.local.service;

import android.content.Context;

import com.galdarix.uhome.base.api.BindExtraInfo;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.local.api.LocalControlDevice;

/**
 * Asks a device known only by id, ip and port for its bind information, over a connection made
 * for that one question.
 */
public class LocalControlDeviceGetBindInfoThread {

    private static final LocalControlDeviceGetBindInfoThread INSTANCE = new LocalControlDeviceGetBindInfoThread();

    private Context context;

    public static LocalControlDeviceGetBindInfoThread getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void getDeviceBindInfo(String deviceId, String ip, int port, String token, int timeout,
                                  BindExtraInfo extraInfo, boolean needQRCode, BindInfoCallback callback) {
        LocalControlDevice device = new LocalControlDevice(context, deviceId, null, ip, port, token, null);
        device.getDeviceBindInfo(token, callback);
    }
}
