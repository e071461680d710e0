/*
 * Edits the host and port a client device connects to, on top of the settings DevicePreferences
 * handles. Each hook calls the superclass first, so inherited preferences are bound and loaded
 * before serverAddress and serverPort, and changes to preferences this class does not own fall
 * through to super.onPreferenceChange.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.bluepiano.full.R;

public class INetClientPreferences extends DevicePreferences implements Preference.OnPreferenceChangeListener {

    private EditTextPreference serverAddress;
    private EditTextPreference serverPort;

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.pref_inet_client);
    }

    @Override
    protected void loadPreferenceValues() {
        // The inherited replay runs first; the two values here are then replayed through
        // onPreferenceChange so their summaries show the stored text.
        super.loadPreferenceValues();

        SharedPreferences prefs = getPreferenceManager().getDefaultSharedPreferences(this);
        if (serverAddress != null) {
            onPreferenceChange(serverAddress, prefs.getString("STDIO.SERVER_ADDRESS", null));
        }

        if (serverPort != null) {
            onPreferenceChange(serverPort, prefs.getString("STDIO.SERVER_PORT", null));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean isValid = true;

        if (preference == serverAddress) {
            if ((isValid = validateNotEmpty(value))) {
                preference.setSummary((String) value);
                savePreference(preference.getKey(), value);
            }
        }
        else if (preference == serverPort) {
            // The port must parse as an integer from 1 to 65535: "8080" is accepted, while "0",
            // "70000" or "abc" are rejected with a toast and the old value is kept.
            if ((isValid = validateRange(value, 1, 65535))) {
                preference.setSummary((String) value);
                savePreference(preference.getKey(), value);
            }
        }
        else {
            isValid = super.onPreferenceChange(preference, value);
        }

        return isValid;
    }

    @Override
    protected void findPreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {
        super.findPreferences(savedInstanceState, preferenceScreen);

        serverAddress = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.SERVER_ADDRESS",
                this, null);
        serverPort = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.SERVER_PORT",
                this, null);
    }

}
