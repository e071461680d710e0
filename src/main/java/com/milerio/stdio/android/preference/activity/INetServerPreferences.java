/*
 * Edits the listening port of a server device, on top of the settings DevicePreferences handles.
 * The port is bound after the inherited preferences and replayed from storage after them, and a
 * change to any other preference is passed to super.onPreferenceChange.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.bluepiano.full.R;

public class INetServerPreferences extends DevicePreferences implements Preference.OnPreferenceChangeListener {

    private EditTextPreference serverPort;

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.pref_inet_server);
    }

    @Override
    protected void loadPreferenceValues() {
        super.loadPreferenceValues();

        SharedPreferences prefs = getPreferenceManager().getDefaultSharedPreferences(this);
        if (serverPort != null) {
            onPreferenceChange(serverPort, prefs.getString("STDIO.SERVER_PORT", null));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean isValid = true;

        if (preference == serverPort) {
            // Same 1 to 65535 rule as the client port: a stored "0" or non-numeric value shows the
            // invalid toast on open and is not saved again.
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

        serverPort = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.SERVER_PORT",
                this, null);
    }

}
