/*
 * Describes one sub-device under a gateway. The gateway id is fixed at construction, while arming,
 * status, model, node and names are set afterwards through setters, and per-endpoint readings are
 * kept as a list of immutable EndList values.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import java.util.List;

/**
 * A sub-device of a gateway (sensor, switch) with its arming, status and endpoints.
 */
public class GWSubDeviceBean {
    private final String gatewayId;
    /**
     * Both the arming value and the status stay 0 until their setters are called.
     */
    private int guard;
    private int status;
    private String modelId;
    private String nodeId;
    private String deviceName;
    /**
     * There is a setter for this field but no getter.
     */
    private String nodeName;
    /**
     * Null until setEndList is called; the list is stored as given, not copied, so later changes
     * by the caller show through.
     */
    private List<EndList> endList;

    public GWSubDeviceBean(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public int getGuard() {
        return guard;
    }

    public void setGuard(int guard) {
        this.guard = guard;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public List<EndList> getEndList() {
        return endList;
    }

    public void setEndList(List<EndList> endList) {
        this.endList = endList;
    }

    /**
     * One endpoint's on/off and zone status readings, fixed at construction.
     */
    public static class EndList {
        private final int endPoint;
        private final int onOff;
        private final int zoneStatus;

        public EndList(int endPoint, int onOff, int zoneStatus) {
            this.endPoint = endPoint;
            this.onOff = onOff;
            this.zoneStatus = zoneStatus;
        }

        public int getEndPoint() {
            return endPoint;
        }

        public int getOnOff() {
            return onOff;
        }

        public int getZoneStatus() {
            return zoneStatus;
        }
    }
}
