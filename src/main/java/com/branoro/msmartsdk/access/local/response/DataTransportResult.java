package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * Reply 0x8020 to a data send: the device's answer as it came.
 */
public class DataTransportResult extends DeviceDataResult {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    @Override
    public DataTransportResult parseDataBytes(WifiDatagram datagram) {
        DataTransportResult result = new DataTransportResult();
        result.data = datagram.getBody();
        return result;
    }
}
