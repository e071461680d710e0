/*
 * Base for the device preference screens: onCreate fixes the order of three abstract hooks, and
 * the helpers bind preferences by key and check edited text, showing a toast on failure.
 * Subclasses inflate XML in addPreferences, look up and bind preferences in findPreferences, then
 * push stored values through their change listener in loadPreferenceValues.
 */
package com.milerio.stdio.android.preference.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;

public abstract class PreferenceActivitySkeleton extends PreferenceActivity {

    protected Preference bindPreference(PreferenceScreen prefScreen, String key, Preference.OnPreferenceChangeListener listener,
            Preference.OnPreferenceClickListener clickListener) {

        // A key missing from the inflated screen yields null, and then no listener is attached.
        Preference pref = prefScreen.findPreference(key);
        if (pref != null) {
            if (clickListener != null) {
                pref.setOnPreferenceClickListener(clickListener);
            }
            if (listener != null) {
                pref.setOnPreferenceChangeListener(listener);
            }
        }

        return pref;
    }

    protected abstract void addPreferences();

    protected abstract void findPreferences(Bundle savedInstanceState, PreferenceScreen preferences);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: findPreference only sees inflated preferences, and loading replays values
        // into the fields that findPreferences assigns.
        addPreferences();

        findPreferences(savedInstanceState, getPreferenceScreen());

        loadPreferenceValues();

    }

    protected abstract void loadPreferenceValues();

    protected boolean validateNotEmpty(Object value) {
        // Expects a String, as the edit-text and list preferences supply; a value of any other
        // type fails this cast.
        String strValue = (String) value;
        if (NetUtils.isNullOrEmpty(strValue)) {
            String msg = getString(R.string.stdio_preferences_toast_text_empty);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    protected boolean validateRange(Object value, int min, int max) {
        // An empty value gets only the empty-value toast; the invalid toast is for text that is
        // not an integer within min..max, e.g. "70000" with max 65535.
        boolean isValid = validateNotEmpty(value);
        if (isValid) {
            String strValue = (String) value;

            try {
                int intValue = Integer.parseInt(strValue);
                isValid = intValue >= min && intValue <= max;
            }
            catch (NumberFormatException e) {
                isValid = false;
            }

            if (!isValid) {
                String msg = getString(R.string.stdio_preferences_toast_text_invalid);
                Toast.makeText(this, String.format(msg, strValue), Toast.LENGTH_SHORT).show();
            }
        }

        return isValid;
    }

}
