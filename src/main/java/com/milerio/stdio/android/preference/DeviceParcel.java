/*
 * Carries the device value through state saving: the parent state is written first, then the
 * address string.
 */
package com.milerio.stdio.android.preference;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Saved instance state of a {@link BluetoothDevicePreference} that is not persistent: the
 * stored device value.
 */
class DeviceParcel extends Preference.BaseSavedState {

	String address;

	public DeviceParcel(Parcelable superState) {
		super(superState);
	}

	public DeviceParcel(Parcel source) {
		super(source);
		// Read in the same order writeToParcel writes it, after the parent's fields.
		address = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(address);
	}

	public static final Parcelable.Creator CREATOR = new DeviceInfoCreator();
}
