/*
 * Holds the inputs for one configuration run, which DeviceMLCConfigHelper.startScanMLCDevice
 * copies into its own fields when the run begins.
 */
package com.branoro.msmartsdk.business.internal.config;

public class DeviceMLConfigParams {

    private String routerSsid;
    private String deviceSsid;
    private String routerPassword;
    private int configureType;

    /**
     * Used together with the router password as the source of the run's random code.
     */
    private String routerBssid;

    public String getRouterSSID() {
        return routerSsid;
    }

    public void setRouterSSID(String routerSsid) {
        this.routerSsid = routerSsid;
    }

    public String getDeviceSSID() {
        return deviceSsid;
    }

    public void setDeviceSSID(String deviceSsid) {
        this.deviceSsid = deviceSsid;
    }

    public String getRouterPassword() {
        return routerPassword;
    }

    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    public String getRouterBSSID() {
        return routerBssid;
    }

    public void setRouterBSSID(String routerBssid) {
        this.routerBssid = routerBssid;
    }

    public void setConfigureType(int configureType) {
        this.configureType = configureType;
    }



    public int getConfigureType() {
        return configureType;
    }

    /**
     * Masks the password as "******", or prints null when it is unset, so the result can go to
     * logs; the device SSID is not included.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeviceMLConfigParams{");

        sb.append(" mRouterBSSID='").append(routerBssid).append("' | ");
        sb.append(" mRouterSSID='").append(routerSsid).append("' | ");
        // 不输出明文密码
        sb.append(" mRouterPassword='").append(routerPassword == null ? null : "******").append("' | ");
        sb.append(" mConfigureType='").append(configureType).append("' | ");
        // Adds Object's class-and-hash form, which tells apart different parameter objects that
        // have equal fields.
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }


}
