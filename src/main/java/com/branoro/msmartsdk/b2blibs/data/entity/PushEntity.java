/*
 * Holds one push message received for a user and turns it into a ContentValues row for the FIELD_
 * columns, or into a Parcel. The read flag is kept as the string "true" or "false". The row key is
 * not stored; getPrimaryKey recomputes it from message and receiveTime on each call. writeToParcel
 * and the Parcel constructor must keep the same field order, since Parcel data carries no names.
 */
package com.branoro.msmartsdk.b2blibs.data.entity;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.PushEntityCreator;

public class PushEntity extends BaseEntity {

    public static final String FIELD_PRIMARY_KEY = "_id";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_RECEIVE_TIME = "receive_time";
    public static final String FIELD_PUSH_TYPE = "push_type";
    public static final String FIELD_IS_READ = "is_read";

    private String receiveTime;
    private String userId;
    private String message;
    private String pushType;
    private String isRead;

    public PushEntity(String userId, String message, String receiveTime, String pushType, boolean isRead) {
        this.receiveTime = receiveTime;
        this.userId = userId;
        this.message = message;
        this.pushType = pushType;
        this.isRead = String.valueOf(isRead);
    }

    public PushEntity() {
    }

    public boolean getIsRead() {
        // Boolean.valueOf gives true only for "true" in any letter case; null, as left by the
        // no-argument constructor, reads as false.
        return Boolean.valueOf(isRead);
    }

    public void setIsRead(boolean isRead) {
        this.isRead = String.valueOf(isRead);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public int getPrimaryKey() {
        // Hashes the message, joins that number with receiveTime and hashes again. For example,
        // message "hi" (hash 3329) with time "t1" hashes the string "3329t1". message must be
        // non-null, and two pushes with the same text and time get the same key.
        return (String.format("%s%s", message.hashCode(), receiveTime)).hashCode();
    }

    public void setReceiveTime(String mReceiveTime) {
        this.receiveTime = mReceiveTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String mUserId) {
        this.userId = mUserId;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PushEntity{");
        sb.append(" primaryKey='").append(getPrimaryKey()).append("' | ");
        sb.append(" mUserId='").append(userId).append("' | ");
        sb.append(" mMessage='").append(message).append("' | ");
        sb.append(" mReceiveTime='").append(receiveTime).append("' | ");
        sb.append(" mPushType='").append(pushType).append("' | ");
        sb.append(" isRead='").append(isRead).append("' | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');

        return sb.toString();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The computed key goes in as a decimal string. Read state passes through getIsRead, so a
        // null flag is written as "false".
        values.put(FIELD_PRIMARY_KEY, String.valueOf(getPrimaryKey()));
        values.put(FIELD_USER_ID, getUserId());
        values.put(FIELD_MESSAGE, getMessage());
        values.put(FIELD_RECEIVE_TIME, getReceiveTime());
        values.put(FIELD_PUSH_TYPE, getPushType());
        values.put(FIELD_IS_READ, String.valueOf(getIsRead()));
        return values;
    }

    @Override
    public PushEntity clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly; the fields declared here are all Strings, so the
        // copy shares those instances.
        return (PushEntity) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Writes receiveTime, userId, message, pushType, isRead in that order, matching the reads
        // in the Parcel constructor.
        parcel.writeString(receiveTime);
        parcel.writeString(userId);
        parcel.writeString(message);
        parcel.writeString(pushType);
        parcel.writeString(isRead);
    }

    /**
     * Android finds this static field by name when it rebuilds a PushEntity from a Parcel.
     */
    public static final Parcelable.Creator<PushEntity> CREATOR = new PushEntityCreator();

    public PushEntity(Parcel parcel) {
        receiveTime = parcel.readString();
        userId = parcel.readString();
        message = parcel.readString();
        pushType = parcel.readString();
        isRead = parcel.readString();
    }
}
