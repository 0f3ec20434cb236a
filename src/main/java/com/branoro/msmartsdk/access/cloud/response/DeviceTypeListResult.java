package com.branoro.msmartsdk.access.cloud.response;

import java.util.List;

/**
 * Result of appliance/type/list/get: every device type with its name.
 */
public class DeviceTypeListResult {
    public List<DeviceType> list;

    public class DeviceType {
        public String type;
        public String name;
    }
}
