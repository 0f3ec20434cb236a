/*
 * Holds the security state of one device as plain mutable fields, which the key agreement writes
 * (the UDP key) and reads (K1, token), plus a set of the UDP counters already accepted. Only the
 * counter set is guarded: checkIsUdpRepeat and resetUdpCountArray synchronize on the device, while
 * the other getters and setters do not.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

import java.util.HashSet;
import java.util.Set;

/**
 * SecureSmarts state of one device: address, SN, status (0 AP mode, 1 authenticated), the UDP
 * key id with the cloud's token and K1, the UDP key and the counters seen.
 */
public class SstDevice {
    private String ip;
    private String mac;
    private String sn;
    /**
     * 0 means AP mode; SstSocket frames traffic only when this is non-zero and legacy is false.
     */
    private int status;
    /**
     * Starts at -1 until a count is stored.
     */
    private int udpCount = -1;
    private String udpKey;
    private String updKeyID;
    private String k1;
    private String token;
    private boolean gotR3;
    /**
     * When true, SstSocket sends and receives bytes as they are, whatever the status.
     */
    private boolean legacy;
    /**
     * Every UDP counter accepted so far; the add in checkIsUdpRepeat both tests and records in one
     * step.
     */
    private final Set<Integer> udpCountsSeen = new HashSet<>();

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUdpCount() {
        return udpCount;
    }

    public void setUdpCount(int udpCount) {
        this.udpCount = udpCount;
    }

    public String getUdpKey() {
        return udpKey;
    }

    public void setUdpKey(String udpKey) {
        this.udpKey = udpKey;
    }

    public String getUpdKeyID() {
        return updKeyID;
    }

    public void setUpdKeyID(String updKeyID) {
        this.updKeyID = updKeyID;
    }

    public String getK1() {
        return k1;
    }

    public void setK1(String k1) {
        this.k1 = k1;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isGotR3() {
        return gotR3;
    }

    public void setGotR3(boolean gotR3) {
        this.gotR3 = gotR3;
    }

    public boolean isLegacy() {
        return legacy;
    }

    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    /** True for a counter not seen before (false means a replayed packet). */
    public synchronized boolean checkIsUdpRepeat(int count) {
        // Set.add returns false when the count is already present, so a repeat is reported and the
        // set stays unchanged; for example, 5 then 5 gives true then false.
        return udpCountsSeen.add(count);
    }

    public synchronized void resetUdpCountArray() {
        // Afterwards any count, including ones seen before, is accepted once again.
        udpCountsSeen.clear();
    }

    @Override
    public String toString() {
        return "SstDevice{ip=" + ip + ", sn=" + sn + ", status=" + status + ", legacy=" + legacy + "}";
    }
}
