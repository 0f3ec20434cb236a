/*
 * Records a user's binding to one device, identified by serial number. It holds the user's role on
 * the device, the nickname the user gives it and a bind flag. The role codes are text constants
 * separate from UserFamily's family roles. The FLAG constants give three binding states as text,
 * whereas this class itself keeps only the boolean bind.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户绑定设备关系信息
 */
public class UserDevice implements Serializable {

    /**
     * Device roles use 1003 and 1004, so they do not overlap the family roles 1001 and 1002 in
     * UserFamily.
     */
    public static final String ROLE_OWNER = "1003";                     //主人

    public static final String ROLE_NOT_OWNER = "1004";                 //非主人

    public static final String FLAG_NOT_BIND = "0";                     //未绑定家庭

    public static final String FLAG_BIND_FAMILY = "1";                  //绑定了家庭

    public static final String FLAG_BIND_USER = "2";                    //绑定了用户

    private String deviceSN;                            //设备SN号

    private String userID;                              //用户ID

    private String roleID;                              //角色ID

    private String deviceName;                          //昵称

    private boolean bind;                               //是否绑定

    public UserDevice() {
    }

    /**
     * Takes the user ID first and the serial number second. Role and name stay null and bind stays
     * false.
     */
    public UserDevice(String userID, String deviceSN) {
        this.userID = userID;
        this.deviceSN = deviceSN;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(UserDevice.class.getSimpleName()).append("{");
        info.append("deviceName=").append("'").append(deviceName).append("'");
        info.append(", userID=").append("'").append(userID).append("'");
        info.append(", deviceSN=").append("'").append(deviceSN).append("'");
        info.append(", roleID=").append("'").append(roleID).append("'");
        info.append(", isBind=").append(bind);
        info.append("}");
        return info.toString();
    }
}
