/*
 * Supplies the Parcelable creator for SLKDeviceBean: each parcel goes to the bean's Parcel
 * constructor, and arrays are typed SLKDeviceBean arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;

public final class DeviceBeanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcelIn) {
        return new SLKDeviceBean(parcelIn);
    }
    
    @Override
    public Object[] newArray(int size) {
        return new SLKDeviceBean[size];
    }
}
