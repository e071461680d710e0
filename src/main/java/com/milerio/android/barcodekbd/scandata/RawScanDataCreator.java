/*
 * Parcelable creator for RawScanData: it rebuilds an instance from a parcel through its
 * package-visible constructor and allocates typed arrays.
 */
package com.milerio.android.barcodekbd.scandata;

import android.os.Parcel;
import android.os.Parcelable;

final class RawScanDataCreator implements Parcelable.Creator<RawScanData> {

    @Override
    public RawScanData createFromParcel(Parcel source) {
        return new RawScanData(source);
    }

    @Override
    public RawScanData[] newArray(int size) {
        return new RawScanData[size];
    }

}
