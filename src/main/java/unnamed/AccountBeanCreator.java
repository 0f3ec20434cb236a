package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.msmartsdk.b2blibs.slk.SLKAccountBean;

/**
 * Parcelable creator for SLKAccountBean. newArray returns a typed array, so casts to
 * SLKAccountBean[] succeed.
 */
public final class AccountBeanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcelIn) {
        return new SLKAccountBean(parcelIn);
    }
    
    @Override
    public Object[] newArray(int size) {
        return new SLKAccountBean[size];
    }
}
