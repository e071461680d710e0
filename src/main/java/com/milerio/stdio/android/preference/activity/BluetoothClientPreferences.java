/*
 * Settings screen for a Bluetooth client device. It adds its own XML screen to the shared device
 * settings of DevicePreferences, binds a device picker and an RFCOMM insecure checkbox, and saves
 * their changes through the inherited savePreference with the edited device's key. Changes to any
 * other key fall through to the superclass handler.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.bluepiano.full.R;
import com.milerio.stdio.android.preference.BluetoothDevicePreference;

public class BluetoothClientPreferences extends DevicePreferences implements Preference.OnPreferenceChangeListener {

	// Bluetooth Client Preferences
	private BluetoothDevicePreference devicePreference;
	private CheckBoxPreference rfcommInsecurePreference;

	@Override
	protected void addPreferences() {
		addPreferencesFromResource(R.xml.pref_bluetooth_client);
	}

	@Override
	protected void loadPreferenceValues() {
		super.loadPreferenceValues();

		SharedPreferences preferences = getPreferenceManager().getDefaultSharedPreferences(this);
		if (devicePreference != null) {
			// Only the picker's stored string is replayed at load, which also saves it again; the
			// checkbox is not passed through onPreferenceChange here.
			onPreferenceChange(devicePreference, preferences.getString("STDIO.BLUETOOTH_DEVICE", null));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = true;
		// Neither branch validates, so every value is stored as given and true lets Android keep
		// the change.
		if (preference == devicePreference) {
			savePreference(preference.getKey(), newValue);

		} else if (preference == rfcommInsecurePreference) {
			savePreference(preference.getKey(), newValue);

		} else {
			result = super.onPreferenceChange(preference, newValue);
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The device list is refreshed only while the picker dialog is showing, so an open dialog
		// shows a fresh list after the activity resumes.
		if (devicePreference.getDialog() != null) {
			devicePreference.refreshDeviceList();
		}
	}

	@Override
	protected void findPreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {
		// Calling super first keeps the inherited device name, data page and connect page bindings
		// before these two keys are added.
		super.findPreferences(savedInstanceState, preferenceScreen);

		// Bluetooth Client Preferences
		devicePreference = (BluetoothDevicePreference) this.bindPreference(preferenceScreen,
				"STDIO.BLUETOOTH_DEVICE", this, null);
		rfcommInsecurePreference = (CheckBoxPreference) this.bindPreference(preferenceScreen,
				"STDIO.RFCOMM_INSECURE", this, null);
	}
}
