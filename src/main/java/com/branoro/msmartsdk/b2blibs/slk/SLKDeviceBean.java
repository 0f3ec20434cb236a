/*
 * Describes one device as seen by the current user: identifier and type strings plus four flags
 * for online, activated, added by the user and owned by the user. A bean is built from explicit
 * values, from a Bundle keyed by SLKConst.device, or from a Parcel, and crosses processes through
 * writeToParcel and CREATOR. Identity rests only on the serial number, so equals and hashCode
 * ignore every other field, including the device id.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DeviceBeanCreator;

/**
 * 设备实体类
 */
public class SLKDeviceBean implements Parcelable, Cloneable {

    /**
     * Only deviceSN takes part in equals and hashCode.
     */
    private String deviceSN;                //设备序列号
    private String deviceID;                //设备ID
    private String deviceName;              //设备名称
    private String deviceSSID;              //设备SSID
    private String deviceType;              //设备类型
    private String deviceSubtype;           //设备子类型
    private boolean online;                 //设备是否在线
    private boolean activated;              //设备是否是否激活
    private boolean added;                  //当前用户是否加入该设备
    private boolean owner;                  //当前用户是否是创建者

    /**
     * 构造方法
     * @param deviceSN          设备序列号
     * @param deviceID          设备ID
     * @param deviceName        设备名称
     * @param deviceSSID        设备SSID
     * @param deviceType        设备类型
     * @param deviceSubtype     设备子类型
     * @param online            设备是否在线
     * @param activated         设备是否激活
     * @param added             当前用户是否加入该设备
     * @param owner             当前用户是否是该设备创建者
     */
    public SLKDeviceBean(String deviceSN,
                         String deviceID,
                         String deviceName,
                         String deviceSSID,
                         String deviceType,
                         String deviceSubtype,
                         boolean online,
                         boolean activated,
                         boolean added,
                         boolean owner) {
        this.deviceSN = deviceSN;
        this.deviceID = deviceID;
        this.deviceName = deviceName;
        this.deviceSSID = deviceSSID;
        this.deviceType = deviceType;
        this.deviceSubtype = deviceSubtype;
        this.online = online;
        this.activated = activated;
        this.added = added;
        this.owner = owner;
    }

    /**
     * 构造方法
     * @param bundle
     */
    public SLKDeviceBean(Bundle bundle){
        // Absent string keys leave their fields null and absent boolean keys leave their flags
        // false, since Bundle.getString and getBoolean return those defaults.
        this.deviceName = bundle.getString(SLKConst.device.KEY_DEVICE_NAME);
        this.deviceID = bundle.getString(SLKConst.device.KEY_DEVICE_ID);
        this.deviceType = bundle.getString(SLKConst.device.KEY_DEVICE_TYPE);
        this.deviceSubtype = bundle.getString(SLKConst.device.KEY_DEVICE_SUB_TYPE);
        this.deviceSSID = bundle.getString(SLKConst.device.KEY_DEVICE_SSID);
        this.deviceSN = bundle.getString(SLKConst.device.KEY_DEVICE_SN);
        this.added = bundle.getBoolean(SLKConst.device.KEY_DEVICE_IS_ADDED);
        this.activated = bundle.getBoolean(SLKConst.device.KEY_DEVICE_IS_ACTIVATED);
        this.online = bundle.getBoolean(SLKConst.device.KEY_DEVICE_IS_ONLINE);
        this.owner = bundle.getBoolean(SLKConst.device.KEY_DEVICE_IS_OWNER);
    }

    /**
     * 返回设备序列号
     * @return
     */
    public String getDeviceSN() {
        return deviceSN;
    }

    /**
     * 设置设备序列号
     * @param deviceSN
     */
    public void setDeviceSN(String deviceSN) {
        // Changing the serial changes hashCode, so a bean used as a HashMap key or held in a
        // HashSet must be removed before this call and added back after it, or the collection can
        // no longer find it.
        this.deviceSN = deviceSN;
    }

    /**
     * 返回设备ID
     * @return
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * 设置设备ID
     * @param deviceID
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * 返回设备名称
     * @return
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 设置设备名称
     * @param deviceName
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 返回设备SSID
     * @return
     */
    public String getDeviceSSID() {
        return deviceSSID;
    }

