/*
 * An errorCode, a description and an optional result text that cross process boundaries as a
 * Parcelable. writeToParcel writes the three fields in a fixed order: an int, then two strings.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * must always change together.
 */
package com.ixrodex.opensdk.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of the robot's main service to one command: an ErrorCode value, its description and an
 * optional result text. Parcelable, since it comes back over IMyService.sendCommand.
 */
public class OperationResult implements Parcelable {
    private int errorCode;
    private String description;
    private String result;

    /**
     * The two-argument form leaves result null, and the null is carried through the parcel as it
     * is.
     */
    public OperationResult(int errorCode, String description) {
        this(errorCode, description, null);
    }

    public OperationResult(int errorCode, String description, String result) {
        this.errorCode = errorCode;
        this.description = description;
        this.result = result;
    }

    /**
     * The reads must mirror the order in writeToParcel; swapping the two strings on either side
     * would silently exchange description and result.
     */
    protected OperationResult(Parcel in) {
        errorCode = in.readInt();
        description = in.readString();
        result = in.readString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(description);
        dest.writeString(result);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only an int and strings are written, with no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild the object from a parcel;
     * newArray backs the reading of typed arrays.
     */
    public static final Creator<OperationResult> CREATOR = new Creator<OperationResult>() {
        @Override
        public OperationResult createFromParcel(Parcel in) {
            return new OperationResult(in);
        }

        @Override
        public OperationResult[] newArray(int size) {
            return new OperationResult[size];
        }
    };
}
