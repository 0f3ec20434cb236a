/*
 * Supplies the Parcelable creator for SLKBindInfoBean: each parcel goes to the bean's Parcel
 * constructor, and arrays are typed SLKBindInfoBean arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.msmartsdk.b2blibs.slk.SLKBindInfoBean;

public final class BindInfoBeanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcelIn) {
        return new SLKBindInfoBean(parcelIn);
    }
    
    @Override
    public Object[] newArray(int size) {
        return new SLKBindInfoBean[size];
    }
}
