/*
 * Holds the download and install state of one versioned item, where equality depends only on
 * version number and type. Progress is a pair of total and completed lengths, and the is...
 * predicates sort that pair into unstarted, loading, finished or error. Records are copied field
 * by field through save or clone, passed across processes as a Parcelable, and printed by
 * reflecting over their declared fields.
 */
package com.branoro.msmartsdk.access.local;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import unnamed.DataUpdateVersionCreator;

public class DataUpdateVersion implements Parcelable {

    public String mFileName;

    public int mTotalLength;

    public int mCompleteLength;

    public String mAppName;

    public String mAppType;

    public int mVersion;

    public boolean isInstalled = false;

    public boolean isVisable = true;

    /**
     * Version already installed; updateVersionForFinish copies the new record's mVersion into it.
     */
    public int mCurrentVersion;
    public boolean isUpdate;

    public boolean isInstalled() {
        return this.isInstalled;
    }

    public DataUpdateVersion() {
    }

    public DataUpdateVersion(int version, String appType) {
        this.mVersion = version;
        this.mAppType = appType;
    }

    public DataUpdateVersion(int version, String appType, String appName) {
        this.mVersion = version;
        this.mAppType = appType;
        this.mAppName = appName;
    }


    /**
     * Only mVersion and mAppType decide equality, so two records for version 3 of the same type
     * are equal even when file names or progress differ; a null type matches only another null
     * type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataUpdateVersion that = (DataUpdateVersion) o;

        if (mVersion != that.mVersion) return false;
        return mAppType != null ? mAppType.equals(that.mAppType) : that.mAppType == null;

    }

    /**
     * Mixes the same two fields that equals compares, so equal records share a hash; for example
     * version 3 with a null type gives 31 * 3 + 0 = 93.
     */
    @Override
    public int hashCode() {
        int result = mVersion;
        result = 31 * result + (mAppType != null ? mAppType.hashCode() : 0);
        return result;
    }

    /**
     * Overwrites all ten fields with the given record's values; a null argument leaves this record
     * unchanged.
     */
    public void save(DataUpdateVersion version) {
        if (version != null) {
            this.mFileName = version.mFileName;
            this.mTotalLength = version.mTotalLength;
            this.mCompleteLength = version.mCompleteLength;
            this.mAppName = version.mAppName;
            this.mAppType = version.mAppType;
            this.mVersion = version.mVersion;
            this.isInstalled = version.isInstalled;
            this.isVisable = version.isVisable;
            this.mCurrentVersion = version.mCurrentVersion;
            this.isUpdate = version.isUpdate;
        }
    }

    /**
     * Returns a new record with the same ten values; the string fields point at the same String
     * objects.
     */
    @Override
    public DataUpdateVersion clone() {
        DataUpdateVersion data = new DataUpdateVersion();
        data.mFileName = this.mFileName;
        data.mTotalLength = this.mTotalLength;
        data.mCompleteLength = this.mCompleteLength;
        data.mAppName = this.mAppName;
        data.mAppType = this.mAppType;
        data.mVersion = this.mVersion;
        data.isInstalled = this.isInstalled;
        data.isVisable = this.isVisable;
        data.mCurrentVersion = this.mCurrentVersion;
        data.isUpdate = this.isUpdate;
        return data;
    }

    /**
     * Marks the item installed, hidden and no longer awaiting update, and takes newVersion's
     * mVersion as the current version; newVersion must not be null.
     */
    public void updateVersionForFinish(DataUpdateVersion newVersion) {
        this.isInstalled = true;
        this.isUpdate = false;
        this.isVisable = false;
        this.mCurrentVersion = newVersion.mVersion;
    }

    /**
     * Both lengths must be equal and nonzero: 100 of 100 is finished, while 0 of 0 counts as
     * unstarted instead.
     */
    public boolean isFinished() {
        return ((mCompleteLength == mTotalLength) && mTotalLength != 0) && mCompleteLength != 0;
    }

    /**
     * Requires some progress but not all of it: 40 of 100 is loading, while 0 of 100 and -1 of 100
     * are not.
     */
    public boolean isLoading() {
        return mTotalLength > mCompleteLength && mTotalLength > 0 && mCompleteLength > 0;
    }

    public boolean isUnStarted() {
        return mCompleteLength == 0 && mTotalLength == 0;
    }

    public boolean isError() {
        return mCompleteLength == -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order and width of these writes define the parcel layout, so a reader must take the
     * fields in the same order; both lengths go out as longs, and each of the three flags is
     * written as 0 when true and 1 when false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mVersion);
        dest.writeString(this.mAppType);
        dest.writeString(this.mAppName);
        dest.writeString(this.mFileName);
        dest.writeLong(this.mTotalLength);
        dest.writeLong(this.mCompleteLength);
        dest.writeInt(this.isInstalled == true ? 0 : 1);
        dest.writeInt(this.isVisable == false ? 1 : 0);
        dest.writeInt(this.mCurrentVersion);
        dest.writeInt(this.isUpdate == true ? 0 : 1);
    }
    public static final Creator<DataUpdateVersion> CREATOR = new DataUpdateVersionCreator();


    @Override
    public String toString() {
        return DataUpdateVersion.getString(this);
    }

    /**
     * Builds "[name: value, ...]" from the fields declared on the object's runtime class,
     * including static ones such as CREATOR but not inherited ones; returns null for a null object
     * or when reflection throws.
     */
    public static  String getString(Object obj){
        String result = null;
        if (obj != null) {
            try {

                Field[] fileds = obj.getClass().getDeclaredFields();
                StringBuffer sb = new StringBuffer("[");
                for (int i = 0; (i < fileds.length) && fileds.length > 0; i++) {
                    fileds[i].setAccessible(true);
                    if (i == fileds.length - 1) {
                        sb.append(fileds[i].getName() + ": " + fileds[i].get(obj));
                    } else {
                        sb.append(fileds[i].getName() + ": " + fileds[i].get(obj) + ", ");
                    }
                }
                result = sb.append("]").toString();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
