/*
 * Supplies session keys for device traffic: UDP keys by device ip and TCP keys by socket. When no
 * key is stored, it negotiates one through the UDP or TCP agreement helper. Negotiation uses the
 * device's token path once its R3 flag is set, and otherwise the default path, which uses the wifi
 * info given to setWifi. TCP keys live in a map keyed by socket hash code. saveTcpKeyBySocket
 * fills that map and clearTcpKeyBySocket empties it, and each resets the socket's send and receive
 * counters to -1. A device's UDP key id is derived from its decimal deviceId and sent to the cloud
 * to fetch token and K1.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.response.DevTokenListResult;
import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstTcpKeyAgreement;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstUdpKeyAgreement;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 密钥管理
 * Key manager
 */
public class SstKeyManager {
    private static volatile SstKeyManager instance = null;
    private SstUdpKeyAgreement udpKeyAgreement;
    private SstTcpKeyAgreement tcpKeyAgreement;
    /**
     * Keys are found by equal hash code value, not by the socket object.
     */
    private ConcurrentHashMap<Integer, String> tcpKeysBySocket;
    /**
     * Stays null until setWifi is called. Default-path negotiation gets whatever value is set at
     * call time.
     */
    private SstWifiInfo wifi;

    private SstKeyManager() {
        udpKeyAgreement = new SstUdpKeyAgreement();
        tcpKeyAgreement = new SstTcpKeyAgreement();
        tcpKeysBySocket = new ConcurrentHashMap<>();
    }

