/*
 * Parcelable creator for UserScanData: it restores an instance, extras included, from a parcel
 * through the protected constructor, and sizes typed arrays.
 */
package com.milerio.android.barcodekbd.scandata;

import android.os.Parcel;
import android.os.Parcelable;

final class UserScanDataCreator implements Parcelable.Creator<UserScanData> {

    @Override
    public UserScanData createFromParcel(Parcel source) {
        return new UserScanData(source);
    }

    @Override
    public UserScanData[] newArray(int size) {
        return new UserScanData[size];
    }

}
