/*
 * Serializable wrapper around a public list of DeviceNew entries.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.io.Serializable;
import java.util.List;

public class DeviceList implements Serializable{

    //设备列表
    public List<DeviceNew> devices;
}
