package com.milerio.android.barcodekbd.activity;

import com.android.inputmethod.latin.settings.SettingsActivity;

/**
 * This activity replaces the target based on {@link SettingsActivity} to change
 * the default "fragment".
 * <p>
 * See {@link BarcodeKbdSettingsFragment}
 * 
 */
public class SettingsActivityOverride extends SettingsActivity {

	/**
	 * Override method to change default fragment
	 * 
	 * @see com.android.inputmethod.latin.settings.SettingsActivity#getDefaultFragment()
	 */
	@Override
	protected String getDefaultFragment() {
		// The settings screen opens on the barcode keyboard fragment instead of the default
		// fragment.
		return BarcodeKbdSettingsFragment.class.getName();
	}
}