    /**
     * 单例
     *
     * @return instance
     */
    public static SstKeyManager getInstance() {
        if (instance == null) {
            synchronized (SstKeyManager.class) {
                if (instance == null) {
                    instance = new SstKeyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置 wifi 信息
     *
     * @param wifiInfo
     */
    public void setWifi (SstWifiInfo wifiInfo){
        wifi = wifiInfo;
    }

    /**
     * UDP 密钥协商
     *
     * @param ip 目的设备IP
     * @param port 目的设备端口
     * @return 密钥
     * @throws SstException
     */
    public String getKeyByUdpIpAndPort(String ip, int port) throws SstException {
        String udpKey = null;
        // An empty ip or a negative port returns null with no lookup. A null ip throws here.
        if (ip.isEmpty() || port < 0) {
            LogUtils.e("Error: ip.isEmpty() || port < 0 ");
            return null;
        }
        SstDevice device = SstDeviceManager.getInstance().getDeviceByIp(ip);
        // A stored UDP key is returned without negotiating. SstDeviceManager.clearDevice nulls it,
        // which forces the next call to negotiate.
        udpKey = device != null ? device.getUdpKey() : null;
        if (udpKey == null) {
            if (device == null || port < 0) {
                return null;
            }
            // An R3 flag set by a successful cloud fetch selects the token path. Without it,
            // negotiation falls back to the wifi info.
            if (device.isGotR3()){
                LogUtils.d("isGotR3 = true, 通过token秘钥协商");
                udpKey = udpKeyAgreement.doKeyAgree(device, port);
            } else {
                LogUtils.d("isGotR3 = false, 通过默认秘钥协商");
                udpKey = udpKeyAgreement.doKeyAgree(wifi, device, port);
            }
        }
        return udpKey;
    }

    /**
     * TCP 密钥协商
     *
     * @param socket TCP通道
     * @param port 目的设备端口
     * @return 密钥
     * @throws SstException
     */
    public String getKeyByTcpSocket(SstSocket socket, int port) throws SstException {

        // The peer address of the socket decides which device record supplies the negotiation
        // inputs.
        String ip = socket.getInetAddress().getHostAddress();
        int socketHashCode = socket.hashCode();
        String tcpKey = null;
        for (Integer socketSaved : tcpKeysBySocket.keySet()) {
            // Unboxes the stored Integer, so hash codes are compared by value.
            if (socketSaved == socketHashCode) {
                tcpKey = tcpKeysBySocket.get(socketSaved);
                break;
            }
        }

        // When no key is saved for this socket, the key is agreed with the device registered for
        // the peer ip; with no such device, null is returned.
        SstDevice device = SstDeviceManager.getInstance().getDeviceByIp(ip);
        if (tcpKey == null) {
            if (device == null) {
                return null;
            }
            // Same path choice as the UDP case, based on whether the device has R3.
            if (device.isGotR3()){
                tcpKey = tcpKeyAgreement.doKeyAgree(device, socket);
            } else {
                tcpKey = tcpKeyAgreement.doKeyAgree(wifi, device, socket);
            }
        }
        return tcpKey;
    }

    /**
     * deviceId 转换成 udpkeyID
     *
     * @param deviceId 设备id
     * @return UDP 密钥ID
     */
    public String deviceIdToUdpKeyId(String deviceId) {
        // deviceId is read as a decimal string, rewritten as hex and then as bytes before hashing.
        byte[] deviceIdBytes = Util.hexStringToBytes(Util.decToHexString(deviceId));
        byte[] digestBytes = null;
        try {
            digestBytes = SstAlgorithmHash.computeHash(deviceIdBytes);
        } catch (SstException e) {
            e.printStackTrace();
        }
        byte[] udpKeyId = null;
        if (digestBytes != null) {
            // The first 32 bytes of the digest are split into two 16-byte halves, which SstUtil.oR
            // combines into a 16-byte key id.
            byte[] part1 = Arrays.copyOfRange(digestBytes, 0, 16);
            byte[] part2 = Arrays.copyOfRange(digestBytes, 16, 32);
            udpKeyId = SstUtil.oR(part1, part2);
        }
        return SstUtil.bytesToHexString(udpKeyId);
    }

    /**
     * 获取token和k1
     *
     * @param device 设备对象
     * @return 是否获取成功
     */
    public boolean getTokenAndK1FromCloud(SstDevice device){
        boolean ret = false;
        // Needs both an sn and a UDP key id on the device, otherwise it returns false without
        // contacting the cloud.
        if (device == null || device.getSn() == null || device.getSn().isEmpty() || device.getUpdKeyID() == null || device.getUpdKeyID().isEmpty()) {
            ret = false;
        } else {
            LogUtils.d("sstwzs","getTokenAndK1FromCloud device:" + device + " sn:" + device.getSn() + " udpkey:" + device.getUpdKeyID());
            ret = fetchTokenFromCloud(device);
        }
        return ret;
    }

    /**
     * 从云端获取token和K1
     *
     * @param device 设备对象
     * @return 是否获取成功
     */
    private static boolean fetchTokenFromCloud(SstDevice device) {
        if (device == null || TextUtils.isEmpty(device.getSn()) || TextUtils.isEmpty(device.getUpdKeyID())) {
            LogUtils.e("udpKeyIdS.isEmpty()");
            return false;
        }
        boolean ret = false;

        DeviceRequest request = new DeviceRequest();
        // Asks the cloud for the token list that matches this device's UDP key id.
        HttpSession httpSession = request.getDevTokenReqContext(device.getUpdKeyID()).submitRequest(null);
        if (httpSession.getResponse().isSuccess()) {
            LogUtils.e("sendToCloudBySDK isSuccess");
            DevTokenListResult tokens = (DevTokenListResult) httpSession.getResponse().getResult();

            for (DevTokenListResult.GetTokenResult getTokenResult : tokens.tokenlist) {
                // Only the first entry whose udpId equals the device's key id is applied: it sets
                // K1, token and R3. With no matching entry the device is unchanged and false is
                // returned.
                if (device.getUpdKeyID().equals(getTokenResult.udpId)) {
                    device.setK1(getTokenResult.key);
                    device.setToken(getTokenResult.token);
                    device.setUpdKeyID(getTokenResult.udpId);
                    device.setGotR3(true);
                    ret = true;
                    break;
                }
            }

        } else {
            // A failed request returns false, with token, K1 and R3 left as they were.
            ret = false;
            LogUtils.e("sendToCloudBySDK failed " + httpSession.getResponse().getResultCode() + "--" + httpSession.getResponse().getMessage());
        }
        if (!ret) {
            LogUtils.e("sendToCloudBySDK abd udpKeyId");
        }
        return ret;
    }

    /**
     * 保存TCP密钥
     *
     * @param socket
     * @param tcpKey
     */
    public void saveTcpKeyBySocket(SstSocket socket, String tcpKey){
        if (tcpKey == null || tcpKey.isEmpty() || socket == null) {
            LogUtils.d("tcpKey == null || tcpKey.isEmpty() || socket == null");
            return;
        }
        // The hash code is the map key, so saving again for the same hash replaces the earlier
        // key.
        Integer socketIdentifier = socket.hashCode();
        LogUtils.d("保存秘钥soket = " + socketIdentifier, "key saved");
        tcpKeysBySocket.put(socketIdentifier, tcpKey);
        // A new key restarts the socket's send and receive counters at -1.
        socket.setSendCount(-1);
        socket.setRecvCount(-1);
    }

    /**
     * 清除socket对应的秘钥
     *
     * @param socket
     */
    public void clearTcpKeyBySocket(SstSocket socket){
        if (socket == null) {
            LogUtils.d("socket == null");
            return;
        }
        Integer socketHashCode = socket.hashCode();
        // Removes the first entry with an equal hash code and breaks right away. ConcurrentHashMap
        // allows removal while its key set is being iterated. The counters are reset only when a
        // key was found.
        for (Integer socketSaved : tcpKeysBySocket.keySet()) {
            LogUtils.d("clearTcpKeyBySocket hashCode = " + socketSaved);
            if (socketSaved.equals(socketHashCode)) {
                socket.setSendCount(-1);
                socket.setRecvCount(-1);
                tcpKeysBySocket.remove(socketSaved);
                break;
            }
        }
    }

}
