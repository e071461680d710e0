/*
 * Tells the PreferencesFile parser whether it loads, saves or has no valid mode.
 */
package com.milerio.android.preference;

/**
 * Mode of the parser of {@link PreferencesFile}.
 */
public enum PreferencesMode {
	MODE_INVALID,
	MODE_LOADPREFERENCES,
	MODE_SAVEPREFERENCES,
}
