/*
 * Keeps one shared registry of SstDevice records and finds them by ip or by sn, creating a record
 * when a lookup finds nothing. Discovery data (mac, ip, sn, deviceId) and status changes fill in
 * the records. A deviceId is turned into a UDP key id through SstKeyManager. A key id that is new,
 * or whose token has not yet been fetched, starts a cloud fetch of token and K1, which sets the
 * record's R3 flag. clearDevice wipes a record's UDP key state, and when given a socket it also
 * drops that socket's TCP key. All callers reach the one list through getInstance.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 管理设备列表
 * Device manager
 */
public class SstDeviceManager {

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile SstDeviceManager instance = null;
    /**
     * Holds records in insertion order, and lookups return the first match. Iterating a
     * synchronized list still needs the list lock, so every scan and removal below locks on
     * devices.
     */
    private final List<SstDevice> devices;

    private SstDeviceManager() {
        devices = Collections.synchronizedList(new ArrayList<SstDevice>());
    }

    /**
     * 获取单例
     *
     * @return instance
     */
    public static SstDeviceManager getInstance() {
        // The unlocked check skips locking once the instance exists. The second check inside the
        // lock stops two racing threads from each building a manager.
        if (instance == null) {
            synchronized (SstDeviceManager.class) {
                if (instance == null) {
                    instance = new SstDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加设备
     *
     * @param ip 设备ip
     * @return device
     */
    public SstDevice addDeviceByIp(String ip) {
        SstDevice device = null;

        if (TextUtils.isEmpty(ip)) {
            device = null;
            LogUtils.d("Ip is null");
        } else {
            // Lookup and insert run under one lock, so two threads adding the same ip end up with
            // one record. The lock is reentrant, so the nested locks in getDeviceByIp and
            // storeDevice do not block.
            synchronized (devices) {
                device = getDeviceByIp(ip);
                if (device == null) {
                    device = new SstDevice();
                    device.setIp(ip);
                    storeDevice(device);
                }
            }
        }
        return device;
    }

    /**
     * 添加设备
     *
     * @param sn 设备sn
     * @return device
     */
    public SstDevice addDeviceBySn(String sn) {
        SstDevice device = null;

        if (TextUtils.isEmpty(sn)) {
            device = null;
            LogUtils.d("sn is null");
        } else {
            device = getDeviceBySn(sn);
            if (device == null) {
                device = new SstDevice();
                device.setSn(sn);
                storeDevice(device);
            }
        }
        return device;
    }

    /**
     * 存储设备
     * @param device
     */
    private void storeDevice(SstDevice device) {
        synchronized (devices) {
            devices.add(device);
        }
    }

    /**
     * 按照ip获取设备
     *
     * @param ip 设备ip
     * @return device
     */
    public SstDevice getDeviceByIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            LogUtils.d("ip is null");
            return null;
        }
        synchronized (devices) {

            for (SstDevice device : devices) {
                // Matching is exact string equality. Null entries and records without an ip are
                // skipped.
                if (device != null && device.getIp() != null && ip.equals(device.getIp())) {
                    return device;
                }
            }

            return null;
        }
    }

    /**
     * 按照sn获取设备
     *
     * @param sn 设备sn
     * @return device
     */
    private SstDevice getDeviceBySn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            LogUtils.d("sn is null");
            return null;
        }
        synchronized (devices) {

            for (SstDevice device : devices) {
                // Same scan as getDeviceByIp, but on sn. An empty sn returns null before the scan.
                if (device != null && device.getSn() != null && sn.equals(device.getSn())) {
                    return device;
                }
            }

            return null;
        }
    }

    /**
     * 设置设备的状态
     *
     * @param sn
     * @param status
     */
    public void setDeviceStatusSn(String sn, int status) {
        // Any status other than 0 or 1 throws before any record is touched. An empty sn throws
        // NullPointerException.
        LogUtils.d("sn:" + sn + " status:" + status);
        if (TextUtils.isEmpty(sn)) {
            throw new NullPointerException("Ip is null");
        }
        switch (status) {
            case 0://设备初始化
                LogUtils.i("Set device status to " + status);
                break;
            case 1://设备已认证
                LogUtils.i("Set device status to " + status);
                // After authentication succeeds, drops the record that pairs this sn with the
                // fixed default ip. A record for the same sn under another ip is kept.
                removeDeviceBySnAndIp(sn, "192.168.1.1");//认证成功，删除默认设备
                break;
            default:
                throw new IllegalArgumentException("Unsupported device status");
        }
        // A record missing for this sn is created, so the status always lands on a record.
        SstDevice device = getDeviceBySn(sn);
        if (device == null) {
            device = addDeviceBySn(sn);
        }
        device.setStatus(status);
    }

    /**
     * sn和deviceId 关联
     *
     * @param sn
     * @param deviceId
     */
    public void setSnAndDeviceId(String sn, String deviceId) {
        // An empty deviceId returns at once, with no record created and no key id set.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        SstDevice device = getDeviceBySn(sn);
        if (device == null) {
            LogUtils.d("device == null sn =" + sn);
            device = new SstDevice();
            device.setSn(sn);
            storeDevice(device);
        }
        // The key id comes back as a hex string and is turned into bytes for setDeviceUdpKeyId.
        // That method then decides whether a cloud fetch is needed.
        setDeviceUdpKeyId(device, SstUtil.hexStringToBytes(SstKeyManager.getInstance().deviceIdToUdpKeyId(deviceId)));
    }

