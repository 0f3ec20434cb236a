/*
 * A serializable bean holding both halves of a SoftAP exchange: the Wi-Fi and gateway settings
 * that DeviceConfigManager reads through the public getters and sends to the device, and what the
 * device reported about itself. The device-reported fields (protocol version, type identifier,
 * device MAC and access-point list) have package-private setters, so only code in this package
 * fills them, while the phone-side settings and mac have public setters.
 */
package com.galdarix.uhome.config.model;

import com.galdarix.uhome.config.api.DeviceConfigInfo;
import com.galdarix.uhome.control.base.api.DeviceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SoftAP configuration: what the device reported about itself (type, protocol version, MAC, the
 * access points it sees) and what the phone hands it (the home Wi-Fi and the gateways).
 */
public class DeviceConfigInfoImpl implements DeviceConfigInfo, Serializable {

    private String mainGatewayDomain;
    private int mainGatewayPort;
    private String accessGatewayDomain;
    private int accessGatewayPort;
    private String apSsid;
    private String apPassword;
    /**
     * Set by DeviceConfigManager from the gateway's reply; it is a separate field from deviceMac,
     * which only package code sets.
     */
    private String mac;
    private int serverSeconds;
    /**
     * startSoftApConfig uses this as its reply wait, raised there to at least 10 seconds, so the
     * default 0 waits 10.
     */
    private int seconds;
    private boolean wait;
    private String eProtocolVer;
    private String typeIdentifier;
    private String deviceMac;
    /**
     * Defaults to DeviceType.UNKNOWN, and no method of this class assigns it.
     */
    private DeviceType type = DeviceType.UNKNOWN;
    /**
     * Not null by default; getApList hands out this list itself, and toString calls size() on it,
     * so setApList must not be given null.
     */
    private List<ApInfo> apList = new ArrayList<ApInfo>();

    public String getMainGatewayDomain() { return mainGatewayDomain; }
    public void setMainGatewayDomain(String v) { mainGatewayDomain = v; }
    public int getMainGatewayPort() { return mainGatewayPort; }
    public void setMainGatewayPort(int v) { mainGatewayPort = v; }
    public String getAccessGatewayDomain() { return accessGatewayDomain; }
    public void setAccessGatewayDomain(String v) { accessGatewayDomain = v; }
    public int getAccessGatewayPort() { return accessGatewayPort; }
    public void setAccessGatewayPort(int v) { accessGatewayPort = v; }
    public String getApSsid() { return apSsid; }
    public void setApSsid(String v) { apSsid = v; }
    public String getApPassword() { return apPassword; }
    public void setApPassword(String v) { apPassword = v; }
    public String getMac() { return mac; }
    public void setMac(String v) { mac = v; }
    public int getServerSeconds() { return serverSeconds; }
    public void setServerSeconds(int v) { serverSeconds = v; }
    public int getSeconds() { return seconds; }
    public void setSeconds(int v) { seconds = v; }
    public boolean isWait() { return wait; }
    public void setWait(boolean v) { wait = v; }
    public String getEProtocolVer() { return eProtocolVer; }
    void setEProtocolVer(String v) { eProtocolVer = v; }
    public String getTypeIdentifier() { return typeIdentifier; }
    void setTypeIdentifier(String v) { typeIdentifier = v; }
    public String getDeviceMac() { return deviceMac; }
    void setDeviceMac(String v) { deviceMac = v; }
    public DeviceType getType() { return type; }
    public List<ApInfo> getApList() { return apList; }
    void setApList(List<ApInfo> v) { apList = v; }

    @Override
    public String toString() {
        // Leaves out apPassword and shows only the number of seen access points.
        return "DeviceConfigInfo{mainGateway=" + mainGatewayDomain + ":" + mainGatewayPort
                + ", accessGateway=" + accessGatewayDomain + ":" + accessGatewayPort + ", apSsid=" + apSsid
                + ", mac=" + mac + ", deviceMac=" + deviceMac + ", typeIdentifier=" + typeIdentifier
                + ", eProtocolVer=" + eProtocolVer + ", aps=" + apList.size() + "}";
    }
}
