/*
 * Parcelable creator that rebuilds a PushEntity through its Parcel constructor and makes typed
 * PushEntity arrays of the requested length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.msmartsdk.b2blibs.data.entity.PushEntity;

public final class PushEntityCreator
        implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new PushEntity(parcel);
    }

    public final Object[] newArray(int i) {
        return new PushEntity[i];
    }
}
