/*
 * Adds TLS options to the server port setting: an SSL switch plus a store password and a key
 * password that both depend on it. Unlike the other text preferences, the passwords go through no
 * check, so every edit of these three is saved and accepted, while other preferences go to
 * INetServerPreferences. On open, the two passwords are replayed from storage after the inherited
 * port.
 */
package com.milerio.stdio.android.preference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.milerio.android.bluepiano.full.R;

public class WebsocketServerPreferences extends INetServerPreferences {

    private CheckBoxPreference sslEnabled;
    private EditTextPreference sslStorePassword;
    private EditTextPreference sslKeyPassword;

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.pref_websocket_server);
    }

    @Override
    protected void loadPreferenceValues() {
        super.loadPreferenceValues();

        SharedPreferences prefs = getPreferenceManager().getDefaultSharedPreferences(this);
        if (sslStorePassword != null) {
            onPreferenceChange(sslStorePassword, prefs.getString("STDIO.SSL_STORE_PASSWORD", null));
        }
        if (sslKeyPassword != null) {
            onPreferenceChange(sslKeyPassword, prefs.getString("STDIO.SSL_KEY_PASSWORD", null));
        }

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (preference == sslEnabled) {
            savePreference(preference.getKey(), value);
        }
        else if (preference == sslStorePassword) {
            // No validateNotEmpty here: an empty password is accepted, and a missing stored one
            // arrives as null and is handed to setSummary and savePreference unchanged.
            preference.setSummary((String) value);
            savePreference(preference.getKey(), value);
        }
        else if (preference == sslKeyPassword) {
            preference.setSummary((String) value);
            savePreference(preference.getKey(), value);
        }
        else {
            return super.onPreferenceChange(preference, value);
        }

        return true;
    }

    @Override
    protected void findPreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {
        super.findPreferences(savedInstanceState, preferenceScreen);

        sslEnabled = (CheckBoxPreference) bindPreference(preferenceScreen, "STDIO.SSL_ENABLED",
                this, null);
        sslStorePassword = (EditTextPreference) bindPreference(preferenceScreen,
                "STDIO.SSL_STORE_PASSWORD", this, null);
        if (sslStorePassword != null) {
            // Both passwords hang on the SSL switch, so turning SSL off disables them together;
            // each dependency is set only when that password preference was found.
            sslStorePassword.setDependency("STDIO.SSL_ENABLED");
        }
        sslKeyPassword = (EditTextPreference) bindPreference(preferenceScreen, "STDIO.SSL_KEY_PASSWORD",
                this, null);
        if (sslKeyPassword != null) {
            sslKeyPassword.setDependency("STDIO.SSL_ENABLED");
        }
    }

}