    /**
     * 设置设备SSID
     * @param deviceSSID
     */
    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    /**
     * 返回设备类型
     * @return
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**++++++++++++++++++++++++++++++
     * 设置设备类型
     * @param deviceType
     * ++++++++++++++++++++++++++++++
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * 返回设备子类型
     * @return
     */
    public String getDeviceSubtype() {
        return deviceSubtype;
    }

    /**
     * 设置设备子类型
     * @param deviceSubtype
     */
    public void setDeviceSubtype(String deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    /**
     * 判断当前设备是否在线
     * @return
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * 设置当前设备是否在线
     * @param online
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * 判断当前设备是否激活
     * @return
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * 设置当前设备是否激活
     * @param activated
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * 判断当前用户是否添加了该设备
     * @return
     */
    public boolean isAdded() {
        return added;
    }

    /**
     * 设置当前用户是否添加了该设备
     * @param added
     */
    public void setAdded(boolean added) {
        this.added = added;
    }

    /**
     * 判断当前用户是否是该设备的创建者
     * @return
     */
    public boolean isOwner() {
        return owner;
    }

    /**
     * 设置当前用户是否是该设备的创建者
     * @param owner
     */
    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SLKDeviceBean that = (SLKDeviceBean) o;

        // A null serial equals only another null serial, so any two beans without one are equal
        // whatever their other fields; likewise serials "A" and "A" with device ids 1 and 2 return
        // true.
        if (deviceSN != null) {
            return deviceSN.equals(that.deviceSN);
        } else {
            return that.deviceSN == null ? true : false;
        }

    }

    @Override
    public int hashCode() {
        // Matches equals: a null serial hashes to 0, so every bean without a serial shares one
        // hash value.
        int result = deviceSN != null ? deviceSN.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        // Appends Object.toString through super, so the class name and identity hash follow the
        // fields, which tells apart separate beans that are equal by serial.
        final StringBuilder sb = new StringBuilder("SLKDeviceBean{");
        sb.append(" mDeviceSN='").append(deviceSN).append("' | ");
        sb.append(" mDeviceID='").append(deviceID).append("' | ");
        sb.append(" mDeviceName='").append(deviceName).append("' | ");
        sb.append(" mDeviceSSID='").append(deviceSSID).append("' | ");
        sb.append(" mDeviceType='").append(deviceType).append("' | ");
        sb.append(" mDeviceSubtype='").append(deviceSubtype).append("' | ");
        sb.append(" isOnline=").append(online).append(" | ");
        sb.append(" isActivated=").append(activated).append(" | ");
        sb.append(" isAdded=").append(added).append(" | ");
        sb.append(" isOwner='").append(owner).append("' | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public SLKDeviceBean clone() throws CloneNotSupportedException {
        return (SLKDeviceBean) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the six strings, then the four flags, each flag as one byte, 1 or 0; the Parcel
        // constructor must read in exactly this order or values shift into the wrong fields.
        dest.writeString(this.deviceSN);
        dest.writeString(this.deviceID);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceSSID);
        dest.writeString(this.deviceType);
        dest.writeString(this.deviceSubtype);
        dest.writeByte(online ? (byte) 1 : (byte) 0);
        dest.writeByte(activated ? (byte) 1 : (byte) 0);
        dest.writeByte(added ? (byte) 1 : (byte) 0);
        dest.writeByte(owner ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel field for field, so a new field has to be added at the same position
     * in both methods.
     */
    public SLKDeviceBean(Parcel in) {
        this.deviceSN = in.readString();
        this.deviceID = in.readString();
        this.deviceName = in.readString();
        this.deviceSSID = in.readString();
        this.deviceType = in.readString();
        this.deviceSubtype = in.readString();
        // Any nonzero byte reads as true; for example, online written as 1 gives 1 != 0, so online
        // comes back true.
        this.online = in.readByte() != 0;
        this.activated = in.readByte() != 0;
        this.added = in.readByte() != 0;
        this.owner = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name when unparcelling a SLKDeviceBean.
     */
    public static final Parcelable.Creator<SLKDeviceBean> CREATOR = new DeviceBeanCreator();
}
