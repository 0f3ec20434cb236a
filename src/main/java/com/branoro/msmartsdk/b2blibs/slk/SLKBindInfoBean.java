/*
 * Carries one user's binding to one device and can cross Android process boundaries as a
 * Parcelable. An instance is built from a Bundle keyed by SLKConst.account plus a separate device
 * id, from four explicit values, or from a Parcel. Equality and hashing use only userId and
 * deviceId, and the Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BindInfoBeanCreator;

public class SLKBindInfoBean implements Parcelable, Cloneable {
    public String userId;                  //用户Id
    public String userName;                //用户名称
    public String account;                 //用户邮箱或手机号
    public String deviceId;                //设备ID


    /**
     * Bundle.getString returns null for any absent key, so a bundle without userAccount, userId or
     * userName leaves that field null; the device id is never taken from the bundle.
     */
    public SLKBindInfoBean(String deviceId, Bundle bundle) {
        this.account = bundle.getString(SLKConst.account.KEY_USER_ACCOUNT);
        this.deviceId = deviceId;
        this.userId = bundle.getString(SLKConst.account.KEY_USER_ID);
        this.userName = bundle.getString(SLKConst.account.KEY_USER_NAME);
    }

    public SLKBindInfoBean(String account, String deviceId, String userId, String userName) {
        this.account = account;
        this.deviceId = deviceId;
        this.userId = userId;
        this.userName = userName;
    }

	public String getAccount(){
		return account;
	}

	public void setAccount(String account){
		this.account = account;
	}

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

	public String getUserId(){
		return userId;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	public String getUserName(){
		return userName;
	}

	public void setUserName(String userName){
		this.userName = userName;
	}

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SLKBindInfoBean{");
        sb.append(" account='").append(account).append("' | ");
        sb.append(" userId='").append(userId).append("' | ");
        sb.append(" userName='").append(userName).append("' | ");
        sb.append(" deviceId='").append(deviceId).append("' | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SLKBindInfoBean that = (SLKBindInfoBean) o;

        // Only userId and deviceId decide equality, so two bindings that differ only in userName
        // or account are equal; this object's userId and deviceId must be non-null, or the call
        // throws NullPointerException.
        return userId.equals(that.userId) && deviceId.equals(that.deviceId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal bindings hash alike; for example, field
        // hashes 5 and 7 give 31 * 5 + 7 = 162.
        int result = userId.hashCode();
        result = 31 * result + deviceId.hashCode();
        return result;
    }

    @Override
    protected SLKBindInfoBean clone() throws CloneNotSupportedException {
        return (SLKBindInfoBean) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order userId, userName, account, deviceId is the read order of the Parcel
        // constructor below; changing one without the other shifts values into the wrong fields.
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.account);
        dest.writeString(this.deviceId);
    }

    public SLKBindInfoBean(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.account = in.readString();
        this.deviceId = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances when unparcelling.
     */
    public static final Parcelable.Creator<SLKBindInfoBean> CREATOR = new BindInfoBeanCreator();
}
