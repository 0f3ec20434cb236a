/*
 * Parcelable creator that rebuilds a GWSceneBean through its Parcel constructor and makes typed
 * GWSceneBean arrays of the requested length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.msmartsdk.b2blibs.gateway.GWSceneBean;

public final class GWSceneBeanCreator
        implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new GWSceneBean(parcel);
    }

    public final Object[] newArray(int i) {
        return new GWSceneBean[i];
    }
}
