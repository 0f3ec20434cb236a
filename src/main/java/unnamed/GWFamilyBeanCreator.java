/*
 * Parcelable creator that rebuilds a GWFamilyBean through its Parcel constructor and makes typed
 * GWFamilyBean arrays of the requested length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.msmartsdk.b2blibs.gateway.GWFamilyBean;

public final class GWFamilyBeanCreator
        implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new GWFamilyBean(parcel);
    }

    public final Object[] newArray(int i) {
        return new GWFamilyBean[i];
    }
}
