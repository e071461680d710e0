/*
 * NFC-V settings screen built from its preference XML. Each option listed here depends on the
 * NFC-V enabled switch, so it is greyed out while NFC-V is off. The data block start and length
 * entries get summaries that show their numbers. These summaries are filled from the stored
 * configuration when the screen is ready, and again on each change through onPreferenceChange.
 * That method handles the two block keys itself and passes all other keys to the base class.
 */
package com.milerio.android.barcodekbd.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;

public class NfcVSettingsPreferences extends CommonPreferences {

	public NfcVSettingsPreferences() {
		super(R.xml.nfc_v_settings_preferences);
	}

	@Override
	protected void onPreferencesReady(Bundle savedInstance, PreferenceScreen preferences) {
		// Used only for the starting values of the two block summaries.
		CameraConfiguration settings = CameraConfiguration.getInstance();

		// dependencies
		preferences.findPreference(BarcodeKbdPreferences.nfcVReverseUidKey).setDependency(
				BarcodeKbdPreferences.nfcVEnabledKey);
		preferences.findPreference(BarcodeKbdPreferences.nfcVReverseUserDataKey).setDependency(
				BarcodeKbdPreferences.nfcVEnabledKey);
		preferences.findPreference(BarcodeKbdPreferences.nfcVGroupHexKey).setDependency(
				BarcodeKbdPreferences.nfcVEnabledKey);
		preferences.findPreference(BarcodeKbdPreferences.nfcVAddressFlagKey).setDependency(
				BarcodeKbdPreferences.nfcVEnabledKey);
		preferences.findPreference(BarcodeKbdPreferences.nfcVOptionFlagKey).setDependency(
				BarcodeKbdPreferences.nfcVEnabledKey);
		preferences.findPreference(BarcodeKbdPreferences.nfcVMultiBlockReadKey).setDependency(
				BarcodeKbdPreferences.nfcVEnabledKey);

		Preference dataBlockStartPref = bindPreference(preferences, BarcodeKbdPreferences.nfcVDataBlockStartKey, false,
				true);
		dataBlockStartPref.setDependency(BarcodeKbdPreferences.nfcVEnabledKey);
		// The initial summaries are seeded from the stored NFC-V block start and length, which
		// CameraConfiguration reads as getScanCount and getScanDelay.
		onPreferenceChange(dataBlockStartPref, settings.getScanCount());

		Preference dataBlockLengthPref = bindPreference(preferences, BarcodeKbdPreferences.nfcVDataBlockLengthKey,
				false, true);
		dataBlockLengthPref.setDependency(BarcodeKbdPreferences.nfcVEnabledKey);
		// Same seeding as for the start entry, here from the stored length.
		onPreferenceChange(dataBlockLengthPref, settings.getScanDelay());

		preferences.findPreference(BarcodeKbdPreferences.nfcVConfirmNeededKey).setDependency(
				BarcodeKbdPreferences.nfcVEnabledKey);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals(BarcodeKbdPreferences.nfcVDataBlockStartKey)) {
			// This path serves both the setup calls with stored values and later edits with the
			// user's entry.
			Integer startBlock = NetUtils.parseInteger(newValue, 0);
			preference.setSummary(getString(R.string.settings_barcodekbd_nfc_v_dataBlockStart_summary, startBlock));
		} else if (key.equals(BarcodeKbdPreferences.nfcVDataBlockLengthKey)) {
			Integer blockLength = NetUtils.parseInteger(newValue, 0);
			preference.setSummary(getString(R.string.settings_barcodekbd_nfc_v_dataBlockLength_summary, blockLength));
		} else {
			super.onPreferenceChange(preference, newValue);
		}

		// Returning true for every key lets each change be saved, including those passed to the
		// base class, whose result is ignored.
		return true;
	}

}
