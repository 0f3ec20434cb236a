/*
 * Parcelable creator that rebuilds a GWBean through its Parcel constructor and makes typed GWBean
 * arrays of the requested length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.msmartsdk.b2blibs.gateway.GWBean;

public final class GWBeanCreator
        implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new GWBean(parcel);
    }

    public final Object[] newArray(int i) {
        return new GWBean[i];
    }
}
