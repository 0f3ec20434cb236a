package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.BaseSmartRsp;
import com.galdarix.uhome.usdk.api.SmartDeviceEntry;
import com.galdarix.uhome.usdk.api.SmartOpRsp;
import com.galdarix.uhome.usdk.api.SmartReadRsp;

import java.util.ArrayList;

/** What the app answers when the cloud reads or drives the phone acting as a device. */
public interface SmartApi {
    SmartReadRsp readValue(String productKey, int sn, String attribute);

    BaseSmartRsp operate(String productKey, int sn, String attribute, String value);

    SmartOpRsp pair(String productKey, int sn, String action, ArrayList<SmartDeviceEntry> entries);

    void writeBytes(String productKey, String deviceId, byte[] data);

    void writeInt(String productKey, String sn, int value);

    void writeCode(String productKey, int sn, int type);
}
