/*
 * Links one device, identified by serial number, to one family identified by ID. A flag records
 * whether the device is activated in that family. Being Serializable, a link can be written to an
 * object stream.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 家庭绑定设备关系信息
 */
public class FamilyDevice implements Serializable {

    private String deviceSN;                    //设备SN号

    private String familyID;                    //家庭ID

    private boolean activated;                  //是否激活

    public FamilyDevice() {
    }

    /**
     * Takes the family ID first and the serial number second. activated stays false until
     * setActivated is called.
     */
    public FamilyDevice(String familyID, String deviceSN) {
        this.familyID = familyID;
        this.deviceSN = deviceSN;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(FamilyDevice.class.getSimpleName()).append("{");
        info.append("deviceSN=").append("'").append(deviceSN).append("'");
        info.append(", familyID=").append("'").append(familyID).append("'");
        info.append(", isActivated=").append(activated);
        info.append("}");
        return info.toString();
    }
}
