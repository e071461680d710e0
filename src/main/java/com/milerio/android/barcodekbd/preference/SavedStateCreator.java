/*
 * Parcelable creator for SavedState: createFromParcel rebuilds an instance through its Parcel
 * constructor, and newArray returns a typed SavedState array of the requested size.
 */
package com.milerio.android.barcodekbd.preference;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * Creates SavedState instances from parcels.
 * 
 */
final class SavedStateCreator implements Parcelable.Creator {

    /** @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel) */
    @Override
    public Object createFromParcel(Parcel source) {
        return new SavedState(source);
    }

    /** @see android.os.Parcelable.Creator#newArray(int) */
    @Override
    public Object[] newArray(int size) {
        return new SavedState[size];
    }

}
