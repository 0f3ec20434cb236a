/*
 * Sends a raw payload to a device over the LAN when its channel is connected, or through the cloud
 * otherwise. sendDevData picks the route itself, answers through a callback and returns the
 * message ID that the callback carries, so replies can be matched. sendDevDataByLan and
 * sendDevDataByWan each force one route and return the session instead of taking a callback. The
 * cloud route wraps the payload in a WifiDatagram, turns its bytes into a string with
 * Util.bytesToDecString, and AES-128-encodes that string with the SDK data key before posting it.
 */
package com.branoro.msmartsdk.business.internal.tranport;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportSession;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.response.DataTransportResult;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import unnamed.DataTransportCallback;
import unnamed.SendDataHttpCallback;

public class SendDataHelper {
    public static int sendDevData(String deviceID, byte[] data, MSmartDataCallback<byte[]> callback) {
        // -1 is returned when no channel is registered for the ID; nothing is sent in that case.
        int messageID = -1;
        DeviceChannel deviceChannel = DevicePoolManager.getInstance().getDeviceChannelByID(deviceID);
        if (deviceChannel == null) {
            LogUtils.e("SendDataHelper", "Error,sendDevData,deviceChannel == null");
        } else {
            // The ID is created before the route is chosen, so both paths hand the same number to
            // the caller and to the callback.
            messageID = WifiDatagram.createMessageID();
            if (deviceChannel.isConnected()) {

                TransportRequest request = new TransportRequest(deviceID,
                        (short) 0x0020, (short) 0x8020, messageID, data);
                TransportHelper transportHelper = new TransportHelper();
                transportHelper.transportData(deviceChannel, request, new DefaultDataResolver<>(DataTransportResult.class)
                        , new DataTransportCallback(callback, messageID));

            } else {
                // This cloud fallback runs only when a channel exists but is not connected; an ID
                // with no channel at all gets no cloud attempt.
                WifiDatagram datagram = WifiDatagram.buildDatagram(data, (short) 0x20, messageID, deviceID, false, false);
                String hexData = Util.bytesToDecString(datagram.toBytes());
                String sendData = SecurityUtils.encodeAES128(hexData, SDKContext.getInstance().getDataKey());
                DeviceRequest deviceRequest = new DeviceRequest();
                deviceRequest.getDevTransparentReqContext2(sendData, deviceID)
                        .submitRequest(new SendDataHttpCallback(callback, messageID));
            }
        }

        return messageID;
    }

    /**
     * Returns null when the channel is missing or disconnected, so callers must check before
     * reading the session; the null callback means the reply is read from the session.
     */
    public static TransportSession<DataTransportResult> sendDevDataByLan(String deviceID, byte[] data) {
        DeviceChannel deviceChannel = DevicePoolManager.getInstance().getDeviceChannelByID(deviceID);
        TransportSession<DataTransportResult> transportSession = null;
        if (deviceChannel != null && deviceChannel.isConnected()) {
            int messageID = WifiDatagram.createMessageID();
            TransportRequest request = new TransportRequest(deviceID,
                    (short) 0x0020, (short) 0x8020, messageID, data);
            TransportHelper transportHelper = new TransportHelper();
            transportSession = transportHelper.transportData(deviceChannel, request
                    , new DefaultDataResolver<>(DataTransportResult.class)
                    , null);//局域网通过网络直接返回数据
        }

        return transportSession;
    }

    public static HttpSession<DeviceTransparentResult> sendDevDataByWan(String deviceID, byte[] data) {
        // Unlike sendDevData, no channel is looked up here, and a null from buildDatagram yields a
        // null session.
        int deviceMessageID = WifiDatagram.createMessageID();
        WifiDatagram datagram = WifiDatagram.buildDatagram(data, (short) 0x20, deviceMessageID, deviceID, false, false);
        HttpSession<DeviceTransparentResult> httpSession = null;
        if (datagram != null) {
            String hexData = Util.bytesToDecString(datagram.toBytes());
            String sendData = SecurityUtils.encodeAES128(hexData, SDKContext.getInstance().getDataKey());
            DeviceRequest deviceRequest = new DeviceRequest();
            // Uses getDevTransparentReqContext rather than the variant sendDevData uses, and
            // passes no callback, so the caller reads the reply from the returned session.
            httpSession =
                    deviceRequest.getDevTransparentReqContext(sendData, deviceID)
                            .submitRequest(null);//远程返回
        }
        return httpSession;
    }
}