    /**
     * set ip and sn and deviceId
     *
     * @param deviceId
     * @param mac
     * @param ip
     * @param sn
     */
    public void setDeviceIdMacIpSn(String deviceId, String mac, String ip, String sn) {
        // All four values must be non-null and non-empty, or IllegalArgumentException is thrown.
        if (deviceId == null || mac == null || ip == null || sn == null
                || "".equals(deviceId) || "".equals(mac) || "".equals(ip) || "".equals(sn)) {
            throw new IllegalArgumentException("Invalid deviceID mac or ip or sn");
        }
        // The ip is looked up first. If no record has this ip, any record holding this sn under
        // another ip is removed, so the sn is not left on two records. A new record is then added
        // for the ip.
        SstDevice device = SstDeviceManager.getInstance().getDeviceByIp(ip);
        if (device == null) {
            if (TextUtils.isEmpty(sn)) {
                LogUtils.d("sn 无法移除设备");
            } else {
                LogUtils.d("移除设备 sn: " + sn);
                SstDevice device2 = getDeviceBySn(sn);
                if (device2 != null) {
                    LogUtils.d("移除设备 sn: " + device2.getSn() + ", ip = " + device2.getIp());
                    synchronized (devices) {
                        devices.remove(device2);
                    }
                }
            }
            device = SstDeviceManager.getInstance().addDeviceByIp(ip);
        }
        // Fields are rewritten only when mac, ip or sn differ. If all three match, the stored UDP
        // key id stays as it is.
        if (!mac.equals(device.getMac()) || !ip.equals(device.getIp()) || !sn.equals(device.getSn())) {
            device.setMac(mac);
            device.setSn(sn);
            device.setIp(ip);
            // Stores the derived key id directly, unlike setSnAndDeviceId, which also decides
            // whether to fetch token and K1.
            device.setUpdKeyID(SstKeyManager.getInstance().deviceIdToUdpKeyId(deviceId));
        }
    }

    /**
     * 通过sn和ip 清除设备
     *
     * @param sn
     * @param ip
     */
    public void removeDeviceBySnAndIp(String sn, String ip) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(ip)) {
            LogUtils.d("sn 或者 ip 为空，无法移除设备");
            return;
        }
        LogUtils.d("移除设备 sn: " + sn + "ip: " + ip);
        synchronized (devices) {
            // Matches are first gathered into a separate list, because removing from the list
            // while the loop walks it would throw ConcurrentModificationException. Every record
            // matching both sn and ip is removed.
            List<SstDevice> devices2Remove = new ArrayList<>();
            for (SstDevice device : devices) {
                if (device != null && device.getSn() != null && sn.equals(device.getSn()) && ip.equals(device.getIp())) {
                    devices2Remove.add(device);
                }
            }
            devices.removeAll(devices2Remove);
        }
    }

    /**
     * 更新设备
     *
     * @param device 设备
     * @param socket TCP通道
     */
    public void clearDevice(SstDevice device, SstSocket socket) {
        if (device == null) {
            LogUtils.e("device == null");
            return;
        }
        LogUtils.d("clearDevice socket = " + socket);
        // The socket's TCP key is dropped, and its send and receive counters reset to -1, before
        // the record's UDP state is cleared.
        SstKeyManager.getInstance().clearTcpKeyBySocket(socket);
        clearDevice(device);
    }

    /**
     * 更新设备
     *
     * @param device 设备
     */
    public void clearDevice(SstDevice device) {
        if (device == null) {
            LogUtils.d("device == null");
            return;
        }
        LogUtils.d("clearDevice ip:" + device.getIp());
        // A null UDP key makes the next SstKeyManager.getKeyByUdpIpAndPort call for this ip
        // negotiate a fresh key.
        device.setUdpCount(-1);
        device.setUdpKey(null);
        device.resetUdpCountArray();
    }

    /**
     * 设备绑定UDP密钥ID
     *
     * @param device 设备
     * @param udpKeyId 设备UDP密钥ID
     */
    public void setDeviceUdpKeyId(SstDevice device, byte[] udpKeyId) {
        if (device == null) {
            LogUtils.d("device == null");
            return;
        }
        byte[] zeroUdpKey = new byte[16];
        String udpKeyIdS = SstUtil.bytesToHexString(udpKeyId);

        boolean getTokenAndK1 = false;

        // A null hex string, or a key id equal to sixteen zero bytes, only clears the R3 flag and
        // fetches nothing.
        if (udpKeyIdS == null || Arrays.equals(zeroUdpKey, udpKeyId)) {
            device.setGotR3(false);
        } else {
            // A fetch is needed when the key id changed, or when it is unchanged but R3 was never
            // obtained. A record that already has R3 for the same id is left alone.
            if (!udpKeyIdS.equals(device.getUpdKeyID())) {// 更新UDP密钥ID
                device.setUpdKeyID(udpKeyIdS);
                getTokenAndK1 = true;
            } else if(!device.isGotR3()){//已经保存有UDP密钥ID，但是还未获取token和K1
                getTokenAndK1 = true;
            }

            if(getTokenAndK1){//需要获取token和K1
                SstKeyManager.getInstance().getTokenAndK1FromCloud(device);
            }
        }
    }

}
