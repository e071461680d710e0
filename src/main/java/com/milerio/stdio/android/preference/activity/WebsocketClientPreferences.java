/*
 * Adds TLS options to the client address and port settings: an SSL switch, a keystore switch and a
 * keystore file. The switches are saved as given without checks, the file path must be non-empty,
 * and everything else goes to INetClientPreferences. The dependency chain keeps the keystore
 * switch usable only while SSL is on, and the file field only while the keystore switch is on.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.bluepiano.full.R;

public class WebsocketClientPreferences extends INetClientPreferences {

    private CheckBoxPreference sslEnabled;
    private CheckBoxPreference sslKeystoreEnabled;
    private EditTextPreference sslKeystoreFile;

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.pref_websocket_client);
    }

    @Override
    protected void loadPreferenceValues() {
        super.loadPreferenceValues();

        SharedPreferences prefs = getPreferenceManager().getDefaultSharedPreferences(this);
        if (sslKeystoreFile != null) {
            // Only the file is replayed on open; the checkbox states are not routed through
            // onPreferenceChange here.
            onPreferenceChange(sslKeystoreFile, prefs.getString("STDIO.SSL_KEYSTORE_FILE", null));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean isValid = true;

        if (preference == sslEnabled) {
            // The value is whatever the checkbox delivers, saved without validation; this branch
            // always returns true.
            savePreference(preference.getKey(), value);
        }
        else if (preference == sslKeystoreEnabled) {
            savePreference(preference.getKey(), value);
        }
        else if (preference == sslKeystoreFile) {
            if ((isValid = validateNotEmpty(value))) {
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

        sslEnabled = (CheckBoxPreference) bindPreference(preferenceScreen, "STDIO.SSL_ENABLED",
                this, null);
        sslKeystoreEnabled = (CheckBoxPreference) bindPreference(preferenceScreen,
                "STDIO.SSL_KEYSTORE_ENABLED", this, null);
        if (sslKeystoreEnabled != null) {
            // Dependencies are set in code after binding, and only when the dependent preference
            // was found on the inflated screen.
            sslKeystoreEnabled.setDependency("STDIO.SSL_ENABLED");
        }
        sslKeystoreFile = (EditTextPreference) bindPreference(preferenceScreen,
                "STDIO.SSL_KEYSTORE_FILE", this, null);
        if (sslKeystoreFile != null) {
            sslKeystoreFile.setDependency("STDIO.SSL_KEYSTORE_ENABLED");
        }
    }

}
