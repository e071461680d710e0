/*
 * Rebuilds DeviceParcel objects from a Parcel by passing it to the DeviceParcel constructor, and
 * allocates typed DeviceParcel arrays for unparceling.
 */
package com.milerio.stdio.android.preference;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link Parcelable.Creator} for {@link DeviceParcel}.
 */
final class DeviceInfoCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new DeviceParcel(source);
	}

	@Override
	public Object[] newArray(int size) {
		return new DeviceParcel[size];
	}

}
