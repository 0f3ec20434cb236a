/*
 * Read-only snapshot of one sub-device: its model id, node id, guard and status ints, and a list
 * of endpoints, each paired with the event reported for it. Nothing in these classes assigns the
 * fields.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * A sub-device's state from the transport topic /subdevice/get_status.
 */
public class SubDeviceStatus {
    private String modelid;
    private String nodeid;
    private int guard;
    private int status;
    private List<endlist> endlist;

    public String getModelId() {
        return modelid;
    }

    public String getNodeId() {
        return nodeid;
    }

    public int getGuard() {
        return guard;
    }

    public int getStatus() {
        return status;
    }

    public List<endlist> getEndlist() {
        return endlist;
    }

    /**
     * One endpoint number with its event; onoff and zonestatus are kept as raw ints and not
     * interpreted here.
     */
    public class endlist {
        private int endpoint;
        private event event;

        public int getEndpoint() {
            return endpoint;
        }

        public event getEvent() {
            return event;
        }
    }

    public class event {
        private int onoff;
        private int zonestatus;

        public int getOnOff() {
            return onoff;
        }

        public int getZoneStatus() {
            return zonestatus;
        }
    }
}
