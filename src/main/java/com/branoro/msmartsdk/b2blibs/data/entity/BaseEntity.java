package com.branoro.msmartsdk.b2blibs.data.entity;

import android.content.ContentValues;
import android.os.Parcelable;

/**
 * Base of the b2b layer's stored entities: parcelable, cloneable, and written as ContentValues.
 */
public abstract class BaseEntity implements Parcelable, Cloneable {
    public abstract ContentValues getContentValues();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
