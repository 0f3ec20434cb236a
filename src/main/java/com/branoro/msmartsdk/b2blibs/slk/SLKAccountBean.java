/*
 * Carries six profile strings, filled either from a Bundle's user* keys or from a Parcel, and
 * written back to a Parcel so the profile can be passed between Android components.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AccountBeanCreator;

/**
 * Account profile of the b2b layer, made from the Bundle of an account search.
 */
public class SLKAccountBean implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AccountBeanCreator();
    private String nickname;
    private String sex;
    private String age;
    private String address;
    private String phone;
    private String signature;

    /**
     * Bundle.getString yields null for an absent key, so a missing profile item becomes a null
     * field rather than an error.
     */
    public SLKAccountBean(Bundle bundle) {
        nickname = bundle.getString("userNickName");
        sex = bundle.getString("userSex");
        age = bundle.getString("userAge");
        address = bundle.getString("userAddress");
        phone = bundle.getString("userPhone");
        signature = bundle.getString("userSignature");
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; reordering one side
     * without the other shifts every field into the wrong slot.
     */
    public SLKAccountBean(Parcel in) {
        nickname = in.readString();
        sex = in.readString();
        age = in.readString();
        address = in.readString();
        phone = in.readString();
        signature = in.readString();
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * 0, because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(sex);
        dest.writeString(age);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(signature);
    }
}
