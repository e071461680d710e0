package com.milerio.android.barcodekbd;

public enum ScanSource {
	BARCODE_SOFTWARE, // keep order
	BARCODE_HARDWARE, // keep order
	/**
	 * The ordinal travels in Message.arg1, so reordering these values changes how queued messages
	 * are decoded.
	 */
	NFC, EXTERNAL_ACTION; // keep order: ordinal is passed in handler messages
}
