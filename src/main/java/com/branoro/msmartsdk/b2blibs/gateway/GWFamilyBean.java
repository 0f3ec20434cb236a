/*
 * Ties a family, given by id, name and user id, to the GWBean of its gateway. As in GWBean,
 * identity rests only on familyId, so equals and hashCode ignore the name, user and gateway. In a
 * Parcel the three strings come first. The nested gateway is then written through its own
 * writeToParcel and rebuilt with GWBean's class loader.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.GWFamilyBeanCreator;

/**
 * 网关家庭实体类
 */
public class GWFamilyBean implements Parcelable, Cloneable {
    private static final String TAG = GWFamilyBean.class.getSimpleName();

    private String familyId;
    private String familyName;
    private String userId;
    private GWBean gatewayBean;

    public GWFamilyBean() {
    }

    public GWFamilyBean(String familyId, String familyName, String userId,
                        GWBean gatewayBean) {
        super();
        this.familyId = familyId;
        this.familyName = familyName;
        this.userId = userId;
        this.gatewayBean = gatewayBean;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public GWBean getGatewayBean() {
        return gatewayBean;
    }

    public void setGatewayBean(GWBean bean) {
        this.gatewayBean = bean;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GWFamilyBean{");
        sb.append(" mFamilyId='").append(familyId).append("' | ");
        sb.append(" mFamilyName='").append(familyName).append("' | ");
        sb.append(" mUserId='").append(userId).append("' | ");
        // Appends the gateway's own toString, or "null" when none is set.
        sb.append(" mGatewayBean=").append(gatewayBean).append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GWFamilyBean gwFamilyBean = (GWFamilyBean) o;

        // Null family ids equal each other, and hashCode gives 0 for them.
        return familyId != null ? familyId.equals(gwFamilyBean.familyId) : gwFamilyBean.familyId == null;
    }

    @Override
    public int hashCode() {
        return familyId != null ? familyId.hashCode() : 0;
    }

    @Override
    public GWFamilyBean clone() throws CloneNotSupportedException {
        // The copy is shallow and shares the same GWBean, so setters called on the clone's gateway
        // also change the original's.
        return (GWFamilyBean) super.clone();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(familyId);
        parcel.writeString(familyName);
        parcel.writeString(userId);
        // writeParcelable records the class name before the fields, so a null gateway can be
        // written and is read back as null.
        parcel.writeParcelable(gatewayBean, flag);
    }

    public static final Parcelable.Creator<GWFamilyBean> CREATOR = new GWFamilyBeanCreator();

    public GWFamilyBean(Parcel parcel) {
        familyId = parcel.readString();
        familyName = parcel.readString();
        userId = parcel.readString();
        // The class loader lets readParcelable find GWBean's CREATOR by the recorded class name;
        // this read must stay last, after the three strings.
        gatewayBean = parcel.readParcelable(GWBean.class.getClassLoader());
    }

}
