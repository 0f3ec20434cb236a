/*
 * Holds one gateway scene, with Parcel support and a shallow clone: its number, type code and
 * name. The type codes defined in GatewayConstant.key are 1 for automatic, 2 for normal and 3 for
 * timer scenes. There is no no-argument constructor. equals is not overridden, so collections
 * treat two scenes with the same id as different objects.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.GWSceneBeanCreator;

/**
 * 网关情景
 */
public class GWSceneBean implements Parcelable, Cloneable {
    private static final String TAG = GWSceneBean.class.getSimpleName();

    /**
     * 情景id
     */
    private int sceneId;
    /**
     * 情景类型，2-正常情景
     */
    private int type;
    /**
     * 名字
     */
    private String name;

    public GWSceneBean(int sceneId, int type, String name) {
        this.sceneId = sceneId;
        this.type = type;
        this.name = name;
    }

    public int getSceneId() {
        return this.sceneId;
    }

    public int getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GWSceneBean{");
        sb.append(" mSceneId='").append(sceneId).append("' | ");
        sb.append(" mName='").append(name).append("' | ");
        sb.append(" mType='").append(type).append("' | ");
        // hashCode is not overridden here, so this suffix is the object's identity hash, not
        // anything derived from the scene.
        sb.append(" this=").append(super.toString());
        sb.append('}');

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Writes two ints and then the name; the Parcel constructor must read them in this same
        // order.
        parcel.writeInt(sceneId);
        parcel.writeInt(type);
        parcel.writeString(name);
    }

    public static final Parcelable.Creator<GWSceneBean> CREATOR = new GWSceneBeanCreator();

    public GWSceneBean(Parcel parcel) {
        sceneId = parcel.readInt();
        type = parcel.readInt();
        name = parcel.readString();
    }

    @Override
    public GWSceneBean clone() throws CloneNotSupportedException {
        return (GWSceneBean) super.clone();
    }
}
