package com.milerio.android.nfc;

/**
 * The different possible communication states
 */
public enum CommStatus {
	/**
	 * The initial status, set whenever a tag is assigned.
	 */
	COMMSTAT_INIT,
	COMMSTAT_WRONG_TECH,
	COMMSTAT_TRANSCEIVING,
	COMMSTAT_OK,
	COMMSTAT_DATA_INVALID,
	COMMSTAT_FAILED
}
