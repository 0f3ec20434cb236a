package com.branoro.msmartsdk.access.security.secsmarts.keyagreement;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDevice;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;

import java.io.IOException;

/**
 * TCP key agreement over a freshly connected device socket: sends the token, reads R, and
 * answers the session key K1 XOR R (hex). K1 and the token come from the cloud (R3); without
 * them K1 is made from the router's SSID and password and the token is empty.
 */
public class SstTcpKeyAgreement {

    public String doKeyAgree(SstDevice device, SstSocket socket) throws SstException {
        return agree(device.getK1(), device.getToken(), socket);
    }

    public String doKeyAgree(SstWifiInfo wifi, SstDevice device, SstSocket socket) throws SstException {
        return agree(SstUdpKeyAgreement.defaultK1(wifi, device), null, socket);
    }

    private static String agree(String k1Hex, String token, SstSocket socket) throws SstException {
        if (k1Hex == null) {
            throw new SstException(11);
        }
        SstKeyAgreeMsgDealer dealer = new SstKeyAgreeMsgDealer();
        try {
            socket.sendRaw(dealer.kaTcpRequest(token));
            byte[] ack = socket.receiveFrame();
            if (ack == null) {
                throw new SstException(500);
            }
            byte[] random = dealer.kaTcpAnalyze(ack, k1Hex);
            return SstUtil.bytesToHexString(SstUtil.oR(SstUtil.hexStringToBytes(k1Hex), random));
        } catch (IOException e) {
            throw new SstException(500);
        }
    }
}
