/*
 * Rebuilds a DataUpdateVersion from a Parcel in a fixed order: version int, three strings, two
 * longs narrowed to int, two flag ints, current version int and update flag int. Parcel reads must
 * match the order of the writes, or every later field comes from the wrong position.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.msmartsdk.access.local.DataUpdateVersion;

public final class DataUpdateVersionCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        DataUpdateVersion version = new DataUpdateVersion();
        version.mVersion = parcel.readInt();
        version.mAppType = parcel.readString();
        version.mAppName = parcel.readString();
        version.mFileName = parcel.readString();
        version.mTotalLength = (int) parcel.readLong();
        version.mCompleteLength = (int) parcel.readLong();
        int installedFlag = parcel.readInt();
        int visibleFlag = parcel.readInt();
        // A stored zero marks the flag as set
        version.isInstalled = installedFlag == 0;
        version.isVisable = visibleFlag == 0;
        version.mCurrentVersion = parcel.readInt();
        // The update flag follows the same zero-means-set rule as the two flags above.
        version.isUpdate = parcel.readInt() == 0;
        return version;
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed array of the requested size whose entries are all null.
        return new DataUpdateVersion[size];
    }
}
