/*
 * Read-only holder of a domain's device list, where each entry gives a device's id, domain id,
 * house id and node type as strings.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * The data of the gateway cloud's reply to domain/get_device.
 */
public class DomainDeviceList {
    private List<DomainDevice> devices;

    public List<DomainDevice> getDevicesList() {
        return devices;
    }

    /**
     * Inner, non-static class, so each DomainDevice instance belongs to an enclosing
     * DomainDeviceList.
     */
    public class DomainDevice {
        private String devid;
        private String domainid;
        private String houseid;
        private String nodetype;

        public String getDevId() {
            return devid;
        }

        public String getDomainId() {
            return domainid;
        }

        public String getHouseId() {
            return houseid;
        }

        public String getNodeType() {
            return nodetype;
        }
    }
}
