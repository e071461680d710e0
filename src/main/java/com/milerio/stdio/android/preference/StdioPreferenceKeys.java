/*
 * Builds preference key names by prefixing each field name with STDIO through the base class's
 * buildFieldName. The static block computes NUM_DEVICES_KEY once at class load, and deviceKey
 * appends an index to DEVICE, so each device slot gets its own key.
 */
package com.milerio.stdio.android.preference;

import com.milerio.android.preference.PreferencesFilterBase;

/**
 * Preference keys used to store the device configurations.
 */
public class StdioPreferenceKeys extends PreferencesFilterBase {

	protected StdioPreferenceKeys() {
		super(null);
	}

	public static final String NUM_DEVICES_KEY;

	/**
	 * Index 0 builds from "DEVICE0"; PreferencesDeviceStore reads and writes slots 0 to count-1
	 * with it.
	 */
	public static final String deviceKey(int index) {
		return buildFieldName(StdioPreferenceKeys.DEVICE + index);
	}

	private static String buildFieldName(String key) {
		return PreferencesFilterBase.buildFieldName(StdioPreferenceKeys.STDIO, key);
	}

	private static final String STDIO = "STDIO";

	private static final String VERSION = "VERSION";

	private static final String NUM_DEVICES = "NUM_DEVICES";

	private static final String DEVICES = "DEVICES";

	private static final String DEVICE = "DEVICE";

	static {
		/* current version */
		buildFieldName(VERSION);
		/* number of devices currently configured */
		NUM_DEVICES_KEY = buildFieldName(NUM_DEVICES);
		/* contains device configs */
		buildFieldName(DEVICES);
	}

}
