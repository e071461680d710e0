/*
 * Edits the connection settings of one device: attempts, timeout and delay for connecting, plus an
 * optional reconnect group with its own switch, attempts and delay. The launching intent supplies
 * the device key and the ordinal of its DataSourceType. The type decides whether the timeout field
 * is enabled and whether the reconnect category is shown at all. Stored text values are replayed
 * through onPreferenceChange at load to fill the summaries, and each accepted edit is written
 * through StdioPreferenceUtils with the device key.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import app.connection.DataSourceType;

import com.milerio.android.bluepiano.full.R;
import com.milerio.stdio.android.preference.StdioPreferenceUtils;
import com.milerio.stdio.android.preference.StdioSummaryFormatter;

public class ConnectPreferences extends PreferenceActivitySkeleton implements Preference.OnPreferenceChangeListener {

	// Key of the device to edit
	private String deviceKey;

	// Data Source Type
	private DataSourceType connectionType;

	// Connect Preferences
	private EditTextPreference attemptsPreference;
	private EditTextPreference timeoutPreference;
	private EditTextPreference delayPreference;

	// Reconnect Preferences
	private Preference reconnectCategory;
	private CheckBoxPreference reconnectEnabledPreference;
	private EditTextPreference reconnectAttemptsPreference;
	private EditTextPreference reconnectDelayPreference;

	@Override
	protected void addPreferences() {
		addPreferencesFromResource(R.xml.pref_device_connect);
	}

	@Override
	protected void loadPreferenceValues() {
		// Only the five text fields are replayed, since their summaries come from
		// onPreferenceChange; the reconnect checkbox is not.
		SharedPreferences preferences = getPreferenceManager().getDefaultSharedPreferences(this);

		// Connect Preferences
		if (attemptsPreference != null) {
			onPreferenceChange(attemptsPreference, preferences.getString("STDIO.CONNECT_ATTEMPTS", null));
		}
		if (timeoutPreference != null) {
			onPreferenceChange(timeoutPreference, preferences.getString("STDIO.CONNECT_TIMEOUT", null));
		}
		if (delayPreference != null) {
			onPreferenceChange(delayPreference, preferences.getString("STDIO.CONNECT_DELAY", null));
		}

		// Reconnect Preferences
		if (reconnectAttemptsPreference != null) {
			onPreferenceChange(reconnectAttemptsPreference,
					preferences.getString("STDIO.RECONNECT_ATTEMPTS", null));
		}
		if (reconnectDelayPreference != null) {
			onPreferenceChange(reconnectDelayPreference,
					preferences.getString("STDIO.RECONNECT_DELAY", null));
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();

		// Retrieve the key of the device to edit
		deviceKey = intent.getStringExtra("PARAM_DEVICE_KEY");

		// Retrieve the type of the device to edit
		int connectionTypeValue = intent.getIntExtra("PARAM_DEVICE_TYPE", 0);
		// The type arrives as an ordinal, as DevicePreferences sends it. A missing extra defaults
		// to 0, the first constant, and a number outside the enum's range throws
		// ArrayIndexOutOfBoundsException here.
		connectionType = DataSourceType.values()[connectionTypeValue];

		// Both fields are set before super.onCreate, since findPreferences reads connectionType
		// and savePreference uses deviceKey.
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Stays true for keys not listed below, so any other preference is accepted without being
		// saved.
		boolean result = true;

		// Connect Preferences
		if (preference == attemptsPreference) {
			// Attempts must be at least 1. A rejected value returns false, so Android discards the
			// edit and nothing is shown or saved.
			result = validateRange(newValue, 1, Integer.MAX_VALUE);
			if (result) {
				preference.setSummary((String) newValue);
				savePreference(preference.getKey(), newValue);
			}

		} else if (preference == timeoutPreference) {
			result = validateRange(newValue, 0, Integer.MAX_VALUE);
			if (result) {
				String value = (String) newValue;
				// Zero shows the generic default summary instead of a time. For example "0" gives
				// the default text, while "1500" fills the millisecond format with 1500.
				if (value.equals("0")) {
					preference.setSummary(String.format(getString(R.string.stdio_preferences_item_summary_default)));
				} else {
					preference.setSummary(String.format(getString(R.string.stdio_preferences_item_summary_ms), value));
				}
				savePreference(preference.getKey(), newValue);
			}

		} else if (preference == delayPreference) {
			result = validateRange(newValue, 0, Integer.MAX_VALUE);
			if (result) {
				// The delay accepts 0 upward, and formatMillis builds the summary text from the
				// raw string.
				preference.setSummary(StdioSummaryFormatter.formatMillis(this, (String) newValue));
				savePreference(preference.getKey(), newValue);
			}
		}

		// Reconnect Preferences
		if (preference == reconnectEnabledPreference) {
			savePreference(preference.getKey(), newValue);

		} else if (preference == reconnectAttemptsPreference) {
			// Reconnect attempts share the rule of connect attempts: at least 1.
			result = validateRange(newValue, 1, Integer.MAX_VALUE);
			if (result) {
				preference.setSummary((String) newValue);
				savePreference(preference.getKey(), newValue);
			}

		} else if (preference == reconnectDelayPreference) {
			result = validateRange(newValue, 0, Integer.MAX_VALUE);
			if (result) {
				preference.setSummary(StdioSummaryFormatter.formatMillis(this, (String) newValue));
				savePreference(preference.getKey(), newValue);
			}
		}

		return result;
	}

	@Override
	protected void findPreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {

		// Connect Preferences
		attemptsPreference = (EditTextPreference) bindPreference(preferenceScreen,
				"STDIO.CONNECT_ATTEMPTS", this, null);
		timeoutPreference = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.CONNECT_TIMEOUT",
				this, null);

		// Timeout can be edited only for TCP_CLIENT sources. For every other type the field stays
		// visible but disabled, while its stored value is still replayed at load.
		if (timeoutPreference != null) {
			timeoutPreference.setEnabled(connectionType == DataSourceType.TCP_CLIENT);
		}

		delayPreference = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.CONNECT_DELAY", this,
				null);

		// Retrieve the reconnect category
		reconnectCategory = getPreferenceScreen().findPreference(
				"CATEGORY_RECONNECT");

		// Remove the reconnect category for server types
		if ((reconnectCategory != null) && connectionType.isServer()) {
			// Server types drop the whole reconnect category. It is looked up and removed on
			// getPreferenceScreen(), not on the passed preferenceScreen.
			getPreferenceScreen().removePreference(reconnectCategory);
		}

		// Reconnect Preferences
		reconnectEnabledPreference = (CheckBoxPreference) bindPreference(preferenceScreen,
				"STDIO.RECONNECT_ENABLED", this, null);
		reconnectAttemptsPreference = (EditTextPreference) bindPreference(preferenceScreen,
				"STDIO.RECONNECT_ATTEMPTS", this, null);
		if (reconnectAttemptsPreference != null) {
			// Attempts and delay depend on the RECONNECT_ENABLED checkbox, so Android disables
			// them while it is unchecked.
			reconnectAttemptsPreference.setDependency("STDIO.RECONNECT_ENABLED");
		}
		reconnectDelayPreference = (EditTextPreference) bindPreference(preferenceScreen,
				"STDIO.RECONNECT_DELAY", this, null);
		if (reconnectDelayPreference != null) {
			reconnectDelayPreference.setDependency("STDIO.RECONNECT_ENABLED");
		}
	}

	/**
	 * Each accepted edit in this activity ends here and is passed with deviceKey from the
	 * launching intent to StdioPreferenceUtils.updateValue.
	 */
	protected void savePreference(String key, Object newValue) {
		SharedPreferences preferences = getPreferenceManager().getDefaultSharedPreferences(this);
		StdioPreferenceUtils.updateValue(preferences, deviceKey, key, newValue);
	}

}
