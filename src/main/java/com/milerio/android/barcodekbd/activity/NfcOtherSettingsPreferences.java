/*
 * Ties the reverse tag ID, group hex and confirm-needed NFC preferences to the NFC enabled
 * preference once the screen is loaded.
 */
package com.milerio.android.barcodekbd.activity;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.bluepiano.full.R;

/**
 * Preference screen for the NFC settings; its entries depend on the NFC
 * enabled preference.
 */
public class NfcOtherSettingsPreferences extends CommonPreferences {

	public NfcOtherSettingsPreferences() {
		super(R.xml.nfc_other_settings_preferences);
	}

	@Override
	protected void onPreferencesReady(Bundle savedInstanceState,
			PreferenceScreen preferenceScreen) {
		// With a dependency set, Android disables each of these entries while the enabled
		// preference is off.
		preferenceScreen
				.findPreference(
						BarcodeKbdPreferences.nfcOtherReverseTagidKey)
				.setDependency(BarcodeKbdPreferences.nfcOtherEnabledKey);

		preferenceScreen
				.findPreference(
						BarcodeKbdPreferences.nfcOtherGroupHexKey)
				.setDependency(BarcodeKbdPreferences.nfcOtherEnabledKey);

		preferenceScreen
				.findPreference(
						BarcodeKbdPreferences.nfcOtherConfirmNeededKey)
				.setDependency(BarcodeKbdPreferences.nfcOtherEnabledKey);

	}
}
