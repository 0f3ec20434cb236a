/*
 * Holds a sub-device's node ID, name and model ID as public fields without accessors.
 */
package com.branoro.msmartsdk.access.entity;

/**
 * 子设备信息
 *
 */
public class SubDevice {
    public String nodeid;//子设备节点
    public String nodename;//子设备名称
    public String modelid;//子设备型号ID

    @Override
    public String toString() {
        return "nodeid" + nodeid + " nodename：" + nodename + " modelid：" + modelid;
    }
}
