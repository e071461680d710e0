/*
 * Names the three license modes that DelayedScanTask passes on when it starts a scan.
 */
package com.milerio.android.barcodekbd;

enum LicenseType {
	None, Demo, Rating
}
