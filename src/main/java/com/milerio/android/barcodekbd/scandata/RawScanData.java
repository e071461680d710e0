/*
 * A concrete ScanData that adds no placeholders, so resolve falls back to the base ${INPUT}
 * handling; CREATOR rebuilds it from a parcel through the protected parcel constructor.
 */
package com.milerio.android.barcodekbd.scandata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plain {@link ScanData} without any placeholders of its own.
 */
public class RawScanData extends ScanData {

    public static final Parcelable.Creator<RawScanData> CREATOR = new RawScanDataCreator();

	protected RawScanData(String defaultString, byte[] userData) {
		super(defaultString, userData);
	}

	public static RawScanData create(String defaultString, byte[] userData) {
		return new RawScanData(defaultString, userData);
	}

	protected RawScanData(Parcel source) {
		super(source);
	}

}
