package com.milerio.android.license;

/**
 * License possible status
 */
public enum LicenseStatus {
	/**
	 * LicenseInfo.stateOf maps negative values to MISSING, 0 to VALIDATING, future timestamps to
	 * VALID and past ones to EXPIRED.
	 */
	MISSING, VALIDATING, VALID, EXPIRED
}
