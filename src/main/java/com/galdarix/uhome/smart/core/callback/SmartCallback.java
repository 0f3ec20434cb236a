/*
 * Implemented by the app and called from SmartSession.onEvent with the session's product key. The
 * responses of the three returning methods go back to the gateway as readRsp, operateRsp or
 * pairRsp, a null one as result -1. The write methods return nothing and get no answer.
 */
package com.galdarix.uhome.smart.core.callback;

import com.galdarix.uhome.smart.core.SmartBaseResponse;
import com.galdarix.uhome.smart.core.SmartEntity;
import com.galdarix.uhome.smart.core.SmartOpResponse;
import com.galdarix.uhome.smart.core.SmartReadResponse;

import java.util.List;

/** Requests of the cloud to the phone acting as a device. */
public interface SmartCallback {
    SmartReadResponse onReadValue(String productKey, int sn, String attrName);

    SmartBaseResponse onOperate(String productKey, int sn, String attr, String value);

    SmartOpResponse onPair(String productKey, int sn, String action, List<SmartEntity> pairs);

    void onWriteBytes(String productKey, String deviceId, byte[] value);

    void onWriteInt(String productKey, String sn, int value);

    void onWriteCode(String productKey, int sn, int type);
}
