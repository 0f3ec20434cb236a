/*
 * Groups what describes one shared device: its brief info, display name, the id of the family it
 * goes to and its Permission, each field written through a setter.
 */
package com.galdarix.uhome.account.model.uwsmodel;

/** A device shared into a family. */
public class ShareDevice {

    private DeviceBriefInfo devInfo;

    private String devName;

    private String devFamilyId;

    private Permission permission;

    public void setDevInfo(DeviceBriefInfo devInfo) {
        this.devInfo = devInfo;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setDevFamilyId(String devFamilyId) {
        this.devFamilyId = devFamilyId;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }
}
