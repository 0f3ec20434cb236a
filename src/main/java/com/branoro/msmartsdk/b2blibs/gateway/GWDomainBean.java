/*
 * Immutable holders: GWDomainBean keeps a gateway domain's id and name, and the nested class links
 * a device id to its domain, house and node type.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

/**
 * A domain (room or area) of a gateway house, and the devices placed in it.
 */
public class GWDomainBean {
    private final String id;
    private final String name;

    public GWDomainBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Links one device to its domain and house by ids only; it holds no reference to a
     * GWDomainBean, so matching is done by comparing domainId with getId.
     */
    public static class GWDomainDevice {
        private final String devId;
        private final String domainId;
        private final String houseId;
        private final String nodeType;

        public GWDomainDevice(String devId, String domainId, String houseId, String nodeType) {
            this.devId = devId;
            this.domainId = domainId;
            this.houseId = houseId;
            this.nodeType = nodeType;
        }

        public String getDevId() {
            return devId;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getHouseId() {
            return houseId;
        }

        public String getNodeType() {
            return nodeType;
        }
    }
}
