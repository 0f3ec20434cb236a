/*
 * Holds the parameters for one AP-mode network setup: the device's own access point (SSID,
 * password, security parameters), the router the device should join (SSID, BSSID, password,
 * security parameters), a random code, a gateway and a message ID. It is a plain bean read and
 * written through getters and setters. The one exception is setRandomCodeArray, which also
 * rebuilds randomCodeStr, so the byte and string forms of the random code agree as long as the
 * array setter is the one used last.
 */
package com.branoro.msmartsdk.business.internal.config;

import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;

/**
 * 设备AP配网参数
 */

public class DeviceApConfigParams {
    private String deviceSSID;
    /**
     * Starts with a fixed default, so a caller that never calls setDevicePassword still has a
     * device-side password to use.
     */
    private String devicePassword = "12345678";
    private String deviceSecurityParams;
    private String routerSSID;
    private String routerPassword;
    private String routerSecurityParams;
    private String routerBSSID;
    /**
     * Raw bytes of the random code; randomCodeStr holds the same value as hex text when it was
     * filled through setRandomCodeArray.
     */
    private byte[] randomCodeArray;
    /**
     * Starts empty rather than null, so it can be concatenated or compared before any random code
     * is set.
     */
    private String randomCodeStr = "";
    private String gateway = "";
    /**
     * Defaults to the text "0" until setMsgID is called.
     */
    private String msgID = "0";

    /**
     * 获取设备SSID （AP）
     * @return SSID
     */
    public String getDeviceSSID() {
        return deviceSSID;
    }

    /**
     * 设置设备SSID
     */
    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    /**
     * 获取设备连接密码
     */
    public String getDevicePassword() {
        return devicePassword;
    }

    /**
     * 设置设备密码
     */
    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    /**
     * 获取设备安全参数
     */
    public String getDeviceSecurityParams() {
        return deviceSecurityParams;
    }

    /**
     * 设置设备安全参数
     */
    public void setDeviceSecurityParams(String deviceSecurityParams) {
        this.deviceSecurityParams = deviceSecurityParams;
    }

    /**
     * 获取路由器SSID
     */
    public String getRouterSSID() {
        return routerSSID;
    }

    /**
     * 设置路由器ssid
     */
    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    /**
     * 获取路由器密码
     */
    public String getRouterPassword() {
        return routerPassword;
    }

    /**
     * 设置路由器密码
     */
    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    /**
     * 获取路由器安全参数
     */
    public String getRouterSecurityParams() {
        return routerSecurityParams;
    }

    /**
     * 设置路由器安全参数
     */
    public void setRouterSecurityParams(String routerSecurityParams) {
        this.routerSecurityParams = routerSecurityParams;
    }

    /**
     * 获取路由器BSSID
     */
    public String getRouterBSSID() {
        return routerBSSID;
    }

    /**
     * 设置路由器BSSID
     */
    public void setRouterBSSID(String routerBSSID) {
        this.routerBSSID = routerBSSID;
    }

    /**
     * 获取配网随机数
     */
    public byte[] getRandomCodeArray() {
        return randomCodeArray;
    }

    /**
     * 设置配网随机数，同时更新其十六进制字符串
     */
    public void setRandomCodeArray(byte[] randomCodeArray) {
        // The array is stored by reference, so later changes to the caller's array show up in
        // getRandomCodeArray but not in randomCodeStr.
        this.randomCodeArray = randomCodeArray;
        // A null array leaves randomCodeStr at its previous value instead of clearing it.
        if (this.randomCodeArray != null) {
            StringBuilder builder = new StringBuilder();
            for (byte temp : this.randomCodeArray) {
                // Each byte is converted separately by Util.byteToHexString and the pieces are
                // joined in array order, so the first byte forms the start of the string.
                builder.append(Util.byteToHexString(temp));
            }
            randomCodeStr = builder.toString();
        }
    }

    /**
     * 获取随机数字符串
     */
    public String getRandomCodeStr() {
        return randomCodeStr;
    }

    /**
     * 设置随机数字符串
     */
    public void setRandomCodeStr(String randomCodeStr) {
        // Sets only the string form; randomCodeArray keeps its old value, so the two can disagree
        // afterwards.
        this.randomCodeStr = randomCodeStr;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * 获取消息ID
     */
    public String getMsgID() {
        return msgID;
    }

    /**
     * 设置消息ID
     */
    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    @Override
    public String toString() {
        // Lists all eleven fields, then the Object identity from super.toString, and formats the
        // byte array with Arrays.toString rather than as hex.
        final StringBuilder sb = new StringBuilder("DeviceApConfigParams{");
        sb.append(" mDeviceSSID='").append(deviceSSID).append('\'').append(" | ");
        sb.append(" mDevicePassword='").append(devicePassword).append('\'').append(" | ");
        sb.append(" mDeviceSecurityParams='").append(deviceSecurityParams).append('\'').append(" | ");
        sb.append(" mRouterSSID='").append(routerSSID).append('\'').append(" | ");
        sb.append(" mRouterBSSID='").append(routerBSSID).append('\'').append(" | ");
        sb.append(" mRouterPassword='").append(routerPassword).append('\'').append(" | ");
        sb.append(" mRouterSecurityParams='").append(routerSecurityParams).append('\'').append(" | ");
        sb.append(" mRandomCodeArray=").append(Arrays.toString(randomCodeArray)).append(" | ");
        sb.append(" mRandomCodeStr='").append(randomCodeStr).append('\'').append(" | ");
        sb.append(" mGatewayID='").append(gateway).append('\'').append(" | ");
        sb.append(" mMsgID='").append(msgID).append('\'').append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
