/*
 * Edits how incoming data is assembled for one device. A master assembly switch sits over three
 * ways of ending a chunk, each with its own switch and value: a byte size, a timeout and a
 * delimiter, plus whether the delimiter is included. findPreferences chains them with
 * dependencies, so a value field can be edited only when its switch and the master switch above it
 * are on. Text values are replayed through onPreferenceChange at load to fill summaries, and each
 * accepted edit is written through StdioPreferenceUtils with the device key from the intent.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.bluepiano.full.R;
import com.milerio.stdio.android.preference.StdioPreferenceUtils;
import com.milerio.stdio.android.preference.StdioSummaryFormatter;

public class DataPreferences extends PreferenceActivitySkeleton implements Preference.OnPreferenceChangeListener {

	// Key of the device to edit
	private String deviceKey;

	// Data Preferences
	private CheckBoxPreference assemblyEnabledPreference;
	private CheckBoxPreference sizeEnabledPreference;
	private EditTextPreference sizePreference;
	private CheckBoxPreference timeoutEnabledPreference;
	private EditTextPreference timeoutPreference;
	private CheckBoxPreference delimiterEnabledPreference;
	private EditTextPreference delimiterPreference;
	private CheckBoxPreference includeDelimiterPreference;

	@Override
	protected void addPreferences() {
		addPreferencesFromResource(R.xml.pref_device_data);
	}

	@Override
	protected void loadPreferenceValues() {
		// Only the three text values are replayed; the checkboxes are not passed through here.
		SharedPreferences preferences = getPreferenceManager().getDefaultSharedPreferences(this);
		if (sizePreference != null) {
			onPreferenceChange(sizePreference, preferences.getString("STDIO.DATA_SIZE", null));
		}
		if (timeoutPreference != null) {
			onPreferenceChange(timeoutPreference, preferences.getString("STDIO.DATA_TIMEOUT", null));
		}
		if (delimiterPreference != null) {
			onPreferenceChange(delimiterPreference, preferences.getString("STDIO.DATA_DELIMITER", null));
		}
	}

	@Override
	public void onBackPressed() {		
		// If assembly is on but none of size, timeout or delimiter is checked, it is turned off
		// and saved as false. Leaving through back therefore never keeps assembly on with every
		// method off.
		if (assemblyEnabledPreference.isChecked() == true) {
			if ((sizeEnabledPreference.isChecked() == false) && 
				(timeoutEnabledPreference.isChecked() == false) && 
				(delimiterEnabledPreference.isChecked() == false)) {
				assemblyEnabledPreference.setChecked(false);
				// An explicit save is needed because setChecked does not go through
				// onPreferenceChange.
				savePreference(assemblyEnabledPreference.getKey(), false);
			}
		}	
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();

		// Retrieve the key of the device to edit
		deviceKey = intent.getStringExtra("PARAM_DEVICE_KEY");

		// deviceKey is set before super.onCreate because savePreference uses it.
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Stays true for unlisted keys, which are accepted without being saved.
		boolean result = true;

		if (preference == assemblyEnabledPreference) {
			savePreference(preference.getKey(), newValue);

		} else if (preference == sizeEnabledPreference) {
			savePreference(preference.getKey(), newValue);
			
		} else if (preference == sizePreference) {
			// Size must be at least 1. For example "64" fills the bytes format with 64, while "0"
			// is rejected and neither shown nor saved.
			result = validateRange(newValue, 1, Integer.MAX_VALUE);
			if (result) {
				String value = (String) newValue;

				preference.setSummary(String.format(getString(R.string.stdio_preferences_item_summary_bytes), value));
				savePreference(preference.getKey(), newValue);
			}

		} else if (preference == timeoutEnabledPreference) {
			savePreference(preference.getKey(), newValue);
			
		} else if (preference == timeoutPreference) {
			// Timeout accepts 0 upward, and its summary comes from formatMillis.
			result = validateRange(newValue, 0, Integer.MAX_VALUE);
			if (result) {
				preference.setSummary(StdioSummaryFormatter.formatMillis(this, (String) newValue));
				savePreference(preference.getKey(), newValue);
			}

		} else if (preference == delimiterEnabledPreference) {
			savePreference(preference.getKey(), newValue);

		} else if (preference == delimiterPreference) {
			// The delimiter must be non-empty and is shown raw as the summary.
			result = validateNotEmpty(newValue);
			if (result) {
				preference.setSummary((String) newValue);
				savePreference(preference.getKey(), newValue);
			}
			
		} else if (preference == includeDelimiterPreference) {
			savePreference(preference.getKey(), newValue);
		}
		
		return result;
	}

	@Override
	protected void findPreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {

		// Data Preferences
		assemblyEnabledPreference = (CheckBoxPreference) bindPreference(preferenceScreen,
				"STDIO.DATA_ASSEMBLY_ENABLED", this, null);		
		
		sizeEnabledPreference = (CheckBoxPreference) bindPreference(preferenceScreen,
				"STDIO.DATA_SIZE_ENABLED", this, null);
		if (sizeEnabledPreference != null) {
			// The size, timeout and delimiter switches all depend on the assembly switch. Turning
			// it off disables them and, through them, their value fields.
			sizeEnabledPreference.setDependency("STDIO.DATA_ASSEMBLY_ENABLED");
		}
		
		sizePreference = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.DATA_SIZE", this, null);
		if (sizePreference != null) {
			sizePreference.setDependency("STDIO.DATA_SIZE_ENABLED");
		}
		
		timeoutEnabledPreference = (CheckBoxPreference) bindPreference(preferenceScreen,
				"STDIO.DATA_TIMEOUT_ENABLED", this, null);
		if (timeoutEnabledPreference != null) {
			timeoutEnabledPreference.setDependency("STDIO.DATA_ASSEMBLY_ENABLED");
		}
		
		timeoutPreference = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.DATA_TIMEOUT", this,
				null);
		if (timeoutPreference != null) {
			timeoutPreference.setDependency("STDIO.DATA_TIMEOUT_ENABLED");
		}
		
		delimiterEnabledPreference = (CheckBoxPreference) bindPreference(preferenceScreen,
				"STDIO.DATA_DELIMITER_ENABLED", this, null);
		if (delimiterEnabledPreference != null) {
			delimiterEnabledPreference.setDependency("STDIO.DATA_ASSEMBLY_ENABLED");
		}
		
		delimiterPreference = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.DATA_DELIMITER",
				this, null);
		if (delimiterPreference != null) {
			// Both the delimiter text and the include-delimiter option depend on the delimiter
			// switch.
			delimiterPreference.setDependency("STDIO.DATA_DELIMITER_ENABLED");
		}
		
		includeDelimiterPreference = (CheckBoxPreference) bindPreference(preferenceScreen,
				"STDIO.DATA_INCLUDE_DELIMITER", this, null);
		if (includeDelimiterPreference != null) {
			includeDelimiterPreference.setDependency("STDIO.DATA_DELIMITER_ENABLED");
		}
		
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
