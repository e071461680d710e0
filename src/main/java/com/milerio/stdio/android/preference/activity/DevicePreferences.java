/*
 * Base settings screen for one device, extended by the Bluetooth screens. It binds a device name
 * field and two link entries that open the data and connect sub-screens for a result, passing the
 * same device key. When a sub-screen returns, that link's summary is rebuilt from the whole device
 * config read out of the default shared preferences. Subclasses add their XML in addPreferences,
 * bind extra keys after calling super.findPreferences, and send keys they do not own back to
 * onPreferenceChange here.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import comm.channel.DeviceSettings;
import app.connection.DataSourceType;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import com.milerio.stdio.android.preference.StdioPreferenceUtils;
import com.milerio.stdio.android.preference.StdioSummaryFormatter;

public class DevicePreferences extends PreferenceActivitySkeleton implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	// Logger
	protected final static Logger LOG = LoggerRegistry.getLogger("StdIO");

	/**
	 * Null when the intent lacks PARAM_DEVICE_KEY. It is protected so subclasses can pass it on to
	 * their own sub-screens.
	 */
	protected String deviceKey;

	// Device Preferences
	private EditTextPreference deviceNamePreference;
	private Preference dataPagePreference;
	private Preference connectPagePreference;

	/**
	 * Rebuilds the connect link's summary from a fresh readConfig. If that returns null, the error
	 * is logged and the old summary stays.
	 */
	private void updateConnectSummary() {
		if (connectPagePreference != null) {
			DeviceSettings config = StdioPreferenceUtils.readConfig(getPreferenceManager().getDefaultSharedPreferences(
					this));
			if (config != null) {
				String connectSummary = StdioSummaryFormatter.connectSummary(this, config);
				connectPagePreference.setSummary(connectSummary);
			} else {
				LOG.error("Error updating connect summary (cannot retrieve editor values).");
			}
		}
	}

	/**
	 * Same pattern as the connect summary, but it formats the data settings for the data link.
	 */
	private void updateDataSummary() {
		if (dataPagePreference != null) {
			DeviceSettings config = StdioPreferenceUtils.readConfig(getPreferenceManager().getDefaultSharedPreferences(
					this));
			if (config != null) {
				String dataSummary = StdioSummaryFormatter.deviceDataSummary(this, config);
				dataPagePreference.setSummary(dataSummary);
			} else {
				LOG.error("Error updating data summary (cannot retrieve editor values).");
			}
		}
	}

	/**
	 * Empty here, so each subclass supplies its own XML screen.
	 */
	@Override
	protected void addPreferences() {
	}

	@Override
	protected void findPreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {

		// Device Preferences
		deviceNamePreference = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.DEVICE_NAME",
				this, null);
		// The two links get this as the last listener argument instead of the third, which matches
		// the keys onPreferenceClick opens.
		dataPagePreference = bindPreference(preferenceScreen, "STDIO.DATA_PAGE", null, this);
		connectPagePreference = bindPreference(preferenceScreen, "STDIO.CONNECT_PAGE", null, this);
	}

	@Override
	protected void loadPreferenceValues() {
		SharedPreferences preferences = getPreferenceManager().getDefaultSharedPreferences(this);

		// Device Preferences
		if (deviceNamePreference != null) {
			onPreferenceChange(deviceNamePreference, preferences.getString("STDIO.DEVICE_NAME", null));
		}
		if (dataPagePreference != null) {
			updateDataSummary();
		}
		if (connectPagePreference != null) {
			updateConnectSummary();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 match those used in onPreferenceClick. The summary is rebuilt whatever
		// resultCode says, and other codes are ignored.
		switch (requestCode) {
		// Returned from the data page
		case 1: {
			updateDataSummary();
			break;
		}

		// Returned from the connect page
		case 2: {
			updateConnectSummary();
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent.hasExtra("PARAM_DEVICE_KEY")) {
			deviceKey = getIntent().getStringExtra("PARAM_DEVICE_KEY");
		} else {
			deviceKey = null;
		}

		// After the key, because the base onCreate already loads and saves values with it.
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = true;
		// Only the device name is handled here. An empty name is rejected, and any other key is
		// accepted without being saved.
		if (preference == deviceNamePreference) {
			result = validateNotEmpty(newValue);
			if (result) {
				preference.setSummary((String) newValue);
				savePreference(preference.getKey(), newValue);
			}

		}

		return result;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = true;
		String key = preference.getKey();

		if (key.equals("STDIO.DATA_PAGE")) {
			Intent intent = new Intent(this, DataPreferences.class);
			intent.putExtra("PARAM_DEVICE_KEY", deviceKey);
			startActivityForResult(intent, 1);

		} else if (key.equals("STDIO.CONNECT_PAGE")) {

			// The connect page needs the source type. If loadSourceType returns null nothing
			// opens, yet the click still counts as handled.
			DataSourceType sourceType = StdioPreferenceUtils.loadSourceType(this);
			if (sourceType != null) {
				Intent intent = new Intent(this, ConnectPreferences.class);
				intent.putExtra("PARAM_DEVICE_KEY", deviceKey);
				// Sent as an ordinal, which ConnectPreferences turns back into the enum by index.
				intent.putExtra("PARAM_DEVICE_TYPE", sourceType.ordinal());
				startActivityForResult(intent, 2);
			}

		} else {
			// Unknown keys report false so that default click handling can run.
			handled = false;
		}

		return handled;
	}

	/**
	 * Each accepted edit ends here and is passed with deviceKey to
	 * StdioPreferenceUtils.updateValue.
	 */
	protected void savePreference(String key, Object newValue) {
		SharedPreferences preferences = getPreferenceManager().getDefaultSharedPreferences(this);
		StdioPreferenceUtils.updateValue(preferences, deviceKey, key, newValue);
	}

}
