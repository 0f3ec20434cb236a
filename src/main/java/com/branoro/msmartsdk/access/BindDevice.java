package com.branoro.msmartsdk.access;

/**
 * The data of the gateway cloud's reply to b2bgateway/device/bind: the bound device's id.
 */
public class BindDevice {
    public String devId;
}
