package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

import java.io.Serializable;

/**
 * Base of the devices' LAN replies; each parses its datagram's body.
 */
public abstract class DeviceDataResult implements Serializable {
    public abstract DeviceDataResult parseDataBytes(WifiDatagram datagram);
}
