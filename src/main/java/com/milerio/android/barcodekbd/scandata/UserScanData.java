/*
 * A ScanData variant that also resolves ${USER_DATA} and ${USER_DATA_UPPER} from a string stored
 * in extras under USER_DATA_STRING. Every other placeholder goes to ScanData.resolve, so ${INPUT}
 * still works.
 */
package com.milerio.android.barcodekbd.scandata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * The {@link ScanData} representation of the custom user defined data.
 */
public class UserScanData extends ScanData {

    public static final Parcelable.Creator<UserScanData> CREATOR = new UserScanDataCreator();

	protected UserScanData(String defaultString, byte[] rawData) {
		super(defaultString, rawData);
	}

	public static UserScanData create(String defaultString, byte[] rawData) {
		return new UserScanData(defaultString, rawData);
	}

	/**
	 * Returns null until something stores a string under that key in the extras bundle.
	 */
	public String getUserData() {
		return getExtras().getString("USER_DATA_STRING");
	}

	protected UserScanData(Parcel source) {
		super(source);
	}

	@Override
	public String resolve(String placeholder) {
		String resolvedPrefix;

		switch (placeholder) {
		case "${USER_DATA}":
			resolvedPrefix = getUserData();
			break;
		case "${USER_DATA_UPPER}":
			Locale locale = Locale.getDefault();
			if (locale == null) {
				locale = Locale.US;
			}

			// Yields null rather than throwing when no user data is stored.
			resolvedPrefix = getUserData() == null ? null : getUserData().toUpperCase(locale);
			break;
		default:
			resolvedPrefix = super.resolve(placeholder);
		}
		return resolvedPrefix;
	}
}
