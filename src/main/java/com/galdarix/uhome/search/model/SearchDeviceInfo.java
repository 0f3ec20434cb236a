/*
 * Immutable snapshot that Search.takeDevice builds from every search answer and stores in
 * SearchDeviceCache, replacing the previous one for the same device id. It carries the same
 * address and status fields as DeviceInfo, plus the module's version strings, which DeviceInfo
 * does not hold.
 */
package com.galdarix.uhome.search.model;

import com.galdarix.uhome.base.model.ProtocolType;

/** The last search answer of a device, with its module versions. */
public class SearchDeviceInfo {

    private final String ip;
    private final int port;
    private final ProtocolType protocolType;
    private final int securityVersion;
    private final boolean busy;
    private final boolean readyToBind;
    /**
     * Filled from the answer's softwareVersion, hardwareVersion and devfileVersion keys, so these
     * smartLink names differ from the JSON names.
     */
    private final String smartLinkSoftwareVersion;
    private final String smartLinkHardwareVersion;
    private final String smartLinkDevfileVersion;
    /**
     * platform and eProtocolVersion keep their JSON key names; any version key missing from the
     * answer is stored as an empty string.
     */
    private final String platform;
    private final String eProtocolVersion;

    public SearchDeviceInfo(String ip, int port, ProtocolType protocolType, int securityVersion, boolean busy,
                            boolean readyToBind, String softwareVersion, String hardwareVersion,
                            String devfileVersion, String platform, String eProtocolVersion) {
        this.ip = ip;
        this.port = port;
        this.protocolType = protocolType;
        this.securityVersion = securityVersion;
        this.busy = busy;
        this.readyToBind = readyToBind;
        this.smartLinkSoftwareVersion = softwareVersion;
        this.smartLinkHardwareVersion = hardwareVersion;
        this.smartLinkDevfileVersion = devfileVersion;
        this.platform = platform;
        this.eProtocolVersion = eProtocolVersion;
    }

    public String getIp() { return ip; }
    public int getPort() { return port; }
    public ProtocolType getProtocolType() { return protocolType; }
    public int getSecurityVersion() { return securityVersion; }
    public boolean isBusy() { return busy; }
    public boolean isReadyToBind() { return readyToBind; }
    public String getSmartLinkSoftwareVersion() { return smartLinkSoftwareVersion; }
    public String getSmartLinkHardwareVersion() { return smartLinkHardwareVersion; }
    public String getSmartLinkDevfileVersion() { return smartLinkDevfileVersion; }
    public String getPlatform() { return platform; }
    public String getEProtocolVersion() { return eProtocolVersion; }
}
