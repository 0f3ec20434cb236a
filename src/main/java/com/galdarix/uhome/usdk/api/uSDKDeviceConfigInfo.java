/*
 * Serializable API view of a device's network configuration that delegates every property to a
 * wrapped DeviceConfigInfoImpl. This covers gateway domains and ports, the access point SSID and
 * password, MAC values, timing values and the scanned access point list. The type and access point
 * getters convert the core model's types into uSDK constants and objects on each call.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.config.model.ApInfo;
import com.galdarix.uhome.config.model.DeviceConfigInfoImpl;

import java.io.Serializable;
import java.util.List;

public class uSDKDeviceConfigInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 9022068141696663847L;

    /**
     * Never null, because both constructors guarantee it.
     */
    private DeviceConfigInfoImpl mDeviceConfigInfo;

    public uSDKDeviceConfigInfo() {
        mDeviceConfigInfo = new DeviceConfigInfoImpl();
    }

    /**
     * A null argument gives an empty DeviceConfigInfoImpl instead of a null field.
     */
    public uSDKDeviceConfigInfo(DeviceConfigInfoImpl deviceConfigInfo) {
        if (deviceConfigInfo != null) {
            this.mDeviceConfigInfo = deviceConfigInfo;
        } else {
            this.mDeviceConfigInfo = new DeviceConfigInfoImpl();
        }
    }


    /**
     * Returns the wrapped object itself, so changes made through it also show up in this view.
     */
    public DeviceConfigInfoImpl getDeviceConfigInfo() {
        return mDeviceConfigInfo;
    }

    public String getMainGatewayDomain() {
        return this.mDeviceConfigInfo.getMainGatewayDomain();
    }

    public void setMainGatewayDomain(String mainGateway) {
        this.mDeviceConfigInfo.setMainGatewayDomain(mainGateway);
    }

    /**
     * Protected, so only this package and subclasses can read or set the wait flag.
     */
    protected boolean isWait() {
        return this.mDeviceConfigInfo.isWait();
    }

    protected void setWait(boolean wait) {
        this.mDeviceConfigInfo.setWait(wait);
    }

    public int getMainGatewayPort() {
        return this.mDeviceConfigInfo.getMainGatewayPort();
    }

    public void setMainGatewayPort(int port) {
        this.mDeviceConfigInfo.setMainGatewayPort(port);
    }

    public String getAccessGatewayDomain() {
        return this.mDeviceConfigInfo.getAccessGatewayDomain();
    }

    public void setAccessGatewayDomain(String accessGateway) {
        this.mDeviceConfigInfo.setAccessGatewayDomain(accessGateway);
    }

    public int getAccessGatewayPort() {
        return this.mDeviceConfigInfo.getAccessGatewayPort();
    }

    public void setAccessGatewayPort(int port) {
        this.mDeviceConfigInfo.setAccessGatewayPort(port);
    }

    public String getEProtocolVer() {
        return this.mDeviceConfigInfo.getEProtocolVer();
    }

    public String getTypeIdentifier() {
        return this.mDeviceConfigInfo.getTypeIdentifier();
    }

    /**
     * Maps the core type into uSDKDeviceTypeConst by its value.
     */
    public uSDKDeviceTypeConst getType() {
        return uSDKDeviceTypeConst.getInstance(this.mDeviceConfigInfo.getType().getValue());
    }

    public String getDeviceMac() {
        return this.mDeviceConfigInfo.getDeviceMac();
    }

    public void setMac(String mac) {
        this.mDeviceConfigInfo.setMac(mac);
    }

    /**
     * Builds a new list on each call. The encryption type is matched to uSDKApEncryptionTypeConst
     * by enum constant name.
     */
    public List<uSDKDeviceConfigInfoAP> getAplist() {
        Converter<ApInfo, uSDKDeviceConfigInfoAP> converter = new Converter<ApInfo, uSDKDeviceConfigInfoAP>() {
            @Override
            public uSDKDeviceConfigInfoAP convert(ApInfo apInfo) {
                return new uSDKDeviceConfigInfoAP(apInfo.getSsid(), apInfo.getSignalLevel(), uSDKApEncryptionTypeConst
                        .getInstance(apInfo.getEncryptionType().name()));
            }
        };

        return CollectionUtils.map(this.mDeviceConfigInfo.getApList(), converter);
    }

    /**
     * Sets the SSID that getApSsid returns.
     */
    public void setApSid(String apSsid) {
        this.mDeviceConfigInfo.setApSsid(apSsid);
    }

    public String getApSsid() {
        return this.mDeviceConfigInfo.getApSsid();
    }

    public void setApPassword(String apPassword) {
        this.mDeviceConfigInfo.setApPassword(apPassword);
    }

    public String getApPassword() {
        return this.mDeviceConfigInfo.getApPassword();
    }

    public int getServerSeconds() {
        return this.mDeviceConfigInfo.getServerSeconds();
    }

    public void setServerSeconds(int serverSeconds) {
        this.mDeviceConfigInfo.setServerSeconds(serverSeconds);
    }

    public int getSeconds() {
        return this.mDeviceConfigInfo.getSeconds();
    }

    public void setSeconds(int seconds) {
        this.mDeviceConfigInfo.setSeconds(seconds);
    }

    /**
     * Reads the wrapped object's mac value, which setMac sets. getDeviceMac reads a separate
     * getter.
     */
    public String getMac() {
        return this.mDeviceConfigInfo.getMac();
    }

    @Override
    public String toString() {
        return this.mDeviceConfigInfo.toString();
    }
}
