/*
 * Immutable record that Search builds from each search answer. Equality and hash both go through
 * toString, so two infos match only when all eight fields print the same. Search relies on this to
 * tell a real change, which gets an update event, from a repeated answer, which gets no event.
 */
package com.galdarix.uhome.search.api;

import com.galdarix.uhome.base.model.ProtocolType;

/** A device found on the LAN: its ids and where it listens. */
public class DeviceInfo {

    private final String deviceId;
    private final String uplusId;
    private final String ip;
    private final int port;
    private final ProtocolType protocolType;
    private final int securityVersion;
    private final boolean busy;
    private final boolean readyToBind;

    public DeviceInfo(String deviceId, String uplusId, String ip, int port, ProtocolType protocolType,
                      int securityVersion, boolean busy, boolean readyToBind) {
        this.deviceId = deviceId;
        this.uplusId = uplusId;
        this.ip = ip;
        this.port = port;
        this.protocolType = protocolType;
        this.securityVersion = securityVersion;
        this.busy = busy;
        this.readyToBind = readyToBind;
    }

    public String getDeviceId() { return deviceId; }
    public String getUplusId() { return uplusId; }
    public String getIp() { return ip; }
    public int getPort() { return port; }
    public ProtocolType getProtocolType() { return protocolType; }
    public int getSecurityVersion() { return securityVersion; }
    public boolean isBusy() { return busy; }
    public boolean isReadyToBind() { return readyToBind; }

    /**
     * For example, two answers that differ only in busy, false then true, print "busy false" and
     * "busy true", so equals fails and Search reports onDeviceUpdate.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceInfo && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // Also the text logged when a device is found or lost.
        return "DeviceInfo{" + deviceId + ", " + uplusId + ", " + ip + ":" + port + ", " + protocolType
                + ", security " + securityVersion + ", busy " + busy + ", readyToBind " + readyToBind + "}";
    }
}
