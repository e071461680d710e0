/*
 * Settings screen for a Bluetooth server device that adds a service name field to the shared
 * device settings of DevicePreferences. The stored name is replayed through onPreferenceChange at
 * load so the field's summary shows it, and each edit is saved with the edited device's key.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.bluepiano.full.R;

public class BluetoothServerPreferences extends DevicePreferences {

	// Bluetooth Server Preferences
	private EditTextPreference serviceNamePreference;

	@Override
	protected void addPreferences() {
		addPreferencesFromResource(R.xml.pref_bluetooth_server);
	}

	@Override
	protected void loadPreferenceValues() {
		super.loadPreferenceValues();

		SharedPreferences preferences = getPreferenceManager().getDefaultSharedPreferences(this);
		if (serviceNamePreference != null) {
			onPreferenceChange(serviceNamePreference, preferences.getString("STDIO.SERVICE_NAME", null));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = true;
		if (preference == serviceNamePreference) {
			// Nothing is validated here, so any text, empty included, becomes the summary and is
			// saved.
			preference.setSummary((String) newValue);
			savePreference(preference.getKey(), newValue);

		} else {
			// Keys not owned here, such as the device name, go to DevicePreferences, which may
			// reject them.
			result = super.onPreferenceChange(preference, newValue);
		}
		return result;
	}

	@Override
	protected void findPreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {
		super.findPreferences(savedInstanceState, preferenceScreen);

		// Bluetooth Server Preferences
		serviceNamePreference = (EditTextPreference) this.bindPreference(preferenceScreen,
				"STDIO.SERVICE_NAME", this, null);

	}

}
