/*
 * Settings screen for an HTTP client device. On top of the inherited network client settings it
 * adds a link to a request sub-screen, a multi-select response format, and SSL switches with an
 * optional keystore file. The request link's summary comes from the stored device config and is
 * rebuilt when the sub-screen returns with request code 3. The response format summary lists the
 * labels of the chosen values, or one complete text when the count matches. Keys this class does
 * not own go to the superclass change and click handlers.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import comm.channel.DeviceSettings;
import app.connection.HttpDataSource;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.stdio.android.preference.StdioPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HttpClientPreferences extends INetClientPreferences implements Preference.OnPreferenceChangeListener {

	// Http Client Preferences
	private Preference requestPagePreference;
	private MultiSelectListPreference responseFormatPreference;
	private CheckBoxPreference sslEnabledPreference;
	private CheckBoxPreference sslKeystoreEnabledPreference;
	private EditTextPreference sslKeystoreFilePreference;

	/**
	 * Reads the whole device config and expects its data source settings to be an HttpDataSource,
	 * as the cast requires.
	 */
	private void updateRequestSummary() {
		if (requestPagePreference != null) {
			DeviceSettings config = StdioPreferenceUtils.readConfig(getPreferenceManager().getDefaultSharedPreferences(
					this));
			if (config != null) {

				HttpDataSource http = (HttpDataSource) config.getDataSourceSettings();
				String summary = null;
				// Only GET and POST build a summary, so any other method sets it to null.
				switch (http.getMethod()) {
				case GET:
					String summaryFormat = getString(R.string.stdio_preferences_http_request_page_summary_get);
					Enum<?> dataEncoding = http.getDataEncoding();
					String[] entries = getResources().getStringArray(
							R.array.stdio_preferences_http_get_data_encoding_entries);
					String[] values = getResources().getStringArray(
							R.array.stdio_preferences_http_get_data_encoding_entryValues);
					String header = dataEncoding.toString();
					String description = "";
					// Finds the display label whose entry value equals the encoding's toString.
					// The loop ends after the first match because description is then non-empty,
					// and no match leaves the label empty.
					for (int i = 0; (i < values.length) && NetUtils.isNullOrEmpty(description); i++) {
						if (values[i].equals(header)) {
							description = entries[i];
						}
					}
					String charsetSummary = null;
					// A charset part is added only for text encodings. For others charsetSummary
					// stays null and is passed to NetUtils.join as such.
					if (http.getDataEncoding().isText()) {
						charsetSummary = String.format(getString(R.string.stdio_preferences_http_request_page_summary_charset),
								http.getCharset());
					}
					String summaryGET = String.format(summaryFormat, http.getMethod().toString(), description);
					// For a text encoding this gives the GET text, then ", ", then the charset
					// text.
					summary = NetUtils.join(new String[] { summaryGET, charsetSummary }, ", "); 
					break;

				case POST:
					// The POST summary fills its format with the method name and the content type.
					summary = String.format(getString(R.string.stdio_preferences_http_request_page_summary_post), http
							.getMethod().toString(), http.getContentType());
					break;
				}
				requestPagePreference.setSummary(summary);

			} else {
				LOG.error("Error updating data summary (cannot retrieve editor values).");
			}
		}
	}

	@Override
	protected void addPreferences() {
		addPreferencesFromResource(R.xml.pref_http_client);
	}

	@Override
	protected void loadPreferenceValues() {
		// super runs first so the inherited fields are loaded before the HTTP ones.
		super.loadPreferenceValues();
		SharedPreferences preferences = getPreferenceManager().getDefaultSharedPreferences(this);

		if (requestPagePreference != null) {
			updateRequestSummary();
		}
		if (responseFormatPreference != null) {
			onPreferenceChange(responseFormatPreference,
					preferences.getStringSet("STDIO.RESPONSE_FORMAT", null));
		}
		if (sslKeystoreFilePreference != null) {
			onPreferenceChange(sslKeystoreFilePreference,
					preferences.getString("STDIO.SSL_KEYSTORE_FILE", null));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so request codes handled higher up still take effect; 3 is the request
		// page's own code.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returned from the request page
		case 3: {
			updateRequestSummary();
			break;
		}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = true;
		// Http Client Preferences
		if (preference == responseFormatPreference) {
			// Saved before the summary is built and never rejected.
			savePreference(preference.getKey(), newValue);

			// The stored set may be missing at load, so null is treated as no selection.
			Set<?> values = newValue != null ? (Set<?>) newValue : Collections.emptySet();
			String summaryFormat = getResources().getString(R.string.stdio_preferences_http_response_format_summary);
			// keys holds the display labels and entries the stored values, read from the resources
			// with those names; the two are indexed together.
			String[] keys = getResources().getStringArray(R.array.stdio_preferences_http_response_format_entries); 
			String[] entries = getResources().getStringArray(R.array.stdio_preferences_http_response_format_entryValues);			
			// Complete is decided by count alone: choosing as many values as entries exist shows
			// the complete text.
			if (values.size() == entries.length) {
				preference.setSummary(String.format(summaryFormat,
						getResources().getString(R.string.stdio_preferences_http_response_format_complete)));
			} else {
				List<String> list = new ArrayList<String>();
				// Otherwise labels are collected in resource order. For example, with three values
				// and the first and third chosen, the summary lists labels 0 and 2 joined by ", ";
				// no selection gives an empty list.
				for (int i = 0; i < entries.length; i++) {
					if (values.contains(entries[i])) {
						list.add(keys[i]);
					}
				}				
				preference.setSummary(String.format(summaryFormat, TextUtils.join(", ", list)));
			}

		} else if (preference == sslEnabledPreference) {
			savePreference(preference.getKey(), newValue);
		
		} else if (preference == sslKeystoreEnabledPreference) {
			savePreference(preference.getKey(), newValue);
		
		} else if (preference == sslKeystoreFilePreference) {
			// The keystore file path must be non-empty and is shown raw as the summary.
			result = validateNotEmpty(newValue);
			if (result) {
				preference.setSummary((String) newValue);
				savePreference(preference.getKey(), newValue);
			}

		} 

		else {
			// Anything not owned here, including the inherited network and device keys, goes to
			// the superclass.
			result = super.onPreferenceChange(preference, newValue);
		}

		return result;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// Opens HttpRequestPreferences with the same device key for result code 3 and reports the
		// click as handled.
		if (key.equals("STDIO.REQUEST_PAGE")) {
			Intent intent = new Intent(this, HttpRequestPreferences.class);
			intent.putExtra("PARAM_DEVICE_KEY", deviceKey);
			startActivityForResult(intent, 3);

		} else {
			return super.onPreferenceClick(preference);
		}

		return true;
	}

	@Override
	protected void findPreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {
		super.findPreferences(savedInstanceState, preferenceScreen);

		// Http Client Preferences
		requestPagePreference = bindPreference(preferenceScreen, "STDIO.REQUEST_PAGE", null, this);
		responseFormatPreference = (MultiSelectListPreference) bindPreference(preferenceScreen,
				"STDIO.RESPONSE_FORMAT", this, null);
		sslEnabledPreference = (CheckBoxPreference) bindPreference(preferenceScreen,
				"STDIO.SSL_ENABLED", this, null);		
		sslKeystoreEnabledPreference = (CheckBoxPreference) bindPreference(preferenceScreen,
				"STDIO.SSL_KEYSTORE_ENABLED", this, null);
		if (sslKeystoreEnabledPreference != null) {
			// The keystore switch depends on SSL, and the file path on the keystore switch, so
			// turning SSL off disables both.
			sslKeystoreEnabledPreference.setDependency("STDIO.SSL_ENABLED");
		}
		sslKeystoreFilePreference = (EditTextPreference) bindPreference(preferenceScreen,
				"STDIO.SSL_KEYSTORE_FILE", this, null);
		if (sslKeystoreFilePreference != null) {
			sslKeystoreFilePreference.setDependency("STDIO.SSL_KEYSTORE_ENABLED");
		}
	}

}
