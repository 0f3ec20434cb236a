/*
 * Describes one gateway: its id, name, owning family, arm state, number of sub-devices and online
 * flag, with Parcel support and a shallow clone. Identity rests on gatewayId alone. equals and
 * hashCode ignore every other field, so two beans with the same id but different names or states
 * count as one entry in a HashSet or as one map key. In a Parcel the strings go first, then each
 * boolean as one byte on either side of the int count.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.GWBeanCreator;

/**
 * 网关实体类
 */
public class GWBean implements Parcelable, Cloneable {
    private static final String TAG = GWBean.class.getSimpleName();

    /**
     * 网关id
     */
    private String gatewayId;
    /**
     * 网关名称
     */
    private String gatewayName;
    /**
     * 家庭id
     */
    private String familyId;
    /**
     * 是否布防
     */
    private boolean defending;
    /**
     * 子集个数
     */
    private int subDeviceCount;
    /**
     * 在线状态
     */
    private boolean online;

    public GWBean() {
    }

    public GWBean(String gatewayId, String gatewayName, String familyId, boolean defending, int subDeviceCount, boolean online) {
        this.gatewayId = gatewayId;
        this.gatewayName = gatewayName;
        this.familyId = familyId;
        this.defending = defending;
        this.subDeviceCount = subDeviceCount;
        this.online = online;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public boolean isDefending() {
        return defending;
    }

    public void setDefending(boolean defending) {
        this.defending = defending;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getSubDeviceCount() {
        return subDeviceCount;
    }

    public void setSubDeviceCount(int subDeviceCount) {
        this.subDeviceCount = subDeviceCount;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GWBean{");
        sb.append(" mGatewayId='").append(gatewayId).append("' | ");
        sb.append(" mGatewayName='").append(gatewayName).append("' | ");
        sb.append(" mFamilyId='").append(familyId).append("' | ");
        sb.append(" isDefending=").append(defending).append(" | ");
        sb.append(" mSubDeviceCount=").append(subDeviceCount).append(" | ");
        sb.append(" isOnline=").append(online).append(" | ");
        // Object.toString prints the class name and the overridden hashCode, so beans with equal
        // ids show the same suffix.
        sb.append(" this=").append(super.toString());
        sb.append('}');

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain GWBean.
        if (o == null || getClass() != o.getClass()) return false;

        GWBean gwBean = (GWBean) o;

        // Two null ids count as equal, which matches hashCode giving 0 for a null id.
        return gatewayId != null ? gatewayId.equals(gwBean.gatewayId) : gwBean.gatewayId == null;
    }

    @Override
    public int hashCode() {
        return gatewayId != null ? gatewayId.hashCode() : 0;
    }

    @Override
    protected GWBean clone() throws CloneNotSupportedException {
        // Protected, so only this package and subclasses can call it; the copy shares the id, name
        // and family strings.
        return (GWBean) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(gatewayId);
        parcel.writeString(gatewayName);
        parcel.writeString(familyId);
        // Writes true as 1 and false as 0; the Parcel constructor reads any non-zero byte as true.
        parcel.writeByte((byte) (defending ? 1 : 0));
        parcel.writeInt(subDeviceCount);
        parcel.writeByte((byte) (online ? 1 : 0));
    }


    public static final Parcelable.Creator<GWBean> CREATOR = new GWBeanCreator();

    /**
     * Reads in the same order as writeToParcel: three strings, the arm byte, the sub-device count,
     * then the online byte.
     */
    public GWBean(Parcel parcel) {
        gatewayId = parcel.readString();
        gatewayName = parcel.readString();
        familyId = parcel.readString();
        defending = parcel.readByte() != 0;
        subDeviceCount = parcel.readInt();
        online = parcel.readByte() != 0;
    }
}
