package com.milerio.android.barcodekbd.scandata;

import android.os.Parcelable;

/**
 * The resolver to be used to resolve placeholders in the scan data.
 */
public interface ScanDataResolver extends Parcelable {

	/**
	 * Returns the value for a placeholder such as "${INPUT}", or null when this resolver does not
	 * know it.
	 */
	public String resolve(String placeholder);
}
